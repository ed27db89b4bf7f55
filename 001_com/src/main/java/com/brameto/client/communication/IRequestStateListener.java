package com.brameto.client.communication;

/**
 * Listen to state changes from a request.
 */
public interface IRequestStateListener {
    /**
     * Update the listener with the fact that the request was satisfied.
     *
     * @param stagingHandler the handler associated with the request
     * @param requests the request count
     */
    void handleSatisfiedRequest(Object stagingHandler, long requests);

    /**
     * Update the listener with the fact that the request was unsatisfied.
     *
     * @param stagingHandler the handler associated with the request
     * @param requests the request count
     */
    void handleUnsatisfiedRequest(Object stagingHandler, long requests);

    /**
     * A request was stopped.
     *
     * @param request the stopped request
     */
    void handleStoppedRequest(Request request);
}
