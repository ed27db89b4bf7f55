package com.talrotix.jdbc.auth;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OpenID Connect discovery: read the identity provider's own document and
 * use the endpoints it names.
 *
 * <p>Discovery means the call sites say <em>what</em> they need, and this
 * says <em>where</em> it is.</p>
 *
 * <p>Documents are cached for the life of the driver, since fetching one
 * means a network call.</p>
 */
final class OidcDiscovery {

    /**
     * Appended to the normalized issuer, and stripped from a configured issuer, so either form can
     * be configured.
     */
    private static final String WELL_KNOWN = "/.well-known/openid-configuration";

    /** Keyed by normalized issuer. */
    private static final Map<String, Map<String, Object>> CACHE = new ConcurrentHashMap<>();

    private OidcDiscovery() {
    }

    /**
     * Fetch (or reuse) the discovery document for an issuer.
     *
     * <p>The document is required to claim <em>itself</em>: a document
     * whose {@code issuer} does not match what was asked for is a
     * misconfigured proxy at best and an attempt to redirect us to a
     * different identity provider at worst.</p>
     *
     * @param issuer  Authority base URL as configured.
     * @param timeout Per-request timeout.
     * @return The document.
     * @throws SQLException on fetch failure or mismatched issuer.
     */
    static Map<String, Object> forIssuer(String issuer, Duration timeout) throws SQLException {
        // Normalized first, so "x/", "x" and "x/.well-known/openid-configuration" share one cache
        // entry and one fetch.
        String base = normalize(issuer);

        // There is no lock between this check and the put, so concurrent first calls for one
        // issuer may each fetch. The last document stored wins.
        Map<String, Object> cached = CACHE.get(base);
        if (cached != null) {
            return cached;
        }

        URI uri;
        try {
            // Concatenation, not URI.resolve: resolving replaces the last
            // path segment and quietly discovers against the wrong place.
            uri = new URI(base + WELL_KNOWN);
        } catch (URISyntaxException e) {
            throw new SQLException("Auth.issuer is not a valid URL: " + issuer, "08001", e);
        }

        Map<String, Object> document = OAuthHttp.getJson(uri, timeout);

        String declared = OAuthHttp.str(document.get("issuer"));
        // The declared issuer gets the same normalization, so a trailing slash alone is not a
        // mismatch.
        if (declared != null && !normalize(declared).equals(base)) {
            throw new SQLException(
                "Discovery document at " + base + WELL_KNOWN + " declares a different issuer ("
                    + declared + "). Refusing to continue.", "08001");
        }

        // Stored only after the issuer check, so a rejected document is fetched again on the next
        // call.
        CACHE.put(base, document);
        return document;
    }

    /**
     * Look up an endpoint in a discovery document, failing clearly when the
     * provider does not advertise one rather than sending the request to
     * {@code null} somewhere less obvious.
     */
    static URI endpoint(Map<String, Object> document, String key, String issuer) throws SQLException {
        // An empty string counts as not advertised.
        String value = OAuthHttp.str(document.get(key));
        if (value == null || value.isEmpty()) {
            throw new SQLException("Identity provider " + issuer + " does not advertise a "
                + key + "; supply it directly instead.", "08001");
        }
        try {
            return new URI(value);
        } catch (URISyntaxException e) {
            throw new SQLException("Identity provider " + issuer
                + " advertised an unusable " + key + ": " + value, "08001", e);
        }
    }

    /** Forget cached documents. */
    static void clear() {
        // The next forIssuer call for any issuer fetches again.
        CACHE.clear();
    }

    /** Comparable form of an issuer: trimmed, no trailing slashes, no suffix. */
    private static String normalize(String issuer) {
        // A null issuer becomes "".
        String s = issuer == null ? "" : issuer.trim();
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        // Slashes are stripped before the suffix is matched, so
        // "x/.well-known/openid-configuration/" still loses the suffix.
        if (s.endsWith(WELL_KNOWN)) {
            s = s.substring(0, s.length() - WELL_KNOWN.length());
        }
        // Removes slashes left in front of the suffix, as in
        // "x//.well-known/openid-configuration", which gives "x".
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
