/*
 * Declares the settings a connection carries as getter/setter pairs: schema, query and primary
 * URLs, credentials and OAuth token, TLS trust and certificate options, timeouts, logging,
 * read-only and transaction behaviour, discovery, failover and Snappy switches, impersonation,
 * session and HA failover options. Setters that declare SQLException (URLs, OAuth token, timeouts,
 * failback poll interval) let an implementation reject a value when it is set.
 */
package com.talrotix.jdbc.core;

import java.sql.SQLException;

import org.jetbrains.annotations.Nullable;

public interface ConnectionProperties {

    /**
     * SSL mode: SSL is off entirely (cleartext).
     */
    String SSL_MODE_DISABLE = "disable";

    /**
     * SSL mode: SSL is required.
     */
    String SSL_MODE_REQUIRE = "require";
    
    
    String getSchema();

    void setSchema(String schema);

    String getUrl();

    void setUrl(String queryUrl) throws SQLException;

    String getPrimaryUrl();

    void setPrimaryUrl(String primaryUrl) throws SQLException;

    boolean isDistributedJoins();

    void setDistributedJoins(boolean distributedJoins);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    String getOAuthToken();

    void setoAuthToken(String oauthtoken) throws SQLException;

    String getTrustPath();

    void setTrustPath(String trustPath);

    boolean allowSSLHostMismatch();

    void setAllowSSLHostMismatch(boolean allowSslHostMismatch);

    @Nullable Integer getQueryTimeout();

    /**
     * Timeouts in this interface take milliseconds, as the parameter name states. The signature
     * accepts null, so implementations must handle an unset query timeout.
     */
    void setQueryTimeout(@Nullable Integer timeoutInMs) throws SQLException;
    
    @Nullable int getInitialConnectionTimeout();
    
    void setInitialConnectionTimeout(@Nullable Integer timeoutInMs) throws SQLException;

    @Nullable int getServerConnectionTimeout();
    
    void setServerConnectionTimeout(@Nullable Integer timeoutInMs) throws SQLException;

    String getLogLevel();

    void setLogLevel(String logLevel);

    String getLogPath();

    String getCertPath();

    void setCertPath(String certPath);

    String getCertPassword();

    void setCertPassword(String certPass);

    boolean bypassSSLCertCheck();

    void setBypassSSLCertCheck(boolean bypass);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    boolean isFakeTransactions();

    void setFakeTransactions(boolean fakeTransactions);

    boolean isAutoDiscoveryDisabled();

    /**
     * The getter and setter names differ for the three disable switches. isAutoDiscoveryDisabled
     * pairs with setDisableAutoDiscovery, and the failover and Snappy pairs follow the same
     * pattern.
     */
    void setDisableAutoDiscovery(boolean bool);

    boolean isFailoverDisabled();

    void setDisableFailover(boolean bool);

    boolean isSnappyDisabled();

    void setDisableSnappy(boolean bool);

    String getImpersonateUser();

    void setImpersonateUser(String impersonateUser);

    String getSessionId();

    void setSessionId(String sessionId);

    String getHaFailoverOrder();

    void setHaFailoverOrder(String failoverOrder);

    Integer getHaFailbackPollInterval();

    /**
     * The failback poll interval is a boxed Integer, so null is representable, and the setter may
     * reject a value with SQLException.
     */
    void setHaFailbackPollInterval(Integer interval) throws SQLException;
}
