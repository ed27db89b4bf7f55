/*
 * Implements java.sql.Driver on top of the DSI driver in DSIDriverSingleton. A concrete driver
 * calls initialize from its static initializer: it installs the exception converter, creates the
 * DSI driver, applies any configured message component name, and registers with the DriverManager,
 * in that order. For each URL, getSubName checks the "jdbc:" prefix and asks acceptsSubProtocol
 * about the sub-protocol. parseURL merges the caller's properties with the subclass's parse of the
 * sub-name, and the static connect turns the settings into a DSI environment and connection,
 * wrapped by the object factory. AbstractDataSource reuses the package-private static helpers, so
 * changes to them affect both entry points.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.impl.DSILogger;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IDriver;
import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.ConnectionSetting;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.core.utilities.Variants;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.support.DSIMessageSource;
import com.brameto.support.IMessageSource;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.JDBCExceptionConverter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

/**
 * Base of the JDBC drivers: a {@link java.sql.Driver} over the DSI driver held by
 * {@link DSIDriverSingleton}. A URL of the form {@code jdbc:<subprotocol>:<subname>} is accepted
 * when the sub-protocol is the driver's; the sub-name is parsed into connection settings by the
 * subclass, and the DSI connection made with them is wrapped by the driver's object factory.
 */
public abstract class AbstractDriver implements Driver
{
    /**
     * Prefix of every JDBC URL.
     */
    protected static final String URL_PREFIX = "jdbc:";

    /**
     * DSI driver property holding the driver version ("major.minor[...]").
     */
    private static final int DRIVER_VERSION_PROPERTY = 5;

    /**
     * Whether a driver has been registered with the DriverManager.
     */
    protected static boolean s_isInitialized = false;

    /**
     * Component name the JDBC layer's error messages are reported under.
     */
    private static String s_errorMessageComponentName = null;

    /**
     * The object factory, created on first use.
     */
    private IJDBCObjectFactory m_objectFactory = null;

    /**
     * Constructor.
     */
    protected AbstractDriver()
    {
    }

    /**
     * Creates the DSI driver (once per class loader) and registers the JDBC driver with the
     * DriverManager. Called from the static initializer of each concrete driver.
     *
     * @param driver
     *            The JDBC driver to register.
     * @param dsiDriverClassName
     *            The class name of the DSI driver to create (public no-argument constructor).
     * @throws SQLException
     *             If the DSI driver cannot be created or the driver cannot be registered.
     */
    public static void initialize(AbstractDriver driver, String dsiDriverClassName) throws SQLException
    {
        // The converter goes in first so that it is in place for any JDBC object made after
        // registration; an already installed converter is kept.
        installExceptionConverter();
        try
        {
            // A failure here is wrapped with the REGISTER_DRIVER SQLSTATE, and the driver is then
            // never registered with the DriverManager.
            DSIDriverSingleton.initialize(dsiDriverClassName);
        }
        catch (ErrorException e)
        {
            throw new SQLException(
                "Cannot create the DSI driver " + dsiDriverClassName + ": " + e.getMessage(),
                JDBCMessageKey.REGISTER_DRIVER.getSQLState(),
                e);
        }
        // The component name can be applied only now, because it needs the DSI driver's message
        // source.
        applyErrorMessageComponentName();
        // Registration comes last, so the DriverManager sees the driver only once the DSI driver
        // exists.
        driver.initializeDriver();
    }

    /**
     * Registers the SDK's exception converter, which every JDBC object uses to report errors,
     * unless one is registered already.
     */
    static synchronized void installExceptionConverter()
    {
        // The check and the set happen under the class lock, so drivers initializing at the same
        // time install a single converter.
        if (null == ExceptionConverter.getInstance())
        {
            ExceptionConverter.setInstance(new JDBCExceptionConverter());
        }
    }

    /**
     * Sets the component name the JDBC layer's error messages are reported under.
     *
     * @param componentName
     *            The component name.
     */
    public static void setErrorMessageComponentName(String componentName)
    {
        // Calling this before initialize only stores the name, and initialize applies it once the
        // DSI driver exists; calling it afterwards applies it immediately.
        s_errorMessageComponentName = componentName;
        applyErrorMessageComponentName();
    }

    /**
     * Registers the JDBC message bundle under the chosen component name, once a DSI driver exists.
     */
    static void applyErrorMessageComponentName()
    {
        IDriver dsiDriver = DSIDriverSingleton.getInstance();
        // Without a name or a DSI driver this does nothing, so calling it repeatedly is harmless.
        if ((null != s_errorMessageComponentName) && (null != dsiDriver))
        {
            IMessageSource messageSource = dsiDriver.getMessageSource();
            if (null != messageSource)
            {
                messageSource.registerMessages(
                    DSIMessageSource.JDBC_BUNDLE,
                    DSIMessageSource.JDBC_COMPONENT_ID,
                    s_errorMessageComponentName);
            }
        }
    }

    /**
     * Registers this driver with the DriverManager.
     *
     * @throws SQLException
     *             If the registration fails.
     */
    public void initializeDriver() throws SQLException
    {
        DriverManager.registerDriver(this);
        // The flag is static, so it is shared by every driver subclass in the class loader, and it
        // is set only after registerDriver has returned without throwing.
        s_isInitialized = true;
    }

    /**
     * @return The JDBC sub-protocol of this driver, e.g. the {@code xyz} of {@code jdbc:xyz:}.
     */
    protected abstract String getSubProtocol();

    /**
     * Parses the sub-name of a URL (what follows {@code jdbc:<subprotocol>:}) into connection
     * settings.
     *
     * @param subname
     *            The sub-name.
     * @param properties
     *            Receives the settings.
     * @return True if the sub-name is valid.
     */
    protected abstract boolean parseSubName(String subname, Properties properties);

    /**
     * @param subProtocol
     *            A sub-protocol of a URL.
     * @return Whether this driver serves the sub-protocol; by default only its own.
     */
    protected boolean acceptsSubProtocol(String subProtocol)
    {
        // Matching ignores case, so "jdbc:XYZ:..." is accepted by a driver whose sub-protocol is
        // "xyz".
        String own = getSubProtocol();
        return (null != own) && own.equalsIgnoreCase(subProtocol);
    }

    /**
     * Creates the classic object factory. Drivers built on the classic classes override it.
     *
     * @return The object factory, or null if the driver overrides createIJDBCObjectFactory().
     */
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        return null;
    }

    /**
     * Creates the object factory that makes the JDBC objects of this driver; by default the
     * classic one.
     *
     * @return The object factory.
     */
    protected IJDBCObjectFactory createIJDBCObjectFactory()
    {
        return createJDBCObjectFactory();
    }

    /**
     * @return The object factory of this driver.
     * @throws SQLException
     *             If the driver makes no object factory.
     */
    protected synchronized IJDBCObjectFactory getObjectFactory() throws SQLException
    {
        // The factory is created lazily under the instance lock; a null result is not stored, so
        // each call retries and throws.
        if (null == m_objectFactory)
        {
            m_objectFactory = createIJDBCObjectFactory();
            if (null == m_objectFactory)
            {
                throw new SQLException(
                    "Cannot initialize the object factory.",
                    JDBCMessageKey.INITIALIZE_FACTORY.getSQLState());
            }
        }
        return m_objectFactory;
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException
    {
        // Only the prefix and sub-protocol are checked; a URL whose sub-name parseSubName would
        // reject still counts as accepted, and fails later in connect.
        return null != getSubName(url);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        // A null URL is an error, whereas a URL for another driver returns null below, as the
        // DriverManager expects.
        if (null == url)
        {
            throw new SQLException("The connection URL is null.", JDBCMessageKey.INVALID_URL.getSQLState());
        }

        String subname = getSubName(url);
        if (null == subname)
        {
            // Not a URL of this driver: let the DriverManager try the next one.
            return null;
        }

        // The merged settings come from the caller's info first, with the URL's own values written
        // over them.
        Properties properties = parseURL(url, subname, info);
        return connect(url, properties, getObjectFactory());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        String subname = getSubName(url);
        if (null == subname)
        {
            // For a URL of another driver there are no settings to describe, so an empty array is
            // returned.
            return new DriverPropertyInfo[0];
        }

        Properties properties = parseURL(url, subname, info);
        return getPropertyInfo(properties);
    }

    @Override
    public int getMajorVersion()
    {
        // Example: a DSI version of "3.2.1" gives major 3 and minor 2.
        return getVersionPart(0);
    }

    @Override
    public int getMinorVersion()
    {
        return getVersionPart(1);
    }

    /**
     * The driver does not claim JDBC compliance: it has not passed the JDBC compliance tests and
     * supports only forward-only result sets.
     */
    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    /**
     * Returns the sub-name of a URL of this driver.
     *
     * @param url
     *            The URL.
     * @return The sub-name, or null if the URL is not one of this driver.
     */
    private String getSubName(String url)
    {
        return getSubName(url, this::acceptsSubProtocol);
    }

    /**
     * Returns the sub-name of a URL whose sub-protocol is accepted (shared with the data sources).
     *
     * @param url
     *            The URL.
     * @param acceptsSubProtocol
     *            Tells whether a sub-protocol is accepted.
     * @return The part after "jdbc:&lt;sub-protocol&gt;:", or null if the URL is not one of those.
     */
    static String getSubName(String url, Predicate<String> acceptsSubProtocol)
    {
        // The "jdbc:" prefix is matched without regard to case, and a null URL is treated like a
        // foreign one.
        if ((null == url) || !url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length()))
        {
            return null;
        }

        // Only the first colon after the prefix ends the sub-protocol; for example,
        // "jdbc:xyz:host:1234" gives sub-protocol "xyz" and sub-name "host:1234", while "jdbc:xyz"
        // has no colon and gives null.
        int end = url.indexOf(':', URL_PREFIX.length());
        if (end < 0)
        {
            return null;
        }

        String subProtocol = url.substring(URL_PREFIX.length(), end);
        if (!acceptsSubProtocol.test(subProtocol))
        {
            return null;
        }
        return url.substring(end + 1);
    }

    /**
     * Builds the connection settings from the properties given and the URL's sub-name.
     *
     * @param url
     *            The URL.
     * @param subname
     *            Its sub-name.
     * @param info
     *            The properties given, may be null.
     * @return The settings.
     * @throws SQLException
     *             If the sub-name is not valid.
     */
    private Properties parseURL(String url, String subname, Properties info) throws SQLException
    {
        // Settings are written into a copy, so the caller's Properties object is never changed.
        Properties properties = copyProperties(info);
        if (!parseSubName(subname, properties))
        {
            throw new SQLException("Invalid connection URL: " + url, JDBCMessageKey.INVALID_URL.getSQLState());
        }
        return properties;
    }

    /**
     * Copies properties (defaults included) and adds the DSI user and password keys (UID, PWD)
     * for the JDBC standard ones (user, password).
     *
     * @param info
     *            The properties, may be null.
     * @return The copy.
     */
    static Properties copyProperties(Properties info)
    {
        Properties properties = new Properties();
        if (null != info)
        {
            // stringPropertyNames also walks the defaults chain, so default values become ordinary
            // entries of the copy; the entrySet loop then adds the object's own entries, including
            // any with non-String keys or values.
            for (String name : info.stringPropertyNames())
            {
                properties.put(name, info.getProperty(name));
            }
            for (Map.Entry<Object, Object> entry : info.entrySet())
            {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
        // The standard JDBC names are copied to the DSI names only when those are absent:
        // {user=bob} gives UID=bob, while {user=bob, UID=ann} keeps UID=ann.
        copyIfAbsent(properties, "user", "UID");
        copyIfAbsent(properties, "password", "PWD");
        return properties;
    }

    /**
     * Copies a property to another name if that name has no value.
     */
    private static void copyIfAbsent(Properties properties, String from, String to)
    {
        Object value = properties.get(from);
        if ((null != value) && (null == properties.get(to)))
        {
            properties.put(to, value);
        }
    }

    /**
     * Makes a connection with the given settings: creates a DSI environment and connection,
     * checks that every required setting is given, connects, and wraps the DSI connection.
     *
     * @param url
     *            The URL (kept by the connection).
     * @param properties
     *            The connection settings.
     * @param objectFactory
     *            The factory that wraps the DSI connection.
     * @return The connection.
     * @throws SQLException
     *             If a required setting is missing or the connection fails.
     */
    static Connection connect(String url, Properties properties, IJDBCObjectFactory objectFactory)
        throws SQLException
    {
        // This fails early with the REGISTER_DRIVER SQLSTATE if no DSI driver was created.
        IDriver dsiDriver = getDSIDriver();
        IEnvironment environment = null;
        IConnection connection = null;
        try
        {
            // The LogLevel and LogPath settings apply before the connection logs anything.
            ConnSettingRequestMap settings = toRequestMap(properties);
            DSILogger.configure(settings);
            environment = dsiDriver.createEnvironment();
            connection = environment.createConnection();
            // Warnings posted while connecting need a listener; the JDBC connection registers its own.
            connection.registerWarningListener(new SWarningListener(dsiDriver.getMessageSource(), null));

            // The response lists the required settings that are still missing; a null response is
            // treated as nothing missing.
            ConnSettingResponseMap response = connection.updateConnectionSettings(settings);
            List<String> missing = (null == response) ? new ArrayList<String>() : response.getRequiredKeys();
            if (!missing.isEmpty())
            {
                // For example, missing UID and PWD give "[UID, PWD]" as the message parameter, and
                // the DSI connection is closed by the SQLException catch below.
                throw new SQLException(
                    loadMessage(
                        dsiDriver,
                        JDBCMessageKey.REQUIRED_KEYS_MSG,
                        "Required connection properties are missing: {0}",
                        missing.toString()),
                    JDBCMessageKey.REQUIRED_KEYS_MSG.getSQLState());
            }

            // The same request map that was checked is used to connect, so the check and the
            // connection see identical settings.
            connection.connect(settings);
            SConnection result = objectFactory.newConnection(connection, url);
            // A factory that returns null is reported like a missing factory; the catch below
            // closes the already connected DSI objects.
            if (null == result)
            {
                throw new SQLException(
                    "Cannot initialize the object factory.",
                    JDBCMessageKey.INITIALIZE_FACTORY.getSQLState());
            }
            // On success, the returned connection owns the DSI connection and environment, and
            // nothing here closes them.
            return result;
        }
        catch (ErrorException e)
        {
            // Every failure path closes the connection and then the environment before throwing,
            // so a failed attempt leaves no DSI objects open.
            close(connection, environment);
            throw toSQLException(dsiDriver, e);
        }
        catch (SQLException | RuntimeException e)
        {
            // SQLExceptions raised above and runtime errors are rethrown unchanged after the
            // cleanup.
            close(connection, environment);
            throw e;
        }
    }

    /**
     * Describes the settings a connection takes, as the DSI connection reports them for the
     * settings given.
     *
     * @param properties
     *            The settings known so far.
     * @return One entry per further setting, required ones marked.
     * @throws SQLException
     *             If the DSI connection cannot be created.
     */
    static DriverPropertyInfo[] getPropertyInfo(Properties properties) throws SQLException
    {
        IDriver dsiDriver = getDSIDriver();
        IEnvironment environment = null;
        IConnection connection = null;
        try
        {
            // A throwaway environment and connection are created only to ask for the settings;
            // they are never connected and are always closed in the finally block.
            environment = dsiDriver.createEnvironment();
            connection = environment.createConnection();
            ConnSettingResponseMap response = connection.updateConnectionSettings(toRequestMap(properties));

            List<DriverPropertyInfo> result = new ArrayList<DriverPropertyInfo>();
            if (null != response)
            {
                Iterator<String> keys = response.getKeysIterator();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    ConnectionSetting setting = response.getProperty(key);
                    // The current value comes from the given properties, so a setting the caller
                    // has not supplied is reported with a null value.
                    Object value = properties.get(key);
                    DriverPropertyInfo info =
                        new DriverPropertyInfo(key, (null == value) ? null : value.toString());
                    if (null != setting)
                    {
                        info.required = setting.isRequired();
                        info.description = setting.getLabel();
                        List<Variant> values = setting.getValues();
                        // Choices are filled only when the setting lists allowed values; otherwise
                        // they stay null, as DriverPropertyInfo initializes them.
                        if (!values.isEmpty())
                        {
                            info.choices = new String[values.size()];
                            for (int i = 0; i < values.size(); ++i)
                            {
                                info.choices[i] = values.get(i).getString();
                            }
                        }
                    }
                    result.add(info);
                }
            }
            return result.toArray(new DriverPropertyInfo[result.size()]);
        }
        catch (ErrorException e)
        {
            throw toSQLException(dsiDriver, e);
        }
        finally
        {
            close(connection, environment);
        }
    }

    /**
     * @return The DSI driver.
     * @throws SQLException
     *             If no DSI driver has been created.
     */
    static IDriver getDSIDriver() throws SQLException
    {
        IDriver dsiDriver = DSIDriverSingleton.getInstance();
        if (null == dsiDriver)
        {
            throw new SQLException(
                "The driver has not been initialized.",
                JDBCMessageKey.REGISTER_DRIVER.getSQLState());
        }
        return dsiDriver;
    }

    /**
     * Converts connection settings to a DSI request map (values as strings).
     */
    private static ConnSettingRequestMap toRequestMap(Properties properties)
    {
        ConnSettingRequestMap settings = new ConnSettingRequestMap();
        for (Map.Entry<Object, Object> entry : properties.entrySet())
        {
            if ((null != entry.getKey()) && (null != entry.getValue()))
            {
                settings.setProperty(
                    entry.getKey().toString(),
                    Variants.makeWString(entry.getValue().toString()));
            }
        }
        return settings;
    }

    /**
     * Closes a DSI connection and environment that will not be handed out.
     */
    private static void close(IConnection connection, IEnvironment environment)
    {
        // The connection is closed before the environment it was created from.
        if (null != connection)
        {
            connection.close();
        }
        if (null != environment)
        {
            environment.close();
        }
    }

    /**
     * Converts a DSI error raised while connecting, with its message in the default locale.
     */
    private static SQLException toSQLException(IDriver dsiDriver, ErrorException e)
    {
        IMessageSource messageSource = dsiDriver.getMessageSource();
        // A message that is already formatted is kept; otherwise it is loaded in the default
        // locale, and the SQLSTATE, native code and cause carry over to the SQLException.
        if ((null != messageSource) && !e.hasPreformattedMessage())
        {
            e.loadMessage(messageSource, Locale.getDefault());
        }
        return new SQLException(e.getMessage(), e.getSqlState(), e.getNativeErrorCode(), e);
    }

    /**
     * Loads a JDBC message from the DSI driver's message source.
     */
    private static String loadMessage(IDriver dsiDriver, JDBCMessageKey key, String fallback, Object... params)
    {
        IMessageSource messageSource = dsiDriver.getMessageSource();
        if (null != messageSource)
        {
            return messageSource.loadMessage(
                Locale.getDefault(), DSIMessageSource.JDBC_COMPONENT_ID, key.name(), params);
        }
        // Without a message source, the fallback pattern is filled in directly; for example, "{0}"
        // with "[UID]" gives "Required connection properties are missing: [UID]".
        return java.text.MessageFormat.format(fallback, params);
    }

    /**
     * Reads one dot-separated part of the DSI driver version.
     *
     * @param index
     *            0 for the major version, 1 for the minor one.
     * @return The part, or 0 if it is not a number.
     */
    private static int getVersionPart(int index)
    {
        // Before a DSI driver exists, both version parts are reported as 0.
        IDriver dsiDriver = DSIDriverSingleton.getInstance();
        if (null == dsiDriver)
        {
            return 0;
        }
        try
        {
            // Example: "10.4" splits into ["10", "4"], so index 1 gives 4, and a version with only
            // "10" gives a minor version of 0.
            String[] parts = dsiDriver.getProperty(DRIVER_VERSION_PROPERTY).getString().trim().split("\\.");
            // A non-numeric part throws NumberFormatException, which the catch below turns into 0.
            return (index < parts.length) ? Integer.parseInt(parts[index].trim()) : 0;
        }
        catch (ErrorException | RuntimeException e)
        {
            // No version or not a numeric one, e.g. "unknown".
            return 0;
        }
    }
}
