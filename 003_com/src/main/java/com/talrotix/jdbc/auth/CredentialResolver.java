package com.talrotix.jdbc.auth;

import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns the authentication properties of a connection into the
 * {@link Credential} which should be used for it.
 *
 * <p>This is the single place that knows how the pieces fit together:
 * select a provider, let it translate the parameters, and obtain the
 * credential, through the token cache for anything that talks to an
 * identity provider.</p>
 */
public final class CredentialResolver {

    private CredentialResolver() {
    }

    /**
     * Resolve the credential for a connection.
     *
     * @param method        password or oauth.
     * @param grant         OAuthGrant for oauth, or null.
     * @param provider      AuthProvider naming the deployment style, or null.
     * @param pluginClass   Name of an AuthPluginClass, or null.
     * @param cacheMode     How obtained credentials are cached.
     * @param serverUrl     Base URL of the Talrotix server.
     * @param authParams    Flat authentication parameters.
     * @param userName      User name for basic auth.
     * @param password      Password for basic auth.
     * @param tokenNameClaim Claim naming the user in a token.
     * @throws SQLException on failure to obtain a credential.
     */
    public static Credential resolve(
        AuthMethod method,
        OAuthGrant grant,
        String provider,
        String pluginClass,
        String cacheMode,
        String serverUrl,
        Map<String, String> authParams,
        String userName,
        String password,
        String tokenNameClaim
    ) throws SQLException {
        AuthContext ctx = new AuthContext(serverUrl, authParams, userName, password, tokenNameClaim);

        // Selection also runs the chosen provider's validate, so configuration errors surface
        // before any network call.
        KiCredentialProvider selected = ProviderRegistry.select(method, grant, provider, pluginClass, ctx);

        // The one hook where a template rewrites provider-specific
        // parameters into the generic ones. Everything downstream -- the
        // cache key, discovery, and the grant itself -- only ever sees
        // AuthContext.
        AuthContext effective = selected.translate(ctx);

        // This matches only these two concrete classes. A plugin or TemplateProvider always goes
        // through the cache, even one that contacts nothing.
        if (selected instanceof PasswordProvider || selected instanceof PassthroughProvider) {
            // No identity provider is contacted, so there is nothing
            // worth caching or refreshing.
            return require(selected, selected.obtain(effective));
        }

        // Everything here round trips to the identity provider, so the
        // result is cached. A stale entry is offered for renewal first,
        // and only when that fails is a new credential obtained. The
        // method, the grant, the provider, the client and the exact
        // parameter set decide who shares an entry.
        TokenCache.Key key = cacheKey(method, grant, provider, effective);
        try {
            return require(
                selected,
                TokenCache.get(cacheMode, key, stale -> {
                    // A null from renew falls back to a full obtain with the same effective
                    // parameters.
                    Credential renewed = TokenRefresher.renew(stale, effective);
                    return renewed != null ? renewed : selected.obtain(effective);
                }));
        } catch (SQLException e) {
            // SQLExceptions pass through unchanged so their SQLState and message survive. Anything
            // else from the cache or the lambda is wrapped.
            throw e;
        } catch (Exception e) {
            throw new SQLException("Could not obtain a credential: " + e.getMessage(), "08001", e);
        }
    }

    /**
     * Who shares a cache entry.
     */
    static TokenCache.Key cacheKey(AuthMethod method, OAuthGrant grant, String provider, AuthContext ctx) {
        // Sorted without regard to case, so the same parameter set hashes
        // the same whatever order it was given in.
        Map<String, String> sorted =
            new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Keys that differ only in case collapse to one entry: the first spelling is kept along
        // with the last value.
        sorted.putAll(ctx.params());
        return new TokenCache.Key(
            method.value(),
            grant == null ? null : grant.value(),
            provider,
            ctx.param("issuer"), ctx.param("clientId"), ctx.param("scope"),
            ctx.userName(), sorted.hashCode());
    }

    /**
     * A provider returning null is an error that names the provider's class.
     */
    private static Credential require(KiCredentialProvider provider, Credential credential) throws SQLException {
        if (credential == null) {
            throw new SQLException(
                provider.getClass().getName() + " returned no credential.", "08001");
        }
        return credential;
    }
}
