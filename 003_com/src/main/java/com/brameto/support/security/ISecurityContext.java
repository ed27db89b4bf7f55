package com.brameto.support.security;

/**
 * A security context for one authentication exchange with a server (e.g. a GSS-API context):
 * it produces the tokens sent to the server and consumes the tokens the server returns.
 */
public interface ISecurityContext
{
    /**
     * Requests that the credentials be delegated to the server.
     *
     * @param requestDelegation true to request delegation.
     * @throws Exception if the request cannot be set.
     */
    void setRequestDelegation(boolean requestDelegation) throws Exception;

    /**
     * Requests that the server authenticate itself too.
     *
     * @param requestMutualAuthentication true to request mutual authentication.
     * @throws Exception if the request cannot be set.
     */
    void setRequestMutualAuthentication(boolean requestMutualAuthentication) throws Exception;

    /**
     * @return the first token to send to the server.
     * @throws Exception if the token cannot be created.
     */
    byte[] getToken() throws Exception;

    /**
     * Consumes a token returned by the server.
     *
     * @param serverToken the token from the server.
     * @return the next token to send, or null when the exchange is complete.
     * @throws Exception if the token is rejected.
     */
    byte[] updateToken(byte[] serverToken) throws Exception;
}
