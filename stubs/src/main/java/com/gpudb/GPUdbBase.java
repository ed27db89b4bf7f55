// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the connection object: holds the server URL and the connection options.
 */
public abstract class GPUdbBase {

    /**
     * Connection options. The stand-in runs in-process, so only the credentials and the timeout
     * change its behaviour; the HTTP, fail-over and SSL settings are kept but have no effect.
     */
    public static class Options {
        private String m_username = "";
        private String m_password = "";
        private String m_oauthToken = "";
        private int m_timeout = 0;
        private String m_primaryUrl = "";
        private final Map<String, String> m_httpHeaders = new LinkedHashMap<>();
        private boolean m_disableAutoDiscovery = false;
        private boolean m_disableFailover = false;
        private boolean m_bypassSslCertCheck = false;

        public Options setUsername(String value) {
            m_username = (null == value) ? "" : value;
            return this;
        }

        public Options setPassword(String value) {
            m_password = (null == value) ? "" : value;
            return this;
        }

        public Options setOauthToken(String value) {
            m_oauthToken = (null == value) ? "" : value;
            return this;
        }

        /** Request timeout in milliseconds; 0 means none. */
        public Options setTimeout(int value) {
            // A negative timeout is clamped to 0 here, meaning no timeout, whereas the library's
            // setter rejects a negative value instead of storing it.
            m_timeout = Math.max(0, value);
            return this;
        }

        public Options addHttpHeader(String header, String value) {
            m_httpHeaders.put(header, value);
            return this;
        }

        public Options setPrimaryUrl(String value) {
            m_primaryUrl = (null == value) ? "" : value;
            return this;
        }

        public Options setDisableAutoDiscovery(boolean value) {
            m_disableAutoDiscovery = value;
            return this;
        }

        public Options setDisableFailover(boolean value) {
            m_disableFailover = value;
            return this;
        }

        public Options setBypassSslCertCheck(boolean value) {
            m_bypassSslCertCheck = value;
            return this;
        }

        public String getUsername() {
            return m_username;
        }

        public String getPassword() {
            return m_password;
        }

        public String getOauthToken() {
            return m_oauthToken;
        }

        public int getTimeout() {
            return m_timeout;
        }

        public String getPrimaryUrl() {
            return m_primaryUrl;
        }

        public Map<String, String> getHttpHeaders() {
            return m_httpHeaders;
        }

        public boolean getDisableAutoDiscovery() {
            return m_disableAutoDiscovery;
        }

        public boolean getDisableFailover() {
            return m_disableFailover;
        }

        public boolean getBypassSslCertCheck() {
            return m_bypassSslCertCheck;
        }
    }

    protected final String m_url;
    protected final Options m_options;

    protected GPUdbBase(String url, Options options) {
        m_url = url;
        m_options = (null == options) ? new Options() : options;
    }

    public String getURL() {
        return m_url;
    }

    public Options getOptions() {
        return m_options;
    }
}
