package com.talrotix.jdbc.auth;

/**
 * HTTP basic authentication: the user name and password of the connection
 * presented as a basic credential.
 */
public final class PasswordProvider implements KiCredentialProvider {

    @Override
    public Credential obtain(AuthContext ctx) {
        // No identity provider is contacted, and CredentialResolver never caches this class.
        return new BasicCredential(ctx.userName(), ctx.password());
    }
}
