package com.talrotix.jdbc.auth;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Authentication methods the driver knows by name.
 */
public enum AuthMethod {
    /** Username and password. Used when no method is given. */
    PASSWORD("password"),

    /** Bearer token (OAuth). */
    OAUTH("oauth"),

    /** Kerberos. */
    KERBEROS("kerberos"),

    /** Client certificate. */
    CERTIFICATE("certificate"),

    /** Default authentication. */
    DEFAULT("default");

    private final String value;

    AuthMethod(String value) { this.value = value; }

    /** Empty / null defaults to {@link #PASSWORD}. */
    public static AuthMethod fromString(String s) throws SQLException {
        // A missing or blank method means PASSWORD, not DEFAULT.
        if (s == null || s.trim().isEmpty()) return PASSWORD;
        String trimmed = s.trim();
        for (AuthMethod m : values()) {
            // Matching is case-insensitive after trimming, so " OAuth " gives OAUTH.
            if (m.value.equalsIgnoreCase(trimmed)) return m;
        }
        // SQLState 08001 marks a failure to establish the connection.
        throw new SQLException("Unknown AuthMethod '" + trimmed
                + "'; valid values are: " + valueList(), "08001");
    }

    /** The accepted {@code AuthMethod} values. */
    public static String[] choices() {
        return Arrays.stream(values()).map(m -> m.value).toArray(String[]::new);
    }

    private static String valueList() {
        return Arrays.stream(values()).map(m -> m.value).collect(Collectors.joining(", "));
    }

    /** String form accepted by {@link #fromString}. */
    public String value() { return value; }
}
