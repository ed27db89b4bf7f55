/*
 * Counts uploaded files by listening to upload callbacks. Each full-upload result and each result
 * in a multipart completion adds the number of full file names it lists, while per-part callbacks
 * add nothing. Callers read the running total afterwards.
 */
package com.talrotix.jdbc.core;

import com.gpudb.filesystem.common.Result;
import com.gpudb.filesystem.upload.FileUploadListener;

import java.util.List;

class FileUploadObserver implements FileUploadListener {

    private long uploadedFileCnt = 0L;

    @Override
    public void onPartUpload(Result result) {
        // Nothing per part; files are counted when their full upload completes.
    }

    @Override
    public void onFullFileUpload(Result result) {
        if (result != null) {
            List<String> fileNames = result.getFullFileNames();

            if (fileNames != null) {
                // A result listing three full file names raises the count by three, while a null
                // result or null name list adds nothing.
                uploadedFileCnt += fileNames.size();
            }
        }
    }

    @Override
    public void onMultiPartUploadComplete(List<Result> results) {
        if (results == null) {
            return;
        }

        for (Result result : results) {
            if (result == null) {
                continue;
            }

            List<String> fileNames = result.getFullFileNames();

            if (fileNames != null) {
                uploadedFileCnt += fileNames.size();
            }
        }
    }

    public long getUploadedFileCnt() {
        return uploadedFileCnt;
    }
}
