// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

/**
 * An error reported by the server (here: by the embedded H2 database) or by the client API.
 */
public class GPUdbException extends Exception {

    private static final long serialVersionUID = 1L;

    public GPUdbException(String message) {
        super(message);
    }

    public GPUdbException(String message, Throwable cause) {
        super(message, cause);
    }
}
