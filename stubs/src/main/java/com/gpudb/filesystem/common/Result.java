// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb.filesystem.common;

import java.util.List;

/**
 * Outcome of one file-system operation: the full names of the files it handled.
 */
public class Result {

    private final List<String> m_fullFileNames;

    public Result(List<String> fullFileNames) {
        m_fullFileNames = fullFileNames;
    }

    /** The full file names; may be null. */
    public List<String> getFullFileNames() {
        return m_fullFileNames;
    }
}
