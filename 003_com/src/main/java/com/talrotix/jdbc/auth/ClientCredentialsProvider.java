/*
 * Implements the client credentials grant and holds helpers that AuthCodeProvider reuses:
 * parameter names, timeout parsing, endpoint lookup and token-response conversion. obtain posts a
 * form with the grant type and an optional scope to the token endpoint, explicit or discovered
 * through OidcDiscovery, authenticating with client id and secret via OAuthHttp.postForm. The JSON
 * reply becomes a BearerCredential whose user name is read from the configured token claim.
 */
package com.talrotix.jdbc.auth;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OAuth 2.0 client credentials grant (RFC 6749 4.4): an application
 * authenticating as itself with its client id and secret.
 *
 * <p>The user name comes from the token claim named by the context's token
 * name claim, read through {@link BearerCredential}.
 */
public final class ClientCredentialsProvider implements KiCredentialProvider {

    /**
     * Looked up in AuthContext, whose keys are case-insensitive, so "Issuer" matches too.
     */
    public static final String PARAM_ISSUER = "issuer";
    public static final String PARAM_TOKEN_ENDPOINT = "tokenEndpoint";
    /**
     * Only the authorization code grant reads this one.
     */
    public static final String PARAM_AUTHORIZATION_ENDPOINT = "authorizationEndpoint";
    public static final String PARAM_CLIENT_ID = "clientId";
    public static final String PARAM_CLIENT_SECRET = "clientSecret";
    public static final String PARAM_SCOPE = "scope";
    public static final String PARAM_TIMEOUT = "timeoutSeconds";

    /** Checks the required parameters so the mistake surfaces before any network call. */
    static void validate(AuthContext ctx) throws SQLException {
        // Checked in a fixed order, so the first missing value is the one reported: client id,
        // then secret, then an endpoint source.
        require(ctx, PARAM_CLIENT_ID);
        require(ctx, PARAM_CLIENT_SECRET);
        if (isBlank(ctx.param(PARAM_ISSUER)) && isBlank(ctx.param(PARAM_TOKEN_ENDPOINT)))
            throw new SQLException("OAuthGrant=client_credentials needs somewhere to ask for a token: "
                    + "set Auth.issuer (preferred, the endpoints are discovered from it), "
                    + "or your provider's own identifier such as Auth.tenantId for Entra, "
                    + "or Auth.tokenEndpoint.",
                    "08001");
    }

    private static void require(AuthContext ctx, String name) throws SQLException {
        if (isBlank(ctx.param(name)))
            throw new SQLException("OAuthGrant=client_credentials requires Auth." + name + ".",
                    "08001");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The token endpoint: explicit, or discovered from the issuer. */
    static URI tokenEndpoint(AuthContext ctx, Duration timeout) throws SQLException {
        // An explicit endpoint wins over discovery even when an issuer is set.
        String explicit = ctx.param(PARAM_TOKEN_ENDPOINT);
        if (!isBlank(explicit)) {
            try {
                return new URI(explicit.trim());
            } catch (URISyntaxException e) {
                throw new SQLException("Auth." + PARAM_TOKEN_ENDPOINT + " is not a valid URL: " + explicit,
                        "08001", e);
            }
        }
        String issuer = ctx.param(PARAM_ISSUER);
        return OidcDiscovery.endpoint(OidcDiscovery.forIssuer(issuer, timeout), "token_endpoint", issuer);
    }

    static Duration timeout(AuthContext ctx) {
        String v = ctx.param(PARAM_TIMEOUT);
        try {
            // "10" gives 10 seconds; blank or non-numeric gives 30. Zero or negative numbers pass
            // through unchanged, unlike the browser timeout.
            if (v != null && !v.trim().isEmpty()) return Duration.ofSeconds(Long.parseLong(v.trim()));
        } catch (NumberFormatException ignored) {}
        return Duration.ofSeconds(30);
    }

    /**
     * Turn a token-endpoint response into a {@link BearerCredential}, reading
     * the user from {@code nameClaim}. Shared with {@link AuthCodeProvider}.
     */
    static BearerCredential fromTokenResponse(Map<String, Object> response, String nameClaim)
            throws SQLException {
        String token = OAuthHttp.str(response.get("access_token"));
        if (token == null || token.isEmpty())
            throw new SQLException("Token endpoint returned no access_token.", "08001");

        BearerCredential fromToken = BearerCredential.fromJwt(token, nameClaim);
        // Starts from the JWT exp claim, null for a token that is not a readable JWT, and is
        // replaced by a numeric expires_in, e.g. 3600 gives now plus one hour.
        java.time.Instant expiresAt = fromToken.expiresAt();
        Object expiresIn = response.get("expires_in");
        if (expiresIn instanceof Number)
            expiresAt = java.time.Instant.now().plusSeconds(((Number) expiresIn).longValue());

        // The refresh token comes only from the response; the user name only from the token claim.
        return new BearerCredential(token, expiresAt, OAuthHttp.str(response.get("refresh_token")),
                fromToken.userName());
    }

    @Override
    public Credential obtain(AuthContext ctx) throws SQLException {
        Duration timeout = timeout(ctx);

        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", OAuthGrant.CLIENT_CREDENTIALS.grantType());
        String scope = ctx.param(PARAM_SCOPE);
        // Scope is sent trimmed and left out entirely when blank.
        if (!isBlank(scope)) form.put("scope", scope.trim());

        // Id and secret are always passed to postForm here, unlike the authorization code grant,
        // which moves the id into the form when there is no secret.
        Map<String, Object> response = OAuthHttp.postForm(tokenEndpoint(ctx, timeout), form,
                ctx.param(PARAM_CLIENT_ID), ctx.param(PARAM_CLIENT_SECRET), timeout);
        return fromTokenResponse(response, ctx.tokenNameClaim());
    }
}
