package com.brameto.dsi.core.interfaces;

import com.brameto.dsi.core.utilities.ClientInfoData;
import com.brameto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.support.ILogger;
import com.brameto.support.IMessageSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ClientInfoException;
import com.brameto.support.exceptions.ErrorException;

import java.util.Locale;
import java.util.Map;

/**
 * A DSI connection: connection settings, properties (by numeric id), transactions, client info
 * and the statements of one session.
 */
public interface IConnection
{
    /**
     * Begins a transaction (auto-commit is off until commit or rollback).
     *
     * @throws ErrorException If the data source fails.
     */
    void beginTransaction() throws ErrorException;

    /**
     * Commits the current transaction.
     *
     * @throws ErrorException If the data source fails.
     */
    void commit() throws ErrorException;

    /**
     * Rolls back the current transaction.
     *
     * @throws ErrorException If the data source fails.
     */
    void rollback() throws ErrorException;

    /**
     * Releases the connection.
     */
    void close();

    /**
     * Connects with the given settings (after updateConnectionSettings reported none missing).
     *
     * @param requestMap The connection settings, by key.
     * @throws ErrorException If the connection fails.
     */
    void connect(ConnSettingRequestMap requestMap) throws ErrorException;

    /**
     * Checks the settings and reports the required ones that are missing and the optional ones.
     *
     * @param requestMap The connection settings, by key.
     * @return The settings that are missing or optional.
     * @throws ErrorException If a setting is invalid.
     */
    ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap)
        throws ErrorException;

    /**
     * Disconnects from the data source.
     */
    void disconnect();

    /**
     * Resets the connection to its default properties.
     *
     * @throws ErrorException If the reset fails.
     */
    void reset() throws ErrorException;

    /**
     * @return Whether the connection to the data source is still usable.
     */
    boolean isAlive();

    /**
     * Creates a new statement on this connection.
     *
     * @return The statement.
     * @throws ErrorException If the statement cannot be created.
     */
    IStatement createStatement() throws ErrorException;

    /**
     * Creates a DSI array of the given element type.
     *
     * @param typeName The SQL type name of the elements.
     * @param elements The elements.
     * @return The array.
     * @throws ErrorException If arrays of this type are not supported.
     */
    IArray createArrayOf(String typeName, Object[] elements) throws ErrorException;

    /**
     * Translates the given SQL to the native SQL of the data source.
     *
     * @param sql The SQL.
     * @return The native SQL.
     * @throws ErrorException If the translation fails.
     */
    String toNativeSQL(String sql) throws ErrorException;

    /**
     * @return The connection log.
     */
    ILogger getConnectionLog();

    /**
     * @return The parent environment.
     */
    IEnvironment getParentEnvironment();

    /**
     * Gets a connection property.
     *
     * @param key The property id.
     * @return The value.
     * @throws ErrorException If the property is unknown.
     */
    Variant getProperty(int key) throws ErrorException;

    /**
     * Sets a connection property.
     *
     * @param key The property id.
     * @param value The value.
     * @throws ErrorException If the value is not accepted.
     */
    void setProperty(int key, Variant value) throws ErrorException;

    /**
     * @param key The property id.
     * @return Whether the id is a custom (data-source specific) property.
     */
    boolean isCustomProperty(int key);

    /**
     * Gets a custom property.
     *
     * @param key The property id.
     * @return The value.
     * @throws ErrorException If the property is unknown.
     */
    Variant getCustomProperty(int key) throws ErrorException;

    /**
     * Gets the Variant type of a custom property.
     *
     * @param key The property id.
     * @return The Variant type code.
     * @throws ErrorException If the property is unknown.
     */
    int getCustomPropertyType(int key) throws ErrorException;

    /**
     * Sets a custom property.
     *
     * @param key The property id.
     * @param value The value.
     * @throws ErrorException If the value is not accepted.
     */
    void setCustomProperty(int key, Variant value) throws ErrorException;

    /**
     * @return The client info properties, by name.
     */
    Map<String, ClientInfoData> getClientInfoProperties();

    /**
     * Gets the value of one client info property.
     *
     * @param name The property name.
     * @return The value, or null if the property is unknown or unset.
     */
    String getClientInfoProperty(String name);

    /**
     * Sets the value of one client info property.
     *
     * @param name The property name.
     * @param value The value.
     * @throws ClientInfoException If the property is unknown or the value too long.
     */
    void setClientInfoProperty(String name, String value) throws ClientInfoException;

    /**
     * @return The locale of the messages of this connection.
     */
    Locale getLocale();

    /**
     * Sets the locale of the messages of this connection.
     *
     * @param locale The locale.
     */
    void setLocale(Locale locale);

    /**
     * @return The message source of the driver.
     */
    IMessageSource getMessageSource();

    /**
     * @return The warning listener registered by the JDBC layer, or null.
     */
    IWarningListener getWarningListener();

    /**
     * Registers the listener that receives the warnings of this connection.
     *
     * @param listener The listener.
     */
    void registerWarningListener(IWarningListener listener);

    /**
     * Registers the listener told of the transactions the data source begins or ends on its own.
     *
     * @param listener The listener.
     */
    void registerTransactionStateListener(ITransactionStateListener listener);
}
