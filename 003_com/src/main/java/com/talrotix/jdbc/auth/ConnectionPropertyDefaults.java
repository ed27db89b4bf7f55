package com.talrotix.jdbc.auth;

/** Defaults shared by the auth configuration and credential resolution. */
final class ConnectionPropertyDefaults {

    /**
     * TemplateProvider replaces the token name claim only while it still equals this value.
     */
    static final String TOKEN_NAME_CLAIM = "sub";

    private ConnectionPropertyDefaults() {
    }
}
