// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb.filesystem.upload;

import com.gpudb.filesystem.common.Result;

import java.util.List;

/**
 * Callbacks of a file upload: per part, per whole file, and once when a multi-part upload ends.
 */
public interface FileUploadListener {

    void onPartUpload(Result result);

    void onFullFileUpload(Result result);

    void onMultiPartUploadComplete(List<Result> results);
}
