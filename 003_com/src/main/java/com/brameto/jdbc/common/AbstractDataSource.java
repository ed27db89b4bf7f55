/*
 * Provides a JDBC DataSource bean backed by the DSI driver in DSIDriverSingleton, and reuses
 * AbstractDriver's static helpers to split URLs, copy settings and connect. A concrete data source
 * calls initialize once from its static initializer. The bean then receives a URL, and subclasses
 * may add settings through getProperties. Each getConnection call builds a fresh settings set,
 * lets the subclass parse the URL's sub-name into it, layers the given user and password on top,
 * and hands everything, with the lazily created object factory, to AbstractDriver.connect. Unlike
 * the driver, nothing is registered with the DriverManager here.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.support.exceptions.ErrorException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Base of the JDBC data sources: a {@link DataSource} over the DSI driver held by
 * {@link DSIDriverSingleton}. The connection URL ({@code jdbc:<subprotocol>:<subname>}) is set as
 * a bean property; its sub-name is parsed by the subclass, and the settings from the URL, from
 * {@link #getProperties()} and the user and password given to getConnection are used to connect.
 */
public abstract class AbstractDataSource implements DataSource
{
    /**
     * The connection URL.
     */
    private String m_url = null;

    /**
     * The log writer.
     */
    private PrintWriter m_logWriter = null;

    /**
     * The login timeout in seconds; 0 means the default.
     */
    private int m_loginTimeout = 0;

    /**
     * The object factory, created on first use.
     */
    private IJDBCObjectFactory m_objectFactory = null;

    /**
     * Constructor.
     */
    protected AbstractDataSource()
    {
    }

    /**
     * Creates the DSI driver (once per class loader). Called from the static initializer of each
     * concrete data source.
     *
     * @param dsiDriverClassName
     *            The class name of the DSI driver to create (public no-argument constructor).
     */
    public static void initialize(String dsiDriverClassName)
    {
        // The exception converter goes in before the DSI driver is created; if a converter is
        // already installed, it is kept.
        AbstractDriver.installExceptionConverter();
        try
        {
            // On failure no DSI driver exists, so every later connect fails in
            // AbstractDriver.getDSIDriver with the REGISTER_DRIVER SQLSTATE.
            DSIDriverSingleton.initialize(dsiDriverClassName);
            // This runs only after the DSI driver exists, because it needs that driver's message
            // source.
            AbstractDriver.applyErrorMessageComponentName();
        }
        catch (ErrorException e)
        {
            // A static initializer cannot throw a checked exception; getConnection() reports the
            // missing DSI driver.
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * @return The connection URL, or null if none has been set.
     */
    public String getUrl()
    {
        return m_url;
    }

    /**
     * Sets the connection URL.
     *
     * @param url
     *            The URL, {@code jdbc:<subprotocol>:<subname>}.
     */
    public void setUrl(String url)
    {
        // The URL is not checked here; an invalid one is reported only when a connection is
        // requested.
        m_url = url;
    }

    /**
     * @return The connection URL (same as getUrl()).
     */
    public String getURL()
    {
        return getUrl();
    }

    /**
     * Sets the connection URL (same as setUrl()).
     *
     * @param url
     *            The URL.
     */
    public void setURL(String url)
    {
        setUrl(url);
    }

    /**
     * @return The JDBC sub-protocol of this data source.
     */
    protected abstract String getSubProtocol();

    /**
     * Parses the sub-name of the URL into connection settings.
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
     *            The sub-protocol of the URL.
     * @return Whether this data source serves it; by default only its own.
     */
    protected boolean acceptsSubProtocol(String subProtocol)
    {
        String own = getSubProtocol();
        // The comparison ignores case, and a null sub-protocol from the subclass matches nothing,
        // so every URL is then rejected.
        return (null != own) && own.equalsIgnoreCase(subProtocol);
    }

    /**
     * Returns the connection settings the data source adds to those of the URL. Subclasses add
     * their own bean properties to the returned object.
     *
     * @return A new, modifiable Properties object.
     */
    protected Properties getProperties()
    {
        // A new object on every call lets connect layer the URL and login settings on top without
        // changing anything the data source keeps.
        return new Properties();
    }

    /**
     * Creates the classic object factory. Data sources built on the classic classes override it.
     *
     * @return The object factory, or null if the data source overrides createIJDBCObjectFactory().
     */
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        return null;
    }

    /**
     * Creates the object factory that makes the JDBC objects of this data source; by default the
     * classic one.
     *
     * @return The object factory.
     */
    protected IJDBCObjectFactory createIJDBCObjectFactory()
    {
        // Subclasses override either this method or createJDBCObjectFactory; if they override
        // neither, the result is null and getObjectFactory throws.
        return createJDBCObjectFactory();
    }

    /**
     * @return The object factory of this data source.
     * @throws SQLException
     *             If the data source makes no object factory.
     */
    protected synchronized IJDBCObjectFactory getObjectFactory() throws SQLException
    {
        // The factory is created once per data source under the instance lock; a null result is
        // not stored, so each later call tries again and throws again.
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
    public Connection getConnection() throws SQLException
    {
        // Null user and password leave UID and PWD to the URL and the data source settings.
        return connect(null, null);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException
    {
        return connect(username, password);
    }

    /**
     * Connects with the URL, the data source settings and the given user and password.
     */
    private Connection connect(String username, String password) throws SQLException
    {
        String url = getUrl();
        if (null == url)
        {
            // The URL is required, so a data source without one never reaches the DSI driver.
            throw new SQLException("No connection URL has been set.", JDBCMessageKey.INVALID_URL.getSQLState());
        }

        // The same sub-protocol rule as the driver applies, so a URL whose sub-protocol this
        // source does not accept gives a null sub-name and is rejected below.
        String subname = AbstractDriver.getSubName(url, this::acceptsSubProtocol);

        // The data source settings come first, the URL's own settings take precedence over them,
        // and the user and password given to getConnection over both.
        Properties properties = AbstractDriver.copyProperties(getProperties());
        // parseSubName writes into the copied settings after the data source's own values are in
        // place, which is how the URL's values take precedence.
        if ((null == subname) || !parseSubName(subname, properties))
        {
            throw new SQLException("Invalid connection URL: " + url, JDBCMessageKey.INVALID_URL.getSQLState());
        }
        if (null != username)
        {
            // The login arguments are put last, so they replace any UID or PWD from the URL or
            // from user and password in getProperties.
            properties.put("UID", username);
        }
        if (null != password)
        {
            properties.put("PWD", password);
        }
        // On failure, the static connect closes any DSI connection and environment it created.
        return AbstractDriver.connect(url, properties, getObjectFactory());
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException
    {
        return m_logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException
    {
        m_logWriter = out;
    }

    @Override
    public int getLoginTimeout() throws SQLException
    {
        return m_loginTimeout;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException
    {
        m_loginTimeout = seconds;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Wrapping is handled by WrapperUtilities, with this data source as the wrapped object.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }
}
