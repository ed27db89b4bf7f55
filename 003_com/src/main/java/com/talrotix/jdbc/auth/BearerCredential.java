/*
 * Holds an access token with its expiry, refresh token and user name, and applyTo puts only the
 * token onto the connection options. fromJwt fills the user and expiry by decoding the token's
 * payload segment as JSON; an unreadable payload leaves both null.
 */
package com.talrotix.jdbc.auth;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gpudb.GPUdbBase;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;

/**
 * Credential carrying a JWT bearer token. Only the token is attached to the
 * connection options; no username/password is set.
 */
public final class BearerCredential extends Credential {

    private final String token;
    /**
     * Null when no expiry is known.
     */
    private final Instant expiresAt;
    private final String refreshToken;
    private final String userName;

    public BearerCredential(String token, Instant expiresAt, String refreshToken, String userName) {
        this.token = token;
        this.expiresAt = expiresAt;
        this.refreshToken = refreshToken;
        this.userName = userName;
    }

    /** A bearer credential from a raw JWT, reading the claim named by {@code nameClaim}. */
    public static BearerCredential fromJwt(String token, String nameClaim) {
        Map<String, Object> claims = decodePayload(token);
        // For nameClaim "sub" and payload {"sub":"svc-reports","exp":1700000000}, user becomes
        // svc-reports and the expiry that epoch second.
        String user = null;
        if (claims != null && nameClaim != null && claims.containsKey(nameClaim))
            user = String.valueOf(claims.get(nameClaim));
        java.time.Instant exp = null;
        // Only a numeric exp is read, as seconds since the epoch; a string exp is ignored.
        if (claims != null && claims.get("exp") instanceof Number)
            exp = java.time.Instant.ofEpochSecond(((Number) claims.get("exp")).longValue());
        return new BearerCredential(token, exp, null, user);
    }

    private static Map<String, Object> decodePayload(String token) {
        if (token == null) return null;
        // The payload is the second dot-separated segment; a token with no dot yields no claims,
        // so user and expiry stay null.
        String[] jwt = token.split("\\.");
        if (jwt.length <= 1) return null;
        try {
            // Standard Base64 characters are mapped to the URL-safe alphabet so either form
            // decodes; the URL decoder also accepts a missing padding.
            String segment = jwt[1].replace('+', '-').replace('/', '_');
            String json = new String(Base64.getUrlDecoder().decode(segment), StandardCharsets.UTF_8);
            return new ObjectMapper().readValue(json, new TypeReference<Map<String, Object>>() {});
        } catch (JsonProcessingException | IllegalArgumentException e) {
            return null; // not a readable JWT payload
        }
    }

    @Override
    public void applyTo(GPUdbBase.Options options) {
        options.setOauthToken(token);
    }

    /** The raw token. */
    String token() {
        return token;
    }

    @Override
    public Instant expiresAt() {
        return expiresAt;
    }

    @Override
    public String refreshToken() {
        return refreshToken;
    }

    @Override
    public String userName() {
        return userName;
    }

    @Override
    public String toString() {
        return "BearerCredential[user=" + userName + ", expiresAt=" + expiresAt + "]";
    }
}
