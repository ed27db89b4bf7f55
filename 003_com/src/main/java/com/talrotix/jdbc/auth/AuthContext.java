package com.talrotix.jdbc.auth;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Everything a {@link KiCredentialProvider} needs to authenticate: the server
 * URL, the auth parameter bag, the username and password, and the JWT claim
 * the user name may be taken from.
 * Immutable.
 */
public final class AuthContext {

    private final String serverUrl;
    private final Map<String, String> params;
    private final String userName;
    private final String password;
    private final String tokenNameClaim;

    public AuthContext(String serverUrl, Map<String, String> params, String userName,
                       String password, String tokenNameClaim) {
        this.serverUrl = serverUrl;
        this.userName = userName;
        this.password = password;
        this.tokenNameClaim = tokenNameClaim;
        // The keys are case-insensitive, so "clientId" and "CLIENTID" name the same parameter.
        // Copying means later changes to the caller's map do not show here, and null params give
        // an empty map.
        TreeMap<String, String> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (params != null) copy.putAll(params);
        this.params = Collections.unmodifiableMap(copy);
    }

    /** The server URL. */
    public String serverUrl() { return serverUrl; }

    /** The auth parameters, case-insensitive keys. */
    public Map<String, String> params() { return params; }

    /** A single auth parameter, or {@code null} when absent. */
    public String param(String key) { return params.get(key); }

    /** A single auth parameter with a fallback. */
    public String param(String key, String fallback) {
        String v = params.get(key);
        // An empty value counts as absent here, unlike in param(key). A whitespace-only value is
        // returned as it is.
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** The username, may be {@code null}. */
    public String userName() { return userName; }

    /** The password, may be {@code null}. */
    public String password() { return password; }

    /** The JWT claim the user name may be taken from. */
    public String tokenNameClaim() { return tokenNameClaim; }

    /** A copy of this context with extra/overriding auth parameters. */
    public AuthContext withParams(Map<String, String> overrides) {
        // Overrides replace existing keys regardless of case. Null overrides give a plain copy.
        TreeMap<String, String> merged = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        merged.putAll(params);
        if (overrides != null) merged.putAll(overrides);
        return new AuthContext(serverUrl, merged, userName, password, tokenNameClaim);
    }

    /** A copy with a different token name claim. */
    public AuthContext withTokenNameClaim(String claim) {
        // The params are copied again by the constructor, keeping the same case-insensitive rules.
        return new AuthContext(serverUrl, params, userName, password, claim);
    }
}
