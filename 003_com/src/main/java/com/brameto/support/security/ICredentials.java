package com.brameto.support.security;

/**
 * Credentials of a client, from which security contexts for given server principals are created.
 */
public interface ICredentials
{
    /**
     * Creates a security context for authenticating to a server principal.
     *
     * @param principalName the name of the server principal.
     * @return the security context.
     * @throws Exception if no context can be created for the principal.
     */
    ISecurityContext getSecurityContext(String principalName) throws Exception;
}
