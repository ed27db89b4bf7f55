package com.brameto.client.communication;

import com.brameto.support.exceptions.ErrorException;

/**
 * Listener for a response stream.
 */
public interface IResponseListener {
    /**
     * Method called by a stream to indicate that the response is done.
     *
     * @param response the response message
     */
    void handleDone(final Message response) throws ErrorException;

    /**
     * Method called by a stream to provide a response.
     *
     * @param response the response message
     */
    void handleResponse(final Message response) throws ErrorException;
}
