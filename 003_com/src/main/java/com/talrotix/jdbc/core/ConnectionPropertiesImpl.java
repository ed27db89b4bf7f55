package com.talrotix.jdbc.core;

import com.talrotix.jdbc.auth.AuthMethod;
import com.talrotix.jdbc.auth.OAuthGrant;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

public class ConnectionPropertiesImpl implements ConnectionProperties, Serializable {
    private static final long serialVersionUID = 0L;
    public static final String BASE_ENTRY = "__KI_BASE_ENTRY";
    private static final String PROP_SCHEMA = "schema";
    public static final String OAUTH_TOKEN_USER = "ki_oauth_token";
    private static final String KEY_VALUE_DELIMITER = ";";
    private static final String VALUE_DELIMITER = "=";

    public static boolean parseSubName(String subname, Properties properties) {
        if (null == subname || subname.isEmpty()) {
            return false;
        }

        String keyValueStr = subname.trim();
        if (keyValueStr.isEmpty()) {
            return false;
        }

        Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        String[] keyValuePairs = keyValueStr.split(KEY_VALUE_DELIMITER);

        for (int i = 0; i < keyValuePairs.length; i++) {

            String[] keyValue = keyValuePairs[i].trim().split(VALUE_DELIMITER, 2);

            // always strip white spaces
            for (int j = 0; j < keyValue.length; j++) {
                keyValue[j] = keyValue[j].trim();
            }

            if (i == 0 && keyValue.length > 1 && keyValue[0].startsWith("//")) {
                keyValue[0] = keyValue[0].substring(2).trim();
            }

            if (keyValue.length < 2) {
                if (0 == i) {
                    map.put(BASE_ENTRY, keyValue[0]);
                } else {
                    map.put(keyValue[0], "");
                }
            } else {
                try {
                    keyValue[1] = URLDecoder.decode(keyValue[1], "UTF-8");
                } catch (UnsupportedEncodingException ignore) {

                }
                map.put(keyValue[0], keyValue[1]);
                if (keyValue[0].equalsIgnoreCase("UID") && !map.containsKey("user")) {
                    map.put("user", keyValue[1]);
                }
                if (keyValue[0].equalsIgnoreCase("PWD") && !map.containsKey("password")) {
                    map.put("password", keyValue[1]);
                }
            }
        }

        Enumeration<Object> keys = properties.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (!map.containsKey(key) ||
                ((key.equals("user") || key.equals("password")) && !properties.getProperty(key).isEmpty())) {
                map.put(key, properties.get(key));
            }
        }

        properties.clear();
        properties.putAll(map);
        return true;
    }

    BooleanProperty getBoolProperty(String key) {
        for (ConnectionProperty prop : propsArr) {
            if (prop instanceof BooleanProperty && prop.getName().equals(key))
                return (BooleanProperty) prop;
        }

        return null;
    }

    IntegerProperty getIntegerProperty(String key) {
        for (ConnectionProperty prop : propsArr) {
            if (prop instanceof IntegerProperty && prop.getName().equals(key))
                return (IntegerProperty) prop;
        }

        return null;
    }

    StringProperty getStringProperty(String key) {
        for (ConnectionProperty prop : propsArr) {
            if (prop instanceof StringProperty && prop.getName().equals(key))
                return (StringProperty) prop;
        }

        return null;
    }


    public String getErrorMode() {
        return errorMode.value();
    }

    public String getFileEscapeChar() {
        return fileEscapeChar.value();
    }

    public String getFileQuoteChar() {
        return fileQuoteChar.value();
    }

    public String getFileComment() {
        return fileComment.value();
    }

    public String getFileDelimiter() {
        return fileDelimiter.value();
    }

    public String getFileNullString() {
        return fileNullStr.value();
    }

    public int getFileReadLimit() {
        return fileReadLimit.value();
    }

    public int getFileSkipLimit() {
        return fileReadSkip.value();
    }

    public boolean clearFileOnRead() {
        return Boolean.TRUE.equals(fileInitialClear.value());
    }

    public boolean fileHasHeader() {
        return Boolean.TRUE.equals(fileHasHeader.value());
    }


    public Boolean getUseKeyLookUp() {
        return useKeyLookUp.value();
    }

    public int getRowsPerInsertion() {
        return rowsPerInsertion.value();
    }

    public boolean isDisableMultiHeadInsert() {
        return Boolean.TRUE.equals(disableMultiheadInsert.value());
    }

    public boolean ignoreExistingPK() {
        return Boolean.TRUE.equals(ignoreExistingPk.value());
    }

    public boolean updateOnExistingPk() {
        return Boolean.TRUE.equals(updateOnExistingPk.value());
    }

    public boolean truncateStrings() {
        return Boolean.TRUE.equals(truncateStrings.value());
    }

    public int getLimit() {
        return limitVal.value();
    }

    public int getMaxRetries() {
        return maxRetries.value();
    }

    public int getFetchSize() {
        return fetchSize.value();
    }

    public String getTimeZonOverride() {
        return tzOverride.value();
    }

    @Override
    public String getTrustPath() {
        return trustPath.value();
    }

    @Override
    public void setTrustPath(String trustPath) {
        this.trustPath.setValue(trustPath);
    }

    @Override
    public String getSchema() {
        return schema.value();
    }

    @Override
    public void setSchema(String schema) {
        this.schema.setValue(schema);
    }

    public String getTokenNameClaim() {
        return tokenNameClaim.value();
    }

    public void setTokenNameClaim(String tokenNameClaim) throws SQLException {
        this.tokenNameClaim.setValue(tokenNameClaim);
    }

    @Override
    public String getUrl() {
        return url.value();
    }

    @Override
    public void setUrl(String url) throws SQLException {
        this.url.setValue(url);
    }

    @Override
    public String getPrimaryUrl() {
        return primaryUrl.value();
    }

    @Override
    public void setPrimaryUrl(String url) throws SQLException {
        primaryUrl.setValue(url);
    }

    @Override
    public String getOAuthToken() {
        return oAuthToken.value();
    }

    /**
     * Resolves the requested auth mechanism. An explicit {@code AuthMethod}
     * property wins; otherwise a pre-fetched token (the {@code OAuthToken}
     * property, or a {@code ki_oauth_token} username with a password) selects
     * OAuth, and anything else username/password.
     */
    public AuthMethod getAuthMethod() throws SQLException {
        String explicit = authMethod.value();
        if (explicit != null && !explicit.trim().isEmpty()) {
            return AuthMethod.fromString(explicit);
        }
        return hasLegacyToken() ? AuthMethod.OAUTH : AuthMethod.PASSWORD;
    }

    /**
     * Resolves the OAuth grant flavor from the {@code OAuthGrant} property.
     */
    public OAuthGrant getOAuthGrant() throws SQLException {
        return OAuthGrant.fromString(oAuthGrant.value());
    }

    /** @return the named identity provider, or null when unset */
    public String getAuthProvider() {
        return authProvider.value();
    }

    /** @return the custom credential provider class name, or null when unset */
    public String getAuthPluginClass() {
        return authPluginClass.value();
    }

    /** @return the token cache strategy name (defaults to {@code memory}) */
    public String getOAuthTokenCache() {
        return oAuthTokenCache.value();
    }

    /**
     * @return provider-specific parameters collected from {@code Auth.*}
     *         connection properties (case-insensitive), with the pre-fetched
     *         token carried under the reserved {@code token} key. The prefix is
     *         stripped.
     */
    public Map<String, String> getAuthParams() {
        Map<String, String> merged = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        merged.putAll(authParams);

        // Legacy path: treat a pre-fetched token as the reserved 'token' param
        // unless 'token' was given explicitly.
        String existing = merged.get("token");
        if (existing == null || existing.isEmpty()) {
            String legacy = legacyToken();
            if (legacy != null) {
                merged.put("token", legacy);
            }
        }
        return merged;
    }

    /**
     * Reads a pre-fetched bearer token, whether under {@code OAuthToken} or the
     * overloaded {@code ki_oauth_token} username.
     */
    private String legacyToken() {
        String token = oAuthToken.value();
        if (token != null && !token.isEmpty()) {
            return token;
        }
        String uid = user.value();
        String pw = passwd.value();
        if (uid != null && uid.equalsIgnoreCase(OAUTH_TOKEN_USER) && pw != null && !pw.isEmpty()) {
            return pw;
        }
        return null;
    }

    private boolean hasLegacyToken() {
        return legacyToken() != null;
    }

    @Override
    public void setoAuthToken(String token) throws SQLException {
        this.oAuthToken.setValue(token);
    }

    @Override
    public boolean isDistributedJoins() {
        return Boolean.TRUE.equals(distributedJoins.value());
    }

    @Override
    public void setDistributedJoins(boolean val) {
        distributedJoins.setValue(val);
    }

    @Override
    public String getUsername() {
        return user.value();
    }

    @Override
    public void setUsername(String name) {
        user.setValue(name);
    }

    @Override
    public String getPassword() {
        return passwd.value();
    }

    @Override
    public void setPassword(String passwd) {
        this.passwd.setValue(passwd);
    }

    @Nullable
    @Override
    public Integer getQueryTimeout() {
        return qryTimeout.value();
    }

    @Override
    public void setQueryTimeout(@Nullable Integer qryTimeout) throws SQLException {
        this.qryTimeout.setValue(qryTimeout);
    }

    @Nullable
    @Override
    public int getInitialConnectionTimeout(){return this.initialConnTimeout.value();}

    @Override
    public void setInitialConnectionTimeout(@Nullable Integer connTimeout) throws SQLException
    {
        this.initialConnTimeout.setValue(connTimeout);
    }

    @Nullable
    @Override
    public int getServerConnectionTimeout(){return this.srvrConnTimeout.value();}

    @Override
    public void setServerConnectionTimeout(@Nullable Integer connTimeout) throws SQLException
    {
        this.srvrConnTimeout.setValue(connTimeout);
    }

    @Override
    public String getLogLevel() {
        return logLevel.value();
    }

    @Override
    public String getLogPath() {
        return logPath.value();
    }

    @Override
    public void setLogLevel(String logLevel) {
    }

    @Override
    public String getCertPath() {
        return certPath.value();
    }

    @Override
    public void setCertPath(String path) {
        this.certPath.setValue(path);
    }

    @Override
    public String getCertPassword() {
        return certPassword.value();
    }

    @Override
    public void setCertPassword(String password) {
        this.certPassword.setValue(password);
    }

    @Override
    public boolean allowSSLHostMismatch() {
        return allowSSLHostMismatch.value();
    }

    @Override
    public void setAllowSSLHostMismatch(boolean allowSSLHostMismatch) {
        this.allowSSLHostMismatch.setValue(allowSSLHostMismatch);
    }

    @Override
    public boolean bypassSSLCertCheck() {
        return bypassSslCertCheck.value();
    }

    @Override
    public void setBypassSSLCertCheck(boolean bypassSSLCertCheck) {
        this.bypassSslCertCheck.setValue(bypassSSLCertCheck);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly.value();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly.setValue(readOnly);
    }

    @Override
    public boolean isFakeTransactions() {
        return fakeTransactions.value();
    }

    @Override
    public void setFakeTransactions(boolean fakeTransactions) {
        this.fakeTransactions.setValue(fakeTransactions);
    }

    @Override
    public boolean isAutoDiscoveryDisabled() {
        return disableAutoDiscovery.value();
    }

    @Override
    public void setDisableAutoDiscovery(boolean disableAutoDiscovery) {
        this.disableAutoDiscovery.setValue(disableAutoDiscovery);
    }

    @Override
    public boolean isFailoverDisabled() {
        return disableFailover.value();
    }

    @Override
    public void setDisableFailover(boolean disableFailover) {
        this.disableFailover.setValue(disableFailover);
    }

    @Override
    public boolean isSnappyDisabled() {
        return disableSnappy.value();
    }

    @Override
    public void setDisableSnappy(boolean disableSnappy) {
        this.disableSnappy.setValue(disableSnappy);
    }

    @Override
    public String getImpersonateUser() {
        return originalUser.value();
    }

    @Override
    public void setImpersonateUser(String userName) {
        originalUser.setValue(userName);
    }

    @Override
    public String getSessionId() {
        return sessionId.value();
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId.setValue(sessionId);
    }


    @Override
    public String getHaFailoverOrder() {
        return haFailoverOrder.value();
    }

    @Override
    public void setHaFailoverOrder(String failoverOrder)
    {
        this.haFailoverOrder.setValue( failoverOrder );
    }

    @Override
    public Integer getHaFailbackPollInterval() {
        return haFailbackPollInterval.value();
    }

    @Override
    public void setHaFailbackPollInterval(Integer pollInterval) throws  SQLException
    {
        this.haFailbackPollInterval.setValue(pollInterval);
    }

    public String getBaseEntry()
    {
        return this.baseEntry;
    }

    public void init(String url, Properties props) throws SQLException
    {
        Properties allProps = (Properties)props.clone();

        if (!url.isEmpty())
        {
            StringTokenizer strTokenizer = new StringTokenizer(url, ":");
            String givenProtocol = strTokenizer.nextToken();
            String givenSubProtocol = strTokenizer.nextToken();

            if ("jdbc".equals(givenProtocol)) {
                if ("talrotix".equals(givenSubProtocol)) {
                    int givenSubNameIndex = url.indexOf(givenSubProtocol) + givenSubProtocol.length() + 1;
                    String givenSubName = "";
                    if (givenSubNameIndex < url.length()) {
                        givenSubName = url.substring(givenSubNameIndex);
                    }

                    if (!givenSubName.isEmpty()) {
                        parseSubName(givenSubName, allProps);
                    }
                }
            }
        }

        if (allProps.get(BASE_ENTRY) != null )
        {
            baseEntry = allProps.get(BASE_ENTRY).toString();
        }

        for (ConnectionProperty prop : propsArr) {
            prop.init(allProps);
        }

        // Collect 'Auth.'-prefixed properties for auth provider parameters.
        authParams.clear();
        for (String key : allProps.stringPropertyNames()) {
            if (key.regionMatches(true, 0, "Auth.", 0, "Auth.".length())) {
                String name = key.substring("Auth.".length());
                if (!name.isEmpty()) {
                    authParams.put(name, allProps.getProperty(key));
                }
            }
        }

        // set username and password from user properties
        // these values have highest precedence
        String userKey = ConnectionProperty.findKeyIgnoreCase(props, "user");
        String user = userKey != null ? props.getProperty(userKey) : null;
        if (user != null && !user.isEmpty()) {
            setUsername(user);

            String pwdKey = ConnectionProperty.findKeyIgnoreCase(props, "password");
            String pwd = pwdKey != null ? props.getProperty(pwdKey) : null;
            if (pwd != null && !pwd.isEmpty())
                setPassword(pwd);
        }
    }

    public DriverPropertyInfo[] getDriverPropertyInfo() {
        DriverPropertyInfo[] infos = new DriverPropertyInfo[propsArr.length];

        for (int i = 0; i < propsArr.length; i++)
            infos[i] = propsArr[i].getDriverPropertyInfo();

        return infos;
    }

    /**
     * Stores connection properties to {@code Properties} instance
     */
    public Properties storeToProperties() {
        Properties props = new Properties();

        for (ConnectionProperty prop : propsArr) {
            if (prop.valueObject() != null) {
                props.setProperty(prop.getName(), prop.valueObject());
            }
        }

        return props;
    }

    private interface PropertyValidator extends Serializable {
        public void validate(String value) throws SQLException;
    }

    private static abstract class ConnectionProperty implements Serializable {
        private static final long serialVersionUID = 0L;

        protected String name;
        protected String desc;
        protected Object dfltVal;
        protected String[] choices;
        protected boolean required;
        protected PropertyValidator validator;

        ConnectionProperty(String name, String desc, Object dfltVal,
                           String[] choices, boolean required) {
            this.name = name;
            this.desc = desc;
            this.dfltVal = dfltVal;
            this.choices = choices;
            this.required = required;
        }

        ConnectionProperty(String name, String desc, Object dfltVal,
                           String[] choices, boolean required, PropertyValidator validator) {
            this.name = name;
            this.desc = desc;
            this.dfltVal = dfltVal;
            this.choices = choices;
            this.required = required;
            this.validator = validator;
        }

        Object getDfltVal() {
            return dfltVal;
        }

        String getName() {
            return name;
        }

        String[] choices() {
            return choices;
        }

        /**
         * Initializes a property from the entry whose key matches its name case-insensitively (if any),
         * and removes that entry from the given properties.
         *
         * @param props Properties.
         */
        void init(final Properties props) throws SQLException {
            final String givenName = findKeyIgnoreCase(props, name);

            String strVal = givenName != null ? props.getProperty(givenName) : null;

            if (required && strVal == null)
                throw new SQLException("Property '" + name + "' is required but not defined", "08001");

            if (validator != null)
                validator.validate(strVal);

            checkChoices(strVal);

            if (givenName != null) {
                props.remove(givenName);
            }

            init(strVal);
        }

        /**
         * Finds a case-insensitive key in the provided properties.
         *
         * @param props all supplied properties
         * @param name name to be found
         *
         * @return case-insensitive key found in the given properties
         */
        private static String findKeyIgnoreCase(final Properties props, final String name) {
            if (props.containsKey(name)) {
                return name;
            }

            for (Object key : props.keySet()) {
                if (key instanceof String && ((String) key).equalsIgnoreCase(name)) {
                    return (String) key;
                }
            }

            return null;
        }

        /**
         * Checks the given value against the allowed choices, if any.
         *
         * @throws SQLException If the value is not one of the choices.
         */
        protected void checkChoices(String strVal) throws SQLException {
            if (strVal == null)
                return;

            if (choices != null) {
                for (String ch : choices) {
                    if (ch.equalsIgnoreCase(strVal))
                        return;
                }

                throw new SQLException("Invalid property value. [name=" + name + ", val=" + strVal +
                        ", choices=" + Arrays.toString(choices) + "]", "08001");
            }
        }

        abstract void init(String str) throws SQLException;

        abstract String valueObject();

        DriverPropertyInfo getDriverPropertyInfo() {
            DriverPropertyInfo dpi = new DriverPropertyInfo(name, valueObject());
            dpi.choices = choices();
            dpi.required = required;
            dpi.description = desc;
            return dpi;
        }
    }

    public static class BooleanProperty extends ConnectionProperty {
        private static final long serialVersionUID = 0L;

        private static final String[] boolChoices =
                new String[]{Boolean.TRUE.toString(), Boolean.FALSE.toString(), "1", "0"};

        private Boolean val;

        BooleanProperty(String name, String desc, @Nullable Boolean dfltVal, boolean required) {
            super(name, desc, dfltVal, boolChoices, required);
            val = dfltVal;
        }

        @Nullable Boolean value() {
            return val;
        }

        @Override void init(String str) throws SQLException {
            if (str == null)
                val = (Boolean)dfltVal;
            else if (Boolean.TRUE.toString().equalsIgnoreCase(str) || "1".equals(str))
                val = true;
            else if (Boolean.FALSE.toString().equalsIgnoreCase(str) | "0".equals(str))
                val = false;
            else
                throw new SQLException("Failed to parse boolean property [name=" + name +
                        ", value=" + str + "]", "08001");
        }

        @Override String valueObject() {
            if (val == null)
                return null;

            return Boolean.toString(val);
        }

        void setValue(Boolean val) {
            this.val = val;
        }
    }

    private static abstract class NumberProperty extends ConnectionProperty {
        private static final long serialVersionUID = 0L;

        private final Number[] range;
        protected Number val;

        NumberProperty(String name, String desc, Number dfltVal,
                       boolean required, Number min, Number max) {
            super(name, desc, dfltVal, null, required);
            val = dfltVal;
            range = new Number[]{min, max};
        }

        @Override void init(String str) throws SQLException {
            if (str == null)
                val = dfltVal != null ? (Number)dfltVal : null;
            else {
                try {
                    setValue(parse(str));
                } catch (NumberFormatException e) {
                    throw new SQLException("Failed to parse int property [name=" + name +
                            ", value=" + str + "]", "08001");
                }
            }
        }

        protected abstract Number parse(String str) throws NumberFormatException;

        @Override String valueObject() {
            return val != null ? String.valueOf(val) : null;
        }

        void setValue(Number val) throws SQLException {
            if (val != null && range != null) {
                if (val.doubleValue() < range[0].doubleValue())
                    throw new SQLException("Property cannot be lower than " + range[0].toString() + " [name=" + name +
                            ", value=" + val + "]", "08001");
                if (val.doubleValue() > range[1].doubleValue())
                    throw new SQLException("Property cannot be upper than " + range[1].toString() + " [name=" + name +
                            ", value=" + val + "]", "08001");
            }
            this.val = val;
        }
    }

    public static class IntegerProperty extends NumberProperty {
        private static final long serialVersionUID = 0L;

        IntegerProperty(String name, String desc, Number dfltVal,
                        boolean required, int min, int max) {
            super(name, desc, dfltVal, required, min, max);
        }

        @Override protected Number parse(String str) throws NumberFormatException {
            return Integer.parseInt(str);
        }

        Integer value() {
            return val != null ? val.intValue() : -1;
        }
    }

    public static class StringProperty extends ConnectionProperty {
        private static final long serialVersionUID = 0L;

        private String val;

        StringProperty(String name, String desc, String dfltVal,
                       String[] choices, boolean required, PropertyValidator validator) {
            super(name, desc, dfltVal, choices, required, validator);
            val = dfltVal;
        }

        void setValue(String val) {
            this.val = val;
        }

        String value() {
            return val;
        }

        @Override void init(String str) throws SQLException {
            if (validator != null)
                validator.validate(str);

            if (str == null)
                val = (String) dfltVal;
            else
                val = str;
        }

        @Override
        String valueObject() {
            return val;
        }
    }

    private final StringProperty schema = new StringProperty("Schema", "Schema name of the connection" , "" , null, false, null);
    private final StringProperty primaryUrl = new StringProperty("PrimaryURL", "Preferred cluster URL, which HA failover returns to when it is reachable again" , "" , null, false, null);
    private final StringProperty url = new StringProperty("URL", "URL of the server to connect to, or a comma-separated list of URLs for HA failover" , "" , null, false, null);

    /* Credentials */
    private final StringProperty user = new StringProperty("UID", "User name to authenticate the client on the server side", null, null, false, null);
    private final StringProperty passwd = new StringProperty("PWD", "User's password", null, null,false, null);
    private final StringProperty oAuthToken = new StringProperty("OAuthToken", "User's oauth token", null, null, false, null);
    private final StringProperty tokenNameClaim = new StringProperty("TokenNameClaim", "Token name claim" , "sub" , null, false, null);
    private final StringProperty authMethod = new StringProperty("AuthMethod", "Authentication mechanism", null, AuthMethod.choices(), false, null);
    private final StringProperty oAuthGrant = new StringProperty("OAuthGrant", "OAuth grant type", null, OAuthGrant.choices(), false, null);
    private final StringProperty authProvider = new StringProperty("AuthProvider", "Authentication provider name", null, null, false, null);
    private final StringProperty authPluginClass = new StringProperty("AuthPluginClass", "Custom credential provider class name", null, null, false, null);
    private final StringProperty oAuthTokenCache = new StringProperty("OAuthTokenCache", "Where acquired tokens are retained",
            "memory", new String[]{"none", "memory", "system"}, false, null);

    // Provider-specific credential parameters collected from Auth.* connection properties.
    private final Map<String, String> authParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final StringProperty originalUser = new StringProperty("ImpersonateUser", "Impersonating user name" , "" , null, false, null);
    private final StringProperty sessionId = new StringProperty("SessionId", "Session id for SQL temp tables" , "" , null, false, null);
    private final IntegerProperty qryTimeout = new IntegerProperty("Timeout", "Sets the number of minutes the driver will wait for a <code>Statement</code> object to execute. Zero means there is no limits.",-1 , false, 0, Integer.MAX_VALUE);
    private final IntegerProperty initialConnTimeout = new IntegerProperty("initialConnectionTimeoutSeconds", "Sets the number of seconds JDBC client will waits for server to response. Zero means there is no limits.",-1 , false, 0, Integer.MAX_VALUE);
    private final IntegerProperty srvrConnTimeout = new IntegerProperty("ServerConnectionTimeoutSeconds", "Sets the number of seconds JDBC client will waits for server to response.Zero means there is no limits.",-1 , false, 0, Integer.MAX_VALUE);
    private final IntegerProperty maxRetries = new IntegerProperty("MaxRetries", "Maximum number of retries for HTTP requests to the server.",-1 , false, 0, Integer.MAX_VALUE);

    private final StringProperty logLevel = new StringProperty("LogLevel", "Log level" , "" , null, false, null);
    private final StringProperty logPath = new StringProperty("LogPath", "Log directory" , "" , null, false, null);
    private final StringProperty trustPath = new StringProperty("TrustedStorePath", "trust path" , "" , null, false, null);
    private final StringProperty certPath = new StringProperty("SslCACertPath", "Cert path" , "" , null, false, null);
    private final StringProperty certPassword = new StringProperty("SslCACertPassword", "Cert Password" , "" , null, false, null);

    private final BooleanProperty bypassSslCertCheck = new BooleanProperty("BypassSslCertCheck", "Disable SSL Cert check",  false, false);
    private final BooleanProperty allowSSLHostMismatch = new BooleanProperty("SslAllowHostMismatch", "Allow host mismatch",  false, false);

    /* HA Properties */
    private final StringProperty haFailoverOrder = new StringProperty("FailoverOrder", "HA Failover order" , "" , null, false, null);
    private final IntegerProperty haFailbackPollInterval = new IntegerProperty("FailbackPollInterval", "Sets the failover poll intervalZero means there is no limits.",-1 , false, 0, Integer.MAX_VALUE);

    private final BooleanProperty disableAutoDiscovery = new BooleanProperty("DisableAutoDiscovery", "Disable auto discovery", false, false);

    private final BooleanProperty disableFailover = new BooleanProperty("DisableFailover", "Disable Failover", false, false);

    private final StringProperty replication = new StringProperty("Replication", "Replication Mode" , "" , null, false, null);

    private final BooleanProperty noSync = new BooleanProperty("NoSync", "No Sync", false, false);

    private final BooleanProperty disableSnappy = new BooleanProperty("DisableSnappy", "Disable Snappy", false, false);

    private final IntegerProperty fetchSize = new IntegerProperty("RowsPerFetch", "Fetch sizeZero means there is no limits.",10000, false, 0, Integer.MAX_VALUE);

    private final IntegerProperty limitVal = new IntegerProperty("Limit", "LimitZero means there is no limits.", -1, false, 0, Integer.MAX_VALUE);

    private final IntegerProperty ttl = new IntegerProperty("TTL", "TTL", 20, false, 0, Integer.MAX_VALUE);
    private final IntegerProperty pagingTableTTL = new IntegerProperty("PagingTableTtl", "Paging TTL", 20, false, 0, Integer.MAX_VALUE);

    private final StringProperty tzOverride = new StringProperty("TimeZoneOverride", "Override time zone" , "" , null, false, null);

    private final IntegerProperty rowsPerInsertion = new IntegerProperty("RowsPerInsertion", "Rows per insertion", 10000, false, 0, Integer.MAX_VALUE);
    private final BooleanProperty disableMultiheadInsert = new BooleanProperty("DisableMultiheadInsert", "Disable multihead insert", false, false);

    private final BooleanProperty ignoreExistingPk = new BooleanProperty("IgnoreExistingPk", "Ignore existing PK", false, false);
    private final BooleanProperty updateOnExistingPk = new BooleanProperty("UpdateOnExistingPk", "Update on existing PK", false, false);

    private final BooleanProperty truncateStrings = new BooleanProperty("TruncateStrings", "Truncate strings", false, false);


    private final StringProperty errorMode = new StringProperty("ErrorMode", "Error mode" , "" , null, false, null);

    private final BooleanProperty useKeyLookUp = new BooleanProperty("UseKeyLookup", "Allow key lookup" , false , false);

    // CSV related configurations
    private final StringProperty fileDelimiter = new StringProperty("FileReadDelimiter", "Delimiter" , "" , null, false, null);
    private final StringProperty fileQuoteChar = new StringProperty("FileReadQuoteChar", "Quote Character" , "\"" , null, false, null);
    private final StringProperty fileEscapeChar = new StringProperty("FileReadEscapeChar", "Escape Character" , "\u0000" , null, false, null);
    private final StringProperty fileComment = new StringProperty("FileReadCommentChar", "File Comment" , "#" , null, false, null);
    private final StringProperty fileNullStr = new StringProperty("FileReadNullString", "Null string" , "\\N" , null, false, null);
    private final BooleanProperty fileHasHeader = new BooleanProperty("FileReadHasHeader", "File has header", false, false);
    private final IntegerProperty fileReadSkip = new IntegerProperty("FileReadSkip", "Skip records", 0, false, 0, Integer.MAX_VALUE);
    private final IntegerProperty fileReadLimit = new IntegerProperty("FileReadLimit", "File Read Limit", Integer.MAX_VALUE, false, 0, Integer.MAX_VALUE); // max of int
    private final BooleanProperty fileInitialClear = new BooleanProperty("FileReadInitialClear", "Clear File", false, false);

    private final BooleanProperty costBasedOptimization = new BooleanProperty("CostBasedOptimization", "Cost based optimization", true, false);
    private final BooleanProperty ruleBasedOptimization = new BooleanProperty("RuleBasedOptimization", "Rule based optimization", true, false);
    private final BooleanProperty ssqBasedOptimization = new BooleanProperty("SsqOptimization", "SSQ based optimization", true, false);
    private final BooleanProperty distributedJoins = new BooleanProperty("DistributedJoins", "Enable distributed joins", true, false);
    private final BooleanProperty parallelExecution = new BooleanProperty("ParallelExecution", "Parallel Execution", true, false);
    private final BooleanProperty planCache = new BooleanProperty("PlanCache", "Cache plan", true, false);
    private final BooleanProperty resultsCache = new BooleanProperty("ResultsCaching", "Results cache", true, false);
    private final BooleanProperty approximateCountDistinct = new BooleanProperty("UseApproxCountDistinct", "Approximate Count Distinct", false, false);
    private final BooleanProperty validateChangeColumn = new BooleanProperty("ValidateChange", "Validate change", false, false);

    /* Connection state */
    private final BooleanProperty readOnly = new BooleanProperty("ReadOnly", "Enable read only", false, false);
    private final BooleanProperty fakeTransactions = new BooleanProperty("FakeTransactions", "Enable fake transactions", false, false);

    private final ConnectionProperty[] propsArr = {
            schema,
            url,
            primaryUrl,
            user,
            passwd,
            oAuthToken,
            qryTimeout,
            initialConnTimeout,
            srvrConnTimeout,
            logLevel,
            logPath,
            trustPath,
            certPath,
            certPassword,
            bypassSslCertCheck,
            distributedJoins,
            readOnly,
            fakeTransactions,
            disableAutoDiscovery,
            disableFailover,
            disableSnappy,
            originalUser,
            sessionId,
            haFailoverOrder,
            haFailbackPollInterval,
            allowSSLHostMismatch,
            tzOverride,
            fetchSize,
            limitVal,
            maxRetries,
            useKeyLookUp,
            rowsPerInsertion,
            disableMultiheadInsert,
            ignoreExistingPk,
            truncateStrings,
            updateOnExistingPk,
            fileEscapeChar,
            fileQuoteChar,
            fileComment,
            fileDelimiter,
            fileNullStr,
            fileInitialClear,
            fileReadLimit,
            fileReadSkip,
            ttl,
            pagingTableTTL,
            parallelExecution,
            planCache,
            resultsCache,
            ruleBasedOptimization,
            ssqBasedOptimization,
            costBasedOptimization,
            validateChangeColumn,
            approximateCountDistinct,
            noSync,
            replication,
            errorMode,
            fileHasHeader,
            tokenNameClaim,
            authMethod,
            oAuthGrant,
            authProvider,
            authPluginClass,
            oAuthTokenCache
    };

    private String baseEntry = "";
}
