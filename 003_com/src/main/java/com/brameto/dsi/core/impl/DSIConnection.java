/*
 * Supplies the shared parts of a data source connection for concrete connections to extend: the
 * property table filled with defaults, the setting checks used while connecting, the client info
 * properties, the locale and the listeners. Subclasses register client info properties through the
 * protected setClientInfoProperty, which sets each value to its default. reset() restores those
 * defaults and then calls doReset() for the subclass's own state. Transactions do nothing by
 * default, and rollback posts a warning through the registered listener. The client info and
 * locale accessors are synchronized, while the property table and the listeners are not.
 */
package com.brameto.dsi.core.impl;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.dsi.core.interfaces.ITransactionStateListener;
import com.brameto.dsi.core.utilities.AttributeDataMap;
import com.brameto.dsi.core.utilities.ClientInfoData;
import com.brameto.dsi.core.utilities.ConnPropertyKey;
import com.brameto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.ConnectionSetting;
import com.brameto.dsi.core.utilities.ConnectionSettingInfo;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.DSIMessageSource;
import com.brameto.support.IMessageSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.Warning;
import com.brameto.support.WarningCode;
import com.brameto.support.exceptions.ClientInfoException;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.support.exceptions.FailedPropertiesReason;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the DSI connection: the connection property table, the connection setting checks, the
 * client info properties and the locale. A concrete connection (KiConnection) connects, creates
 * its statements and sets its properties.
 */
public abstract class DSIConnection implements IConnection
{
    /** The listener used until the JDBC layer registers one. */
    private static final ITransactionStateListener NO_TRANSACTION_LISTENER = new ITransactionStateListener()
    {
        @Override
        public void notifyBeginTransaction()
        {
        }

        @Override
        public void notifyCommit()
        {
        }

        @Override
        public void notifyRollback()
        {
        }
    };

    /** The connection properties, by id. */
    protected AttributeDataMap m_connectionProperties = new AttributeDataMap();

    /** The connection settings this connection accepts, by setting id. */
    protected Map<Long, ConnectionSettingInfo> m_connectionSettingInfo =
        new HashMap<Long, ConnectionSettingInfo>();

    /** Told of the transactions the data source begins or ends on its own; never null. */
    protected ITransactionStateListener m_transactionListener = NO_TRANSACTION_LISTENER;

    /** The environment that created this connection. */
    private final IEnvironment m_environment;

    /** The client info properties, by name, in registration order. */
    private final Map<String, ClientInfoData> m_clientInfoProperties =
        new LinkedHashMap<String, ClientInfoData>();

    /** The client info values, by name. */
    private final Map<String, String> m_clientInfoValues = new HashMap<String, String>();

    /** The locale of the messages. */
    private Locale m_locale = Locale.getDefault();

    /** The warning listener of the JDBC connection, or null. */
    private IWarningListener m_warningListener = null;

    /**
     * @param environment The environment that creates this connection.
     * @throws ErrorException If the connection cannot be set up.
     */
    protected DSIConnection(IEnvironment environment) throws ErrorException
    {
        // A null environment is rejected here because getMessageSource dereferences it on every
        // message lookup.
        if (null == environment)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_NULL_ARG.name(), "environment", ExceptionType.DEFAULT);
        }
        m_environment = environment;

        // Defaults the JDBC layer reads: no updatable result sets, an empty current schema, no
        // catalogs, schemas or stored procedures, not read-only, the driver's default login timeout.
        try
        {
            // The defaults are written through the same typed setter the property table uses, each
            // with the type the JDBC layer expects for that key.
            m_connectionProperties.setProperty(ConnPropertyKey.LOGIN_TIMEOUT, Variant.TYPE_UINT32, 0L);
            m_connectionProperties.setProperty(ConnPropertyKey.CATALOG_SUPPORT, Variant.TYPE_WSTRING, "N");
            m_connectionProperties.setProperty(ConnPropertyKey.SCHEMA_SUPPORT, Variant.TYPE_WSTRING, "N");
            m_connectionProperties.setProperty(ConnPropertyKey.STORED_PROCEDURE_SUPPORT, Variant.TYPE_WSTRING, "N");
            m_connectionProperties.setProperty(ConnPropertyKey.READ_ONLY, Variant.TYPE_WSTRING, "N");
            m_connectionProperties.setProperty(
                ConnPropertyKey.RESULT_SET_UPDATE_SUPPORT, Variant.TYPE_UINT32, 0L);
            m_connectionProperties.setProperty(ConnPropertyKey.CURRENT_SCHEMA, Variant.TYPE_WSTRING, "");
        }
        catch (Exception e)
        {
            // The values fit their types.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IEnvironment getParentEnvironment()
    {
        return m_environment;
    }

    /**
     * {@inheritDoc}
     * By default the data source has no transactions: each statement takes effect when it runs,
     * so there is nothing to begin.
     */
    @Override
    public void beginTransaction() throws ErrorException
    {
    }

    /**
     * {@inheritDoc}
     * By default the data source has no transactions: the statements already took effect.
     */
    @Override
    public void commit() throws ErrorException
    {
    }

    /**
     * {@inheritDoc}
     * By default the data source has no transactions: the statements already took effect and
     * cannot be undone, which is reported as a warning.
     */
    @Override
    public void rollback() throws ErrorException
    {
        // Without a registered listener, rollback does nothing; with one, it posts a general
        // warning whose message is loaded in the connection's locale.
        IWarningListener listener = getWarningListener();
        if (null != listener)
        {
            String message = getMessageSource().loadMessage(
                getLocale(), DSIMessageSource.DSI_COMPONENT_ID, DSIMessageKey.NOT_IMPLEMENTED.name(), "rollback");
            listener.postWarning(new Warning(WarningCode.GENERAL_WARNING, message));
        }
    }

    /**
     * {@inheritDoc}
     * Arrays are not supported by default.
     */
    @Override
    public IArray createArrayOf(String typeName, Object[] elements) throws ErrorException
    {
        // Thrown with the FEATURE_NOT_IMPLEMENTED type, so callers can tell it apart from a
        // failure.
        throw notImplemented("createArrayOf");
    }

    /**
     * {@inheritDoc}
     * By default the SQL is already native.
     */
    @Override
    public String toNativeSQL(String sql) throws ErrorException
    {
        return sql;
    }

    /**
     * {@inheritDoc}
     * By default a connection stays usable until it is closed by its owner.
     */
    @Override
    public boolean isAlive()
    {
        return true;
    }

    @Override
    public void reset() throws ErrorException
    {
        // Client info values go back to each property's default before the subclass resets its own
        // state; registered properties stay registered.
        for (ClientInfoData data : m_clientInfoProperties.values())
        {
            m_clientInfoValues.put(data.getName(), data.getDefaultValue());
        }
        doReset();
    }

    /**
     * Restores the default properties of the concrete connection (called by reset()).
     *
     * @throws ErrorException If the reset fails.
     */
    protected abstract void doReset() throws ErrorException;

    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        // Reads go through DSIDriver's checked accessor rather than straight to the table.
        return DSIDriver.getCheckedProperty(m_connectionProperties, key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        DSIDriver.setCheckedProperty(m_connectionProperties, key, value);
    }

    /**
     * {@inheritDoc}
     * By default there are no custom properties.
     */
    @Override
    public boolean isCustomProperty(int key)
    {
        return false;
    }

    @Override
    public Variant getCustomProperty(int key) throws ErrorException
    {
        throw DSIDriver.s_DSIMessages.createGeneralException(
            DSIMessageKey.INVALID_PROPKEY.name(), String.valueOf(key), ExceptionType.DEFAULT);
    }

    @Override
    public int getCustomPropertyType(int key) throws ErrorException
    {
        // With the methods shown here this always throws, since getCustomProperty throws for every
        // key; a subclass that overrides getCustomProperty gets the type from the returned value.
        return getCustomProperty(key).getType();
    }

    @Override
    public void setCustomProperty(int key, Variant value) throws ErrorException
    {
        throw DSIDriver.s_DSIMessages.createGeneralException(
            DSIMessageKey.INVALID_PROPKEY.name(), String.valueOf(key), ExceptionType.DEFAULT);
    }

    /**
     * @return The connection settings this connection accepts, by setting id (read-only).
     */
    public Map<Long, ConnectionSettingInfo> getConnectionSettingInfo()
    {
        // A read-only view of the live map, so later changes the subclass makes to the map show
        // through it.
        return Collections.unmodifiableMap(m_connectionSettingInfo);
    }

    @Override
    public synchronized Map<String, ClientInfoData> getClientInfoProperties()
    {
        // A copy is taken under the lock and then wrapped, so the caller gets a snapshot in
        // registration order that later registrations do not change.
        return Collections.unmodifiableMap(new LinkedHashMap<String, ClientInfoData>(m_clientInfoProperties));
    }

    @Override
    public synchronized String getClientInfoProperty(String name)
    {
        // Returns null both for an unknown name and for a known property whose value is null.
        return m_clientInfoValues.get(name);
    }

    /**
     * {@inheritDoc}
     * Only the registered properties are accepted, with values up to their maximum length.
     */
    @Override
    public synchronized void setClientInfoProperty(String name, String value) throws ClientInfoException
    {
        // A null name is treated as an unknown property rather than looked up in the map.
        ClientInfoData data = (null == name) ? null : m_clientInfoProperties.get(name);
        if (null == data)
        {
            throw clientInfoError(name, FailedPropertiesReason.REASON_UNKNOWN_PROPERTY,
                DSIMessageKey.INVALID_PROPKEY);
        }
        // A value longer than a positive maximum length is rejected, not truncated; a maximum of 0
        // or less means no limit, and a null value is always accepted. For example, a maximum of 8
        // rejects a 9-character value and accepts an 8-character one.
        if ((null != value) && (0 < data.getMaxLength()) && (value.length() > data.getMaxLength()))
        {
            throw clientInfoError(name, FailedPropertiesReason.REASON_VALUE_TRUNCATED,
                DSIMessageKey.PROP_VALTYPE_MISMATCH);
        }
        // The value changes only after both checks pass, so a rejected call leaves the old value
        // in place.
        m_clientInfoValues.put(name, value);
    }

    /**
     * Registers a client info property, with its default value as value.
     *
     * @param data The property.
     * @throws ErrorException If the property is null.
     */
    protected synchronized void setClientInfoProperty(ClientInfoData data) throws ErrorException
    {
        if (null == data)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_NULL_ARG.name(), "data", ExceptionType.DEFAULT);
        }
        // Registering the same name twice replaces the property and resets its value to the new
        // default, while the name keeps its first place in the registration order.
        m_clientInfoProperties.put(data.getName(), data);
        m_clientInfoValues.put(data.getName(), data.getDefaultValue());
    }

    @Override
    public synchronized Locale getLocale()
    {
        return m_locale;
    }

    @Override
    public synchronized void setLocale(Locale locale)
    {
        // A null locale falls back to the default locale at the time of this call, so a later
        // change of the default does not affect it.
        m_locale = (null == locale) ? Locale.getDefault() : locale;
    }

    @Override
    public IMessageSource getMessageSource()
    {
        // Messages come from the driver of the parent environment, so all of that driver's
        // connections share one message source.
        return m_environment.getParentDriver().getMessageSource();
    }

    @Override
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    @Override
    public void registerWarningListener(IWarningListener listener)
    {
        // Replaces any earlier listener; registering null stops rollback from posting warnings,
        // because rollback checks for null.
        m_warningListener = listener;
    }

    @Override
    public void registerTransactionStateListener(ITransactionStateListener listener)
    {
        // Null restores the no-op listener, so m_transactionListener is never null and subclasses
        // can call it without a check.
        m_transactionListener = (null == listener) ? NO_TRANSACTION_LISTENER : listener;
    }

    /**
     * Returns an optional setting from the request.
     *
     * @param key The setting key.
     * @param requestMap The connection settings.
     * @return The value, or null if the setting was not given.
     */
    protected Variant getOptionalSetting(String key, ConnSettingRequestMap requestMap)
    {
        // There is no check here: a missing setting just returns null.
        return requestMap.getProperty(key);
    }

    /**
     * Reports an optional setting that the request does not give.
     *
     * @param key The setting key.
     * @param requestMap The connection settings.
     * @param responseMap The settings reported back.
     */
    protected void verifyOptionalSetting(
        String key,
        ConnSettingRequestMap requestMap,
        ConnSettingResponseMap responseMap)
    {
        verifySetting(key, requestMap, responseMap, ConnectionSetting.OPTIONAL);
    }

    /**
     * Reports a required setting that the request does not give (the connection cannot be made
     * until it is given).
     *
     * @param key The setting key.
     * @param requestMap The connection settings.
     * @param responseMap The settings reported back.
     */
    protected void verifyRequiredSetting(
        String key,
        ConnSettingRequestMap requestMap,
        ConnSettingResponseMap responseMap)
    {
        verifySetting(key, requestMap, responseMap, ConnectionSetting.REQUIRED);
    }

    private static void verifySetting(
        String key,
        ConnSettingRequestMap requestMap,
        ConnSettingResponseMap responseMap,
        short status)
    {
        // Only a missing setting is reported back; a setting that was given adds nothing to the
        // response, so these checks leave the response empty when every setting was supplied.
        if (null == requestMap.getProperty(key))
        {
            // The key also serves as the label reported for the setting.
            ConnectionSetting setting = new ConnectionSetting(status);
            setting.setLabel(key);
            responseMap.setProperty(key, setting);
        }
    }

    private static ErrorException notImplemented(String function)
    {
        return DSIDriver.s_DSIMessages.createGeneralException(
            DSIMessageKey.NOT_IMPLEMENTED.name(), function, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    private static ClientInfoException clientInfoError(
        String name,
        FailedPropertiesReason reason,
        DSIMessageKey key)
    {
        Map<String, FailedPropertiesReason> failed = new HashMap<String, FailedPropertiesReason>();
        // String.valueOf turns a null name into "null", so both the failed-properties map and the
        // message parameter always have a value.
        failed.put(String.valueOf(name), reason);
        return new ClientInfoException(
            DSIMessageSource.DSI_COMPONENT_ID, key.name(), new String[] { String.valueOf(name) }, failed);
    }
}
