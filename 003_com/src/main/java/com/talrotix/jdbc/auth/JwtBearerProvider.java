package com.talrotix.jdbc.auth;

import java.net.URI;
import java.sql.SQLException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The jwt-bearer grant (RFC 7523): the credential is not a secret but a
 * signed assertion.
 *
 * <p>No shared secret crosses the wire, only a proof that the caller holds
 * the private key. This class signs the assertion and presents it at the
 * token endpoint.</p>
 */
public final class JwtBearerProvider implements KiCredentialProvider {

    /** PEM file holding an unencrypted PKCS#8 private key. */
    public static final String PARAM_PRIVATE_KEY_FILE = "privateKeyFile";

    /** Identifier of the signing key. */
    public static final String PARAM_KEY_ID = "keyId";

    @Override
    public Credential obtain(AuthContext ctx) throws SQLException {
        // Timeout and endpoint resolution are shared with the client credentials grant, so both
        // grants find the endpoint the same way.
        Duration timeout = ClientCredentialsProvider.timeout(ctx);
        URI tokenEndpoint = ClientCredentialsProvider.tokenEndpoint(ctx, timeout);

        // The assertion is signed for the token endpoint, which is why the
        // endpoint has to be known before anything can be signed.
        String assertion = JwtAssertion.create(
            ctx.param(PARAM_PRIVATE_KEY_FILE),
            ctx.param(PARAM_KEY_ID),
            ctx.param("clientId"),
            tokenEndpoint.toString());

        Map<String, String> form = new LinkedHashMap<>();
        // The URN form, not the short configuration spelling "jwt-bearer".
        form.put("grant_type", OAuthGrant.JWT_BEARER.grantType());
        form.put("assertion", assertion);

        // Scope is sent only when non-blank, and trimmed.
        String scope = ctx.param("scope");
        if (!isBlank(scope)) {
            form.put("scope", scope.trim());
        }

        // No client secret: the assertion is the proof of identity.
        Map<String, Object> response = OAuthHttp.postForm(tokenEndpoint, form, null, null, timeout);
        // The response is read exactly as a client credentials response is.
        return ClientCredentialsProvider.fromTokenResponse(response, ctx.tokenNameClaim());
    }

    /** Checks the configuration before anything connects. */
    static void validate(AuthContext ctx) throws SQLException {
        // Checked here, where the error is still cheap.
        if (isBlank(ctx.param("clientId"))) {
            // Checks run in this order, and only the first missing parameter is reported.
            throw new SQLException("OAuthGrant=" + OAuthGrant.JWT_BEARER.value()
                + " requires Auth.clientId, which identifies the client the assertion is signed for.",
                "08001");
        }
        if (isBlank(ctx.param(PARAM_PRIVATE_KEY_FILE))) {
            throw new SQLException("OAuthGrant=" + OAuthGrant.JWT_BEARER.value()
                + " requires Auth." + PARAM_PRIVATE_KEY_FILE
                + ", a PEM file holding an unencrypted PKCS#8 private key.", "08001");
        }
        // Either parameter is enough. The registry runs this after any vendor template has derived
        // its parameters, so a derived issuer counts here.
        if (isBlank(ctx.param("issuer")) && isBlank(ctx.param("tokenEndpoint"))) {
            throw new SQLException("OAuthGrant=" + OAuthGrant.JWT_BEARER.value()
                + " needs somewhere to present the assertion: set Auth.issuer (preferred,"
                + " the endpoints are discovered from it), or your provider's own"
                + " identifier such as Auth.tenantId, or Auth."
                + "tokenEndpoint" + ".", "08001");
        }
    }

    /**
     * Whitespace-only counts as blank.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
