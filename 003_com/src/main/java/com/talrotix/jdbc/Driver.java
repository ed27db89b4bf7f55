/*
 * Registers a JDBC driver for the "talrotix" sub-protocol when the class loads, and lets the same
 * object also act as a DataSource and a ConnectionPoolDataSource. The URL, user and password live
 * in fields that bean-style setters fill. getConnection turns the credentials into UID and PWD
 * properties and passes them, with the stored URL, to the inherited connect. getPooledConnection
 * wraps the driver in an anonymous PooledConnection that reads and writes those same fields, so a
 * URL set on either object is seen by both.
 */
package com.talrotix.jdbc;

import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.jdbc42.KiJDBC42ObjectFactory;
import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc42.JDBC42AbstractDriver;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class Driver extends JDBC42AbstractDriver implements ConnectionPoolDataSource, DataSource, Serializable {
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory() {
        return new KiJDBC42ObjectFactory("simba" == getSubProtocol());
    }

    @Override
    protected String getSubProtocol() {
        // Fixed sub-protocol name that this override reports to the parent class on every call.
        return "talrotix";
    }

    @Override
    protected boolean parseSubName(String subname, Properties localProperties) {
        // Delegates sub-name parsing to the shared core helper, handing it localProperties to
        // fill, and returns its boolean result unchanged.
        return KiCoreUtils.parseSubName(subname, localProperties);
    }

    static {
        // Runs once at class load and registers a fresh instance with the parent under the core
        // driver's class name. Any exception is only printed to standard error, so loading the
        // class never fails here, although the driver may then be left unregistered.
        try {
            Driver driver = new Driver();
            AbstractDriver.initialize(driver, KiDriver.class.getName());
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    private Logger m_logger = null;
    private PrintWriter m_printWriter;
    private int m_timeout = 0;

    /**
     * Connection settings shared by the bean setters, getConnection and every pooled connection
     * from getPooledConnection. All three start null.
     */
    private String url;
    private String user;
    private String password;

    public void setUrl(String new_url) {
        url = new_url;
    }

    public void setURL(String new_url) {
        setUrl(new_url);
    }

    public String getUrl() {
        return url;
    }

    public String getURL() {
        return getUrl();
    }

    /**
     * setUser forwards here, so both names write the same field.
     */
    public void setUer(String new_user) {
        user = new_user;
    }

    public void setUser(String new_user) {
        setUer(new_user);
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String pw) {
        password = pw;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return m_printWriter;
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return m_timeout;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return m_logger;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        m_printWriter = out;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        m_timeout = seconds;
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        // Uses the credentials stored on this driver at call time. Each call returns a new wrapper
        // object.
        return getPooledConnection(user, password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        // init binds the anonymous connection to this Driver. Its setters write straight through
        // to the parent's fields, so a change made here also affects the Driver; getConnection
        // uses the parent's url and the credentials given here.
        return (new PooledConnection() {
            // Set once by init, right after construction. Every accessor and getConnection
            // dereference it.
            private Driver parent;
            private PooledConnection init(Driver driver) {
                parent = driver;
                return this;
            }
            public void setUrl( String new_url ) {
                parent.url = new_url;
            }
            public void setURL( String new_url ) {
                setUrl(new_url);
            }
            public String getUrl() { return parent.url; }
            public String getURL() { return getUrl(); }
            public void setUser( String new_user ) {
                parent.user = new_user;
            }
            public String getUser() { return parent.user; }
            public void setPassword( String pw ) {
                parent.password = pw;
            }
            public String getPassword() { return parent.password; }

            @Override
            public Connection getConnection() throws SQLException {
                // Each call opens a new connection using whatever url the parent holds at that
                // moment and the credentials given to getPooledConnection.
                return parent.getConnection(user, password);
            }

            @Override
            public void close() throws SQLException {
            }

            @Override
            public void addConnectionEventListener(ConnectionEventListener listener) {
                throw new UnsupportedOperationException("Unimplemented method 'addConnectionEventListener'");
            }

            @Override
            public void removeConnectionEventListener(ConnectionEventListener listener) {
                throw new UnsupportedOperationException("Unimplemented method 'removeConnectionEventListener'");
            }

            @Override
            public void addStatementEventListener(StatementEventListener listener) {
                throw new UnsupportedOperationException("Unimplemented method 'addStatementEventListener'");
            }

            @Override
            public void removeStatementEventListener(StatementEventListener listener) {
                throw new UnsupportedOperationException("Unimplemented method 'removeStatementEventListener'");
            }
            
        }).init(this);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    @Override
    public Connection getConnection(String username, String pw) throws SQLException {
        // A null username or password is left out rather than stored, because Properties rejects
        // null values. For example, getConnection("bob", null) passes only UID=bob.
        Properties props = new Properties();
        if( username != null ) props.setProperty("UID", username);
        if( pw != null ) props.setProperty("PWD", pw);
        // url is read from the field, so the connection uses whatever URL the driver, or any
        // pooled wrapper, holds at this moment.
        return connect(url, props);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // True when iface is this runtime class or one of its supertypes, such as DataSource.class
        // or Serializable.class. unwrap applies the same test.
        return iface.isAssignableFrom(this.getClass());
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only the driver itself can be returned. Any other interface raises an SQLException that
        // names it.
        if( iface.isAssignableFrom(this.getClass()) ) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to "+iface.getName());
    }

}
