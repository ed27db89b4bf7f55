package com.talrotix.jdbc.core;

import com.gpudb.GPUdb;
import com.gpudb.GPUdbBase;
import com.gpudb.GPUdbException;
import com.gpudb.protocol.ShowSecurityResponse;
import com.gpudb.protocol.ShowSystemPropertiesResponse;
import com.talrotix.jdbc.auth.BearerCredential;
import com.talrotix.jdbc.auth.Credential;
import com.talrotix.jdbc.auth.CredentialResolver;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.core.impl.DSIConnection;
import com.brameto.dsi.core.impl.DSILogger;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.ConnPropertyKey;
import com.brameto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.ConnectionSettingInfo;
import com.brameto.dsi.core.utilities.PropertyUtilities;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.exceptions.BadAuthException;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class KiConnection extends DSIConnection {

    // Properties from GPUdb that we'll request
    final String versionProperty               = "version.gpudb_core_version";
    final String requireAuthentication         = "conf.require_authentication";
    
    private static VersionObject PREPARE_MODE_VERSION = new VersionObject("7.0.0.2");
    private static VersionObject DEFAULT_SCHEMA_VERSION = new VersionObject("7.1");

    protected ILogger m_log;
    protected GPUdb m_gpudb;
    protected boolean m_backwardCompatibility;
    protected ConnSettingRequestMap m_requestMap;
    protected VersionObject m_gpudbVersion;
    protected List<String> m_userStack=new ArrayList<String>();
    protected boolean m_allowUserRevert=true;
    protected String m_schema;
    protected String m_user;

    protected KiConnection(KiEnvironment environment) throws ErrorException {
        super(environment);

        LogUtilities.logFunctionEntrance(getConnectionLog(), environment);

        // Set any default properties.
        setDefaultProperties();
    }
    
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    @Override
    public void connect(final ConnSettingRequestMap requestMap)
            throws ErrorException, BadAuthException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), requestMap);
        
        m_requestMap = requestMap;
        
        // This is where we retrieve the list of properties, and assign them to member variables
        String url = getSettingString(KiPropertyKey.URL);
        String primaryUrl = getSettingString(KiPropertyKey.PRIMARY_URL);
        int timeout = getSettingInt(KiPropertyKey.TIMEOUT); // Timeout is an expected int
        m_schema = getSettingString(KiPropertyKey.SCHEMA);
        String trustPath = getSettingString(KiPropertyKey.TRUSTED_STORE_PATH);
        String certPath = getSettingString(KiPropertyKey.CERT_PATH, trustPath);
        String certPassword = getSettingString(KiPropertyKey.CERT_PASSWORD);
        int allowHostMismatch = getSettingInt(KiPropertyKey.SSL_ALLOW_HOST_MISMATCH);
        boolean readOnly = getSettingBool(KiPropertyKey.READ_ONLY);
        boolean disableAutoDiscovery = getSettingBool(KiPropertyKey.DISABLE_AUTO_DISCOVERY);
        boolean disableFailover = getSettingBool(KiPropertyKey.DISABLE_FAILOVER);
        
        PropertyUtilities.setReadOnly(this, readOnly);
        
        // Fall back to the base entry point when no URL was given
        if( url.trim().isEmpty() )
        {
            Variant u;
            u = requestMap.getProperty("__KI_BASE_ENTRY");
            if( null != u )
            {
                String conn = u.getString();

                if( m_backwardCompatibility )
                    conn = conn.replace(":9292",":9191"); // if legacy version is specified, accommodate
                
                if( conn.startsWith("http") )
                    url = conn; // Full URL specified. just go straight to login
                else
                    url = "http:" + (conn.startsWith("//") ? "" : "//") + conn; // Assume HTTP
            }
        }

        // The credential comes from the auth settings (password, token, command, plugin...)
        Properties p = new Properties();
        for (Iterator<String> it = requestMap.getKeysIterator(); it.hasNext();) {
            String k = it.next(); Variant v = requestMap.getProperty(k); if (v != null) p.setProperty(k, v.getString()); }
        ConnectionPropertiesImpl authProps = new ConnectionPropertiesImpl();
        GPUdbBase.Options options = new GPUdbBase.Options();
        boolean bearer;
        try {
            authProps.init("", p); // "" = the URL was already parsed by parseSubName
            Credential c = CredentialResolver.resolve(authProps.getAuthMethod(), authProps.getOAuthGrant(),
                authProps.getAuthProvider(), authProps.getAuthPluginClass(), authProps.getOAuthTokenCache(), url,
                authProps.getAuthParams(), authProps.getUsername(), authProps.getPassword(), authProps.getTokenNameClaim());
            c.applyTo(options);
            m_user = c.userName() != null ? c.userName() : authProps.getUsername() != null ? authProps.getUsername() : "";
            bearer = c instanceof BearerCredential;
        } catch (SQLException e) {
            throw new BadAuthException(e.getMessage(), 0);
        }

        try {
            setProperty(ConnPropertyKey.USER_NAME, new Variant(Variant.TYPE_WSTRING, m_user));
            setProperty(ConnPropertyKey.CURRENT_SCHEMA, new Variant(Variant.TYPE_WSTRING, m_schema));
        } catch (Exception e) {
            LogUtilities.logError(e, getConnectionLog());
        }

        options.setTimeout(timeout * 60 * 1000);
        options.addHttpHeader("ksessionid", UUID.randomUUID().toString());

        // Primary URL
        if( !primaryUrl.isEmpty() ) {
        	options.setPrimaryUrl(primaryUrl);
        }

        // Other options
        options.setDisableAutoDiscovery(disableAutoDiscovery);
        options.setDisableFailover(disableFailover);
        
        // Default is false, so only set to true if necessary
        LogUtilities.logInfo("Setting allowHostMismatch=" + allowHostMismatch, getConnectionLog());
        options.setBypassSslCertCheck(allowHostMismatch > 0);
        
        // Add non-standard cert, if requested
        if( !certPath.isEmpty() ) {
            LogUtilities.logInfo("Setting javax.net.ssl.trustStore=" + certPath, getConnectionLog());
            System.setProperty("javax.net.ssl.trustStore",certPath);
            System.setProperty("javax.net.ssl.trustStorePassword", certPassword);
        }
        
        // Actually create the connection
        try {
            LogUtilities.logInfo("Connecting to URL: " + url, getConnectionLog());
            m_gpudb = new GPUdb(url, options);
            
            LogUtilities.logInfo("GPUdb Connecting...", getConnectionLog());
            
            // Make sure auth isn't required and missing.
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("properties", this.requireAuthentication + "," + this.versionProperty);
            LogUtilities.logInfo("#### showSystemProperties(" + MapToString(props) + ")", getConnectionLog());
            ShowSystemPropertiesResponse response = m_gpudb.showSystemProperties(props);
            
            // Reject a connection without a user when the server requires authentication
            String ra = response.getPropertyMap().get(this.requireAuthentication);
            if( null != ra )
            {
                if( ra.equalsIgnoreCase("TRUE") && m_user.isEmpty() && !bearer )
                {
                    throw KiDriver.s_ULMessages.createGeneralException("GPUdb Server requires authentication, and no UID was specified");
                }
            }
            
            m_gpudbVersion = new VersionObject( response.getPropertyMap().get(this.versionProperty) );
            
            setProperty(ConnPropertyKey.DBMS_VERSION, new Variant(Variant.TYPE_WSTRING, m_gpudbVersion.get()));
            
            LogUtilities.logInfo("GPUdb Connected", getConnectionLog());
            LogUtilities.logInfo("JDBC Driver Version      : " + Version.versionString, getConnectionLog());
            LogUtilities.logInfo("Talrotix Server Version  : " + m_gpudbVersion.get(), getConnectionLog());
            LogUtilities.logInfo("Talrotix Java API Version: " + GPUdb.getApiVersion(), getConnectionLog());
            
            String originalVersion = response.getPropertyMap().get(this.versionProperty);
            LogUtilities.logDebug("Original Talrotix Server Version: " + (null != originalVersion ? originalVersion : "NULL"), getConnectionLog());

        } catch (GPUdbException e) {
            LogUtilities.logError("[GPUdb]showSystemProperties: " + e.getLocalizedMessage(), getConnectionLog());
            LogUtilities.logError(e, getConnectionLog());
            
            throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GPUDB_ERR.name(), new String[]{"showSystemProperties",e.getLocalizedMessage()},e);
        } catch (IncorrectTypeException | NumericOverflowException e) {
            LogUtilities.logError(e, getConnectionLog());
            throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GENERAL_ERR.name(), e.getLocalizedMessage(),e);
        }
    }

    @Override
    public IStatement createStatement() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        return new KiStatement(this);
    }

    @Override
    public void disconnect() {
        LogUtilities.logFunctionEntrance(getConnectionLog());
    }

    /**
     * Get the logger for the current connection.
     */
    @Override
    public ILogger getConnectionLog() {
        synchronized (this) {
            if (null == m_log) {
                m_log = new DSILogger("TalrotixJDBC.log");
                m_log.setLocale(getLocale());
            }
        }

        return m_log;
    }
    
    /* 
     * Gets the default schema to use for this connection
     * 
     * If none is passed in, then try to get one from the host from showSecurity
     */
    public String getDefaultSchema() throws GPUdbException
    {
        String user;
        
        // Don't execute this command if it was passed in.
        if(!m_schema.isEmpty())
            return m_schema;
        
        // Only return a new schema if this is available
        if(!supportsDefaultSchema())
            return "";
        
        user = m_userStack.size() > 0 ? m_userStack.get(m_userStack.size() - 1) : m_user;
        if(user.isEmpty())
            user = "anonymous";
        
        // See if there's a schema available
        List<String> users = new ArrayList<String>();
        Map<String, String> options = new HashMap<String, String>();
        
        users.add(user);
        
        LogUtilities.logInfo("#### showSecurity(['" + user + "'], " + MapToString(options) + ")", m_log);
        ShowSecurityResponse showSecurityResponse = gpudb().showSecurity(users, options);
        
        // Default to an empty schema
        String default_schema = "";
        
        @SuppressWarnings("unchecked")
        List<Map<String, String>> permissions = showSecurityResponse.getPermissions().get(user);
        for(Map<String, String> permission_item : permissions) {
            if( permission_item.containsKey("default_schema")) {
                default_schema = permission_item.get("default_schema");
                break;
            }
        }
        
        return default_schema;
    }

    @Override
    public ConnSettingResponseMap updateConnectionSettings(final ConnSettingRequestMap requestMap) throws BadAuthException, ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(),requestMap);
        
        ConnSettingResponseMap responseMap = new ConnSettingResponseMap();
        
        verifyOptionalSetting(KiPropertyKey.URL, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.PRIMARY_URL, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.USERNAME, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.PASSWORD, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.TIMEOUT, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.CERT_PATH, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.DISABLE_AUTO_DISCOVERY, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.DISABLE_FAILOVER, requestMap, responseMap);
        
        verifyOptionalSetting(KiPropertyKey.TRUSTED_STORE_PATH, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.SSL_ALLOW_HOST_MISMATCH, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.COMBINE_PREPARE_AND_EXECUTE, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.READ_ONLY, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.ROWS_PER_FETCH, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.ROWS_PER_INSERTION, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.LIMIT, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.SCHEMA, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.TTL, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.PAGING_TABLE_TTL, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.COST_BASED_OPTIMIZATION, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.DISTRIBUTED_JOINS, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.LATE_MATERIALIZATION, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.PARALLEL_EXECUTION, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.PLAN_CACHE, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.RESULTS_CACHING, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.RULE_BASED_OPTIMIZATIONS, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.SSQ_OPTIMIZATIONS, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.UPDATE_ON_EXISTING_PK, requestMap, responseMap);
        verifyOptionalSetting(KiPropertyKey.VALIDATE_CHANGE, requestMap, responseMap);
        
        return responseMap;
    }

    @Override
    protected void doReset() throws ErrorException {
        setDefaultProperties();
    }

    /**
     * Sets the set of default properties for the connection.
     */
    private void setDefaultProperties() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        
        try {
            PropertyUtilities.setCatalogSupport(this, true);
            PropertyUtilities.setSchemaSupport(this, true);
            PropertyUtilities.setStoredProcedureSupport(this, false);

            setProperty(ConnPropertyKey.SERVER_NAME, new Variant(Variant.TYPE_WSTRING, "Talrotix"));
            setProperty(ConnPropertyKey.VENDOR_NAME, new Variant(Variant.TYPE_WSTRING, "Talrotix"));
            setProperty(ConnPropertyKey.DRIVER_VERSION, new Variant(Variant.TYPE_WSTRING, Version.versionString));
            setProperty(ConnPropertyKey.DATA_SOURCE_NAME, new Variant(Variant.TYPE_WSTRING, "Talrotix"));
            setProperty(ConnPropertyKey.DSN_NAME, new Variant(Variant.TYPE_WSTRING, "Talrotix"));
            setProperty(ConnPropertyKey.DBMS_NAME, new Variant(Variant.TYPE_WSTRING, "Talrotix"));
            setProperty(57, new Variant(Variant.TYPE_CHAR, Character.valueOf('\u0003')));

            // Add UID config. Not a required param to the connection request, though

            ConnectionSettingInfo uidPropInfo
                = new ConnectionSettingInfo(KiPropertyKey.USERNAME, 0);
            uidPropInfo.setIsRequired(false);
            m_connectionSettingInfo.put(12L, uidPropInfo);
            
            // Default PWD login. Not required.
            ConnectionSettingInfo pwdPropInfo
            = new ConnectionSettingInfo(KiPropertyKey.PASSWORD, 0);
            pwdPropInfo.setIsRequired(false);
            m_connectionSettingInfo.put(9L, pwdPropInfo);
            
        } catch (Exception e) {
            LogUtilities.logError(e, getConnectionLog());
            throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.CONN_DEFAULT_PROP_ERR.name(),e);
        }
    }

    public GPUdb gpudb() {
        return m_gpudb;
    }
    
    public VersionObject gpudbVersion()
    {
        return m_gpudbVersion;
    }
    
    public void SetBackwardCompatibility(boolean backwardCompatibility) 
    {
        m_backwardCompatibility = backwardCompatibility;
    }
    
    public String getSettingString(String key) {
        return getSettingString(key, "");
    }
    
    public String getSettingString(String key,String def) {
        Variant v = m_requestMap.getProperty(key);
        
        return (null != v) ? v.getString() : def;
    }
    
    public int getSettingInt(String key) {
        return getSettingInt(key, 0);
    }
    
    public int getSettingInt(String key,int def) {
        Variant v = m_requestMap.getProperty(key);
        int retInt;
        try {
            retInt = ((null != v) && (!v.getString().isEmpty())) ? v.getInt() : def;
        } catch (NumericOverflowException | IncorrectTypeException e) {
            LogUtilities.logError(e, getConnectionLog());
            return def;
        }
        return retInt;
    }
    
    public boolean getSettingBool(String key) {
        return getSettingBool(key, false);
    }
    
    public boolean getSettingBool(String key,boolean def) {
        Variant v = m_requestMap.getProperty(key);
        if(null==v)
            return def;
        
        String val = v.getString();
        
        return val.equalsIgnoreCase("1") || val.equalsIgnoreCase("true"); 
    }
    
    public static String MapToString(Map<String, String> map) {
        
        String result = "{";
        
        boolean first = true;
        
        for (String key : map.keySet()) {
            if(!first) {
                result += ", ";
            }
            result += "'" + key + "' : '" + map.get(key) + "'";
            first = false;
        }
        
        result += "}";
        
        return result;
    }
    
    public List<String> getUserStack()
    {
        return m_userStack;
    }
    
    public void noUserRevert() {
        m_allowUserRevert = false;
    }
    
    public boolean allowUserRevert() {
        return m_allowUserRevert;
    }
    
    public String defaultSchema() {
        return m_schema;
    }
    
    public void setSchema(String s) {
        m_schema = s;
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException {
        super.setProperty(key, value);
        // The current schema (CURRENT_SCHEMA), as Connection.setSchema sets it, is the one queries use.
        if (ConnPropertyKey.CURRENT_SCHEMA == key)
            setSchema(value.getString());
    }
    
    public boolean supportsPrepareMode() {
        return PREPARE_MODE_VERSION.compareTo(gpudbVersion())<1;
    }
    
    public boolean supportsDefaultSchema() {
        return DEFAULT_SCHEMA_VERSION.compareTo(gpudbVersion())<1;
        
    }
    
}
