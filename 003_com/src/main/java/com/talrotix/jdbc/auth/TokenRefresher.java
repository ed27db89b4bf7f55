package com.talrotix.jdbc.auth;

import java.net.URI;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Renews a credential by exchanging its refresh token at the token endpoint, without re-running the
 * authorization grant. A {@code null} result tells the caller to re-acquire through the normal grant.
 */
final class TokenRefresher {

    private static final Logger LOG = Logger.getLogger(TokenRefresher.class.getName());

    private TokenRefresher() {
    }

    /**
     * Silently renews {@code stale} by its refresh token against the endpoint resolved from {@code ctx}.
     *
     * @return a renewed credential, or {@code null} if there is no refresh token, the context lacks an
     *         OAuth {@code clientId}, or the renewal fails.
     */
    static Credential renew(Credential stale, AuthContext ctx) {
        // Every null return means "fall back to the normal grant"; it is not an error to the
        // caller.
        if (stale == null) {
            return null;
        }
        String refreshToken = stale.refreshToken();
        if (refreshToken == null || refreshToken.isEmpty()) {
            return null;
        }

        // Without a clientId there is nothing to exchange the token as.
        String clientId = ctx.param("clientId");
        if (clientId == null || clientId.isEmpty()) {
            return null;
        }

        try {
            // One timeout bounds both endpoint resolution and the token request.
            Duration timeout = ClientCredentialsProvider.timeout(ctx);
            URI endpoint = ClientCredentialsProvider.tokenEndpoint(ctx, timeout);

            // LinkedHashMap keeps the form fields in insertion order.
            Map<String, String> form = new LinkedHashMap<>();
            form.put("grant_type", OAuthGrant.REFRESH_TOKEN.grantType());
            form.put("refresh_token", refreshToken);

            // Only forward the scope the user explicitly configured.
            String scope = ctx.param("scope");
            if (scope != null && !scope.trim().isEmpty()) {
                form.put("scope", scope.trim());
            }

            // HTTP Basic for a confidential client, the client_id form field for a public one.
            String clientSecret = ctx.param("clientSecret");
            // With a secret, the client authenticates by HTTP Basic as clientId. Without one (null
            // or empty), clientId goes in the form and no Basic user is sent.
            String basicUser = clientId;
            if (clientSecret == null || clientSecret.isEmpty()) {
                form.put("client_id", clientId);
                basicUser = null;
            }

            Map<String, Object> response = OAuthHttp.postForm(endpoint, form, basicUser, clientSecret, timeout);
            Credential renewed = ClientCredentialsProvider.fromTokenResponse(response, ctx.tokenNameClaim());

            LOG.fine("Renewed a credential from its refresh token.");
            return carryForwardRefreshToken(renewed, refreshToken);
        } catch (Exception e) {
            LOG.fine("Could not renew from the refresh token: " + e.getMessage());
            return null;
        }
    }

    /**
     * Keeps the renewed token's own refresh token when the IdP rotated one, otherwise carries the previous
     * one forward. A credential that is not a {@link BearerCredential} passes through unchanged.
     */
    private static Credential carryForwardRefreshToken(Credential renewed, String previous) {
        // A non-empty refresh token in the response replaces the old one.
        if (renewed.refreshToken() != null && !renewed.refreshToken().isEmpty()) {
            return renewed;
        }
        if (!(renewed instanceof BearerCredential)) {
            return renewed;
        }
        BearerCredential b = (BearerCredential)renewed;
        // All other fields are copied from the renewed credential; only the refresh token is taken
        // from the stale one.
        return new BearerCredential(b.token(), b.expiresAt(), previous, b.userName());
    }
}
