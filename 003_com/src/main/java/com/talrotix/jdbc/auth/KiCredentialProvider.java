package com.talrotix.jdbc.auth;

import java.sql.SQLException;

/**
 * Turns the authentication parameters of a connection into a
 * {@link Credential}.
 */
public interface KiCredentialProvider {

    /**
     * Obtain credentials, possibly consulting an identity provider. For an
     * interactive grant this may open a browser and wait.
     *
     * @param ctx The authentication parameters.
     * @return The credential to present until it stops working.
     * @throws SQLException if a credential cannot be obtained.
     */
    Credential obtain(AuthContext ctx) throws SQLException;

    /**
     * Rewrite the parameters before anything reads them.
     *
     * <p>This is how a templated provider derives provider-specific values
     * for the request that follows. Everything downstream then sees plain
     * parameters and has nothing to special-case. The default returns the
     * parameters unchanged.</p>
     */
    default AuthContext translate(AuthContext ctx) {
        // Returning the context unchanged leaves the cache key and the grant reading exactly what
        // the caller configured.
        return ctx;
    }
}
