package com.talrotix.jdbc.auth;

import java.sql.SQLException;

/**
 * The OAuth grant a connection should follow to obtain an access token.
 *
 * <p>Values accept the short spelling ({@code authorization_code}) and the
 * OAuth specification's URN where there is one
 * ({@code urn:ietf:params:oauth:grant-type:device_code}), compared without
 * regard to case.</p>
 */
public enum OAuthGrant {

    /**
     * A confidential client authenticating as itself. No user and no
     * browser.
     */
    CLIENT_CREDENTIALS("client_credentials"),

    /**
     * The browser sign-in.
     */
    AUTHORIZATION_CODE("authorization_code"),

    /**
     * No browser at all; for terminals, containers, CI and remote shells.
     */
    DEVICE_CODE("device_code", "urn:ietf:params:oauth:grant-type:device_code"),

    /**
     * Renew an existing session with a refresh token.
     */
    REFRESH_TOKEN("refresh_token"),

    /**
     * RFC 8693: exchange a current token for another one.
     */
    TOKEN_EXCHANGE("token-exchange", "urn:ietf:params:oauth:grant-type:token-exchange"),

    /**
     * RFC 7523: a <em>signed</em> assertion is presented instead of a
     * secret.
     */
    JWT_BEARER("jwt-bearer", "urn:ietf:params:oauth:grant-type:jwt-bearer");

    private final String value;
    private final String urn;

    OAuthGrant(String value) {
        // Without a URN, the short value serves both as the configuration spelling and as
        // grant_type.
        this(value, null);
    }

    OAuthGrant(String value, String urn) {
        this.value = value;
        this.urn = urn;
    }

    /**
     * Parse a grant from its configuration value.
     *
     * <p>A missing or blank value is not an error: {@code null} means the
     * caller supplied a token directly. An unknown value is rejected with
     * the choices listed.</p>
     *
     * @param value A grant from the configuration.
     * @return The grant, or null when no value was given.
     * @throws SQLException when the value does not name a grant.
     */
    public static OAuthGrant fromString(String value) throws SQLException {
        // Null rather than an error: the caller supplies the token directly.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        // Trimmed, then compared without case against both spellings. " Device_Code " and the
        // upper-cased URN both give DEVICE_CODE.
        String needle = value.trim();
        for (OAuthGrant grant : values()) {
            if (grant.value.equalsIgnoreCase(needle)
                || (grant.urn != null && grant.urn.equalsIgnoreCase(needle))) {
                return grant;
            }
        }
        // The message lists only the short spellings, though the URNs are accepted too.
        throw new SQLException(
            "Unknown OAuthGrant '" + needle + "'; valid values are: "
                + valueList() + ". Omit the property entirely to supply a token directly.",
            "08001");
    }

    /**
     * The grant values.
     *
     * @return The grant values, in declaration order.
     */
    public static String[] choices() {
        // Short spellings only; URNs are not included.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (OAuthGrant grant : values()) {
            names.add(grant.value);
        }
        return names.toArray(new String[0]);
    }

    private static String valueList() {
        StringBuilder list = new StringBuilder();
        for (OAuthGrant grant : values()) {
            if (list.length() != 0) {
                list.append(", ");
            }
            list.append(grant.value);
        }
        return list.toString();
    }

    /** The configuration spelling of this grant. */
    public String value() {
        return value;
    }

    /** The value as it appears in an OAuth request's {@code grant_type}. */
    public String grantType() {
        // JWT_BEARER gives "urn:ietf:params:oauth:grant-type:jwt-bearer", and CLIENT_CREDENTIALS
        // gives "client_credentials".
        return urn != null ? urn : value;
    }
}
