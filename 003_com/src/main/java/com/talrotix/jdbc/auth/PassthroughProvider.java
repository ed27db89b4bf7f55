package com.talrotix.jdbc.auth;

import java.sql.SQLException;

/**
 * Oauth with nothing else specified: expect the token up front, no
 * acquisition.
 *
 * <p>This is the case for applications which obtain their own tokens
 * through a mechanism the driver cannot see. Without a token it fails
 * at once.</p>
 */
public final class PassthroughProvider implements KiCredentialProvider {

    /** Parameter carrying a token supplied directly by the caller. */
    public static final String PARAM_TOKEN = "token";

    @Override
    public Credential obtain(AuthContext ctx) throws SQLException {
        String token = ctx.param(PARAM_TOKEN);
        // Only null and empty are rejected here; any other value goes to fromJwt untrimmed.
        if (token == null || token.isEmpty()) {
            throw new SQLException("AuthMethod=oauth without an OAuthGrant expects a token to"
                + " be supplied; set Auth." + PARAM_TOKEN + " (or OAuthToken), or name"
                + " an OAuthGrant for the driver to acquire one.", "08001");
        }
        // The user name is taken from the claim named by tokenNameClaim.
        return BearerCredential.fromJwt(token, ctx.tokenNameClaim());
    }
}
