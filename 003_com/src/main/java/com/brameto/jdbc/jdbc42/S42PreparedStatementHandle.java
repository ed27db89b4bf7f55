/*
 * Exposes an S42PreparedStatement through the PreparedStatement interface by forwarding every call
 * to it and returning its results and exceptions unchanged. The handle stays bound to the
 * S42PooledConnection it was built with, and that connection hears about the statement in two
 * ways. When a forwarded call throws SQLException and the delegate then reports itself closed, the
 * handle hands the delegate and the exception to onHandleStatementError before rethrowing. A
 * successful close() reports through onHandleStatementClose. Both fields are set once in the
 * constructor, and the methods only read them afterwards.
 */
package com.brameto.jdbc.jdbc42;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

// This class reveals a proxy implementation for the Prepared Statement interface. 
// Its purpose is to delegate the calls to the actual prepared statement object.
public class S42PreparedStatementHandle
    implements
        PreparedStatement
{
    // Actual Prepared Statement implementation.
    private S42PreparedStatement m_preparedStatement;

    // Connection that creates this prepared statement.
    private S42PooledConnection m_pooledConnection;

    // Create prepared statement handle from  given connection and prepared statement.
    public S42PreparedStatementHandle (
        S42PooledConnection pooledConnection,
        S42PreparedStatement preparedStatement)
    {
        // Stores both references exactly as given, with no null checks. A null delegate shows up
        // as a NullPointerException on the first forwarded call. A null connection shows up only
        // when a failure check or close() needs to report to it.
        m_pooledConnection = pooledConnection;
        m_preparedStatement = preparedStatement;
    }

    /**
     * Forwards the no-argument addBatch, which under the PreparedStatement contract queues the
     * delegate's current parameter values as one entry for a later executeBatch or
     * executeLargeBatch. The try/catch shape used here is repeated by nearly every method below,
     * so the notes on its steps apply to all of them.
     */
    public synchronized void addBatch () throws SQLException
    {
        try
        {
            // Only a SQLException, or one of its subclasses, reaches the catch block below;
            // unchecked exceptions from the delegate pass straight to the caller without any
            // connection callback.
            m_preparedStatement.addBatch ();
        }
        catch (SQLException exp)
        {
            // The connection is told about a failure only when the delegate reports itself closed
            // after it; an error that leaves the delegate open goes only to the caller. If
            // isClosed itself throws, that new exception leaves the method in place of exp.
            if (m_preparedStatement.isClosed ())
            {
                // Passes the delegate rather than this handle, together with the exception that
                // was just caught.
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            // Rethrows the very exception object that was caught, so the caller sees the
            // delegate's SQLException subtype and its message unchanged. If onHandleStatementError
            // throws instead, that exception escapes and exp is lost.
            throw exp;
        }
    }

    /**
     * The SQL-text overload is forwarded as it is. Whatever the delegate does with the text,
     * including throwing, goes back to the caller after the same closed check.
     */
    public synchronized void addBatch (String sql) throws SQLException
    {
        try
        {
            m_preparedStatement.addBatch (sql);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * This method is not synchronized, so a second thread can reach the delegate's cancel while
     * another thread still holds this handle's lock inside a synchronized method such as
     * execute(). A synchronized version would have to wait for that execute to finish first.
     */
    public void cancel (
        ) throws SQLException
    {
        try
        {
            m_preparedStatement.cancel ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Per the JDBC contract this empties the batch built by addBatch. It locks the handle, so it
     * cannot run in the middle of a synchronized addBatch or executeBatch on the same handle.
     */
    public synchronized void clearBatch () throws SQLException
    {
        try
        {
            m_preparedStatement.clearBatch ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Clears the bound parameter values on the delegate. Because it is synchronized, it cannot
     * interleave with the synchronized setters or execute methods on this handle.
     */
    public synchronized void clearParameters () throws SQLException
    {
        try
        {
            m_preparedStatement.clearParameters ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Not synchronized and not ordered against running calls. A SQLException here still goes
     * through the closed check before it is rethrown.
     */
    public void clearWarnings () throws SQLException
    {
        try
        {
            m_preparedStatement.clearWarnings ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Closes the delegate first and then reports to the connection, so the connection is only ever
     * notified about a statement that is already closed. There is no catch here: if the delegate's
     * close throws, onHandleStatementClose is not called and neither is onHandleStatementError.
     * The handle keeps no closed flag of its own, so a second close() calls onHandleStatementClose
     * again with the same delegate, unless the delegate's close throws on that call.
     */
    public synchronized void close () throws SQLException
    {
        m_preparedStatement.close ();
        // The connection receives the delegate, not this handle, matching what
        // onHandleStatementError receives in the other methods.
        m_pooledConnection.onHandleStatementClose (m_preparedStatement);
    }

    /**
     * Returns the delegate's flag unchanged. Under the JDBC contract, true means the first result
     * is a ResultSet and false means an update count or no result. Synchronization keeps the
     * synchronized setters on this handle from changing parameters while the execution is in
     * progress.
     */
    public synchronized boolean execute () throws SQLException
    {
        try
        {
            // The return inside try means a successful result goes straight back to the caller;
            // the catch block runs only on a SQLException.
            return m_preparedStatement.execute ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The SQL-text overloads inherited from Statement are passed through untouched. The handle
     * adds nothing to them beyond locking and the closed check on failure.
     */
    public synchronized boolean execute (String sql) throws SQLException
    {
        try
        {
            return m_preparedStatement.execute (sql);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    public synchronized boolean execute (String sql, int autoGeneratedKeys) throws SQLException
    {
        try
        {
            return m_preparedStatement.execute (sql, autoGeneratedKeys);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The columnIndexes array goes to the delegate as the same reference, and the handle makes no
     * copy of its own.
     */
    public synchronized boolean execute (String sql, int[] columnIndexes) throws SQLException
    {
        try
        {
            return m_preparedStatement.execute (sql, columnIndexes);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * columnNames is handed over as the same array reference; this method reads none of its
     * entries.
     */
    public synchronized boolean execute (String sql, String[] columnNames) throws SQLException
    {
        try
        {
            return m_preparedStatement.execute (sql, columnNames);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * BatchUpdateException extends SQLException, so a failed batch is caught by the same block.
     * The same BatchUpdateException object is then rethrown, and the update counts it carries stay
     * available to the caller.
     */
    public synchronized int[] executeBatch () throws SQLException, BatchUpdateException
    {
        try
        {
            // The int array comes straight from the delegate; this handle does not inspect the
            // counts or record which entries failed.
            return m_preparedStatement.executeBatch ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The ResultSet is returned as the delegate produced it, not wrapped. Calls made on it later
     * do not pass through this handle or its closed check.
     */
    public synchronized ResultSet executeQuery () throws SQLException
    {
        try
        {
            return m_preparedStatement.executeQuery ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * SQL-text query variant; like executeQuery(), it returns the delegate's ResultSet unwrapped.
     */
    public synchronized ResultSet executeQuery (String sql) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeQuery (sql);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Returns the delegate's int row count. For a statement that returns nothing, the JDBC
     * contract gives 0.
     */
    public synchronized int executeUpdate () throws SQLException
    {
        try
        {
            return m_preparedStatement.executeUpdate ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * As with the other SQL-text overloads, the string is not examined here.
     */
    public synchronized int executeUpdate (String sql) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeUpdate (sql);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    public synchronized int executeUpdate (String sql, int autoGeneratedKeys) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeUpdate (sql, autoGeneratedKeys);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * columnIndexes is forwarded as the same array reference, with no copy made here.
     */
    public synchronized int executeUpdate (String sql, int[] columnIndexes) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeUpdate (sql, columnIndexes);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * columnNames is passed on as the same reference and is not read by this method.
     */
    public synchronized int executeUpdate (String sql, String[] columnNames) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeUpdate (sql, columnNames);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Returns whatever Connection object the delegate reports. m_pooledConnection is never what
     * this method returns, and no wrapper is put around the delegate's answer.
     */
    public Connection getConnection () throws SQLException
    {
        try
        {
            return m_preparedStatement.getConnection ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Unlike most getters in this class, this one, getFetchSize and getMoreResults(int) are
     * synchronized. They therefore wait for any synchronized call that is already running on this
     * handle.
     */
    public synchronized int getFetchDirection () throws SQLException
    {
        try
        {
            return m_preparedStatement.getFetchDirection ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Synchronized like getFetchDirection. The value comes from the delegate, and the handle keeps
     * no copy of it.
     */
    public synchronized int getFetchSize () throws SQLException
    {
        try
        {
            return m_preparedStatement.getFetchSize ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Not synchronized, so it does not wait for a concurrent synchronized execute on this handle.
     * The ResultSet of keys is returned unwrapped, exactly as the delegate gives it.
     */
    public ResultSet getGeneratedKeys () throws SQLException
    {
        try
        {
            return m_preparedStatement.getGeneratedKeys ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Plain unsynchronized read from the delegate, with the shared failure handling.
     */
    public int getMaxFieldSize () throws SQLException
    {
        try
        {
            return m_preparedStatement.getMaxFieldSize ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The int limit is read from the delegate. The long-valued counterpart is getLargeMaxRows near
     * the end of the class.
     */
    public int getMaxRows () throws SQLException
    {
        try
        {
            return m_preparedStatement.getMaxRows ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Returns the delegate's ResultSetMetaData object directly; this handle adds no caching.
     */
    public ResultSetMetaData getMetaData () throws SQLException
    {
        try
        {
            return m_preparedStatement.getMetaData ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The no-argument form is unsynchronized, while getMoreResults(int) below is synchronized.
     * Both return the delegate's boolean unchanged.
     */
    public boolean getMoreResults () throws SQLException
    {
        try
        {
            return m_preparedStatement.getMoreResults ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * current is forwarded as the same int flag, and the delegate alone decides how open result
     * sets are treated.
     */
    public synchronized boolean getMoreResults (int current) throws SQLException
    {
        try
        {
            return m_preparedStatement.getMoreResults (current);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Describes the placeholders of the delegate's SQL. The object returned comes straight from
     * the delegate.
     */
    public ParameterMetaData getParameterMetaData () throws SQLException
    {
        try
        {
            return m_preparedStatement.getParameterMetaData ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The value is read from the delegate, not stored on the handle. It pairs with setQueryTimeout
     * further down.
     */
    public int getQueryTimeout () throws SQLException
    {
        try
        {
            return m_preparedStatement.getQueryTimeout ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The current ResultSet is returned unwrapped, so closing it does not notify this handle or
     * the connection.
     */
    public ResultSet getResultSet () throws SQLException
    {
        try
        {
            return m_preparedStatement.getResultSet ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The next three getters return the delegate's int codes as they are, each with the shared
     * failure handling.
     */
    public int getResultSetConcurrency () throws SQLException
    {
        try
        {
            return m_preparedStatement.getResultSetConcurrency ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    public int getResultSetHoldability () throws SQLException
    {
        try
        {
            return m_preparedStatement.getResultSetHoldability ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    public int getResultSetType () throws SQLException
    {
        try
        {
            return m_preparedStatement.getResultSetType ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Returns the delegate's int count unchanged. getLargeUpdateCount is the long-valued form.
     */
    public int getUpdateCount () throws SQLException
    {
        try
        {
            return m_preparedStatement.getUpdateCount ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * A failing getWarnings is treated like any other forwarded call: the connection hears about
     * it only if the delegate is closed afterwards.
     */
    public SQLWarning getWarnings () throws SQLException
    {
        try
        {
            return m_preparedStatement.getWarnings ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }
    
    /**
     * Answers from the delegate alone, with no try block, so an exception thrown here reaches the
     * caller without onHandleStatementError being called. The other methods make the same isClosed
     * call on the delegate after a failure.
     */
    public boolean isClosed () throws SQLException
    {
        return m_preparedStatement.isClosed ();
    }

    /**
     * The answer comes from the delegate; the handle holds no poolable flag of its own.
     */
    public boolean isPoolable () throws SQLException
    {
        try
        {
            return m_preparedStatement.isPoolable ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Asks the delegate rather than testing this handle's own class, and has no catch block.
     * Failures here therefore never reach the connection.
     */
    public boolean isWrapperFor (Class<?> iface) throws SQLException
    {
        return m_preparedStatement.isWrapperFor (iface);
    }

    /**
     * Parameter setters share one shape: parameterIndex and value reach the delegate unchanged.
     * JDBC counts placeholders from 1, so setArray(1, a) binds the first placeholder. This is one
     * of the synchronized setters.
     */
    public synchronized void setArray (int parameterIndex, Array value) throws SQLException
    {
        try
        {
            m_preparedStatement.setArray (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * SQLFeatureNotSupportedException, named in the throws clause, is a subclass of SQLException.
     * If the delegate rejects this overload, the catch still runs the closed check and rethrows
     * that same subclass.
     */
    public void setAsciiStream (
        int parameterIndex,
        InputStream value) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setAsciiStream (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The int-length overload is synchronized while the long-length overload below is not, so only
     * this one waits for other synchronized calls on the handle.
     */
    public synchronized void setAsciiStream (
        int parameterIndex,
        InputStream value,
        int length) throws SQLException
    {
        try
        {
            m_preparedStatement.setAsciiStream (parameterIndex, value, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The long length is passed through without narrowing. For example, 5000000000L reaches the
     * delegate intact, whereas the int overload above could not carry that value.
     */
    public void setAsciiStream (
        int parameterIndex,
        InputStream value,
        long length) throws SQLException
    {
        try
        {
            m_preparedStatement.setAsciiStream (parameterIndex, value, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The BigDecimal goes to the delegate as the same reference, including its scale; no rounding
     * is done here.
     */
    public synchronized void setBigDecimal (
        int parameterIndex,
        BigDecimal value) throws SQLException
    {
        try
        {
            m_preparedStatement.setBigDecimal (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The stream is handed over unread, and this method neither reads nor closes it. The no-length
     * and long-length binary stream overloads are unsynchronized, while the int-length overload
     * below is synchronized.
     */
    public void setBinaryStream (
        int parameterIndex,
        InputStream value) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setBinaryStream (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * length is an int here and is passed through unchanged; the delegate decides how many bytes
     * it reads from value.
     */
    public synchronized void setBinaryStream (
        int parameterIndex,
        InputStream value,
        int length) throws SQLException
    {
        try
        {
            m_preparedStatement.setBinaryStream (parameterIndex, value, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Long-length form, not synchronized, with the same forward-and-check behavior as the
     * overloads above.
     */
    public void setBinaryStream (
        int parameterIndex,
        InputStream value,
        long length) throws SQLException
    {
        try
        {
            m_preparedStatement.setBinaryStream (parameterIndex, value, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Binds a Blob object and is synchronized. The two stream-based setBlob overloads that follow
     * are not.
     */
    public synchronized void setBlob (
        int parameterIndex,
        Blob value) throws SQLException
    {
        try
        {
            m_preparedStatement.setBlob (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The InputStream is passed on without reading it. A delegate that does not support this
     * overload can raise SQLFeatureNotSupportedException, which is then rethrown unchanged.
     */
    public void setBlob (
        int parameterIndex,
        InputStream inputStream) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setBlob (parameterIndex, inputStream);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Forwards the stream along with its declared long length; this handle performs no check that
     * the two agree.
     */
    public void setBlob (
        int parameterIndex,
        InputStream inputStream,
        long length) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setBlob (parameterIndex, inputStream, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Synchronized primitive setter; the delegate receives the value as given.
     */
    public synchronized void setBoolean (
        int parameterIndex,
        boolean value) throws SQLException
    {
        try
        {
            m_preparedStatement.setBoolean (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The byte value is forwarded with no widening or range check here.
     */
    public synchronized void setByte (
        int parameterIndex,
        byte value) throws SQLException
    {
        try
        {
            m_preparedStatement.setByte (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The byte array is handed over as the same reference; this method neither copies nor reads
     * it.
     */
    public synchronized void setBytes (
        int parameterIndex,
        byte[] value) throws SQLException
    {
        try
        {
            m_preparedStatement.setBytes (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The Reader is neither read nor closed here. This overload is unsynchronized, while the
     * int-length overload below is synchronized.
     */
    public void setCharacterStream (
        int parameterIndex,
        Reader reader) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setCharacterStream (parameterIndex, reader);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * int length travels unchanged with the reader.
     */
    public synchronized void setCharacterStream (
        int parameterIndex,
        Reader reader,
        int length) throws SQLException
    {
        try
        {
            m_preparedStatement.setCharacterStream (parameterIndex, reader, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * long length reaches the delegate as given, and this overload is unsynchronized.
     */
    public void setCharacterStream (
        int parameterIndex,
        Reader reader,
        long length) throws SQLException
    {
        try
        {
            m_preparedStatement.setCharacterStream (parameterIndex, reader, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Binds a Clob object under the handle's lock. The reader-based setClob overloads below run
     * without it.
     */
    public synchronized void setClob (
        int parameterIndex,
        Clob value) throws SQLException
    {
        try
        {
            m_preparedStatement.setClob (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The Reader goes to the delegate unread. Rejection as SQLFeatureNotSupportedException passes
     * through the usual catch and is rethrown unchanged.
     */
    public void setClob (
        int parameterIndex,
        Reader reader) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setClob (parameterIndex, reader);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Reader plus long length, forwarded without any check that they agree.
     */
    public void setClob (
        int parameterIndex,
        Reader reader,
        long length) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setClob (parameterIndex, reader, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * name is passed on as the same String; this method makes no null or empty check.
     */
    public void setCursorName (String name) throws SQLException
    {
        try
        {
            m_preparedStatement.setCursorName (name);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Synchronized date setter; the value object goes to the delegate as the same reference.
     */
    public synchronized void setDate (
        int parameterIndex,
        Date value) throws SQLException
    {
        try
        {
            m_preparedStatement.setDate (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * cal is forwarded beside the value. Any time-zone adjustment it implies is made by the
     * delegate, not by this handle.
     */
    public synchronized void setDate (
        int parameterIndex,
        Date value,
        Calendar cal) throws SQLException
    {
        try
        {
            m_preparedStatement.setDate (parameterIndex, value, cal);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The double is forwarded as is, including NaN or infinity; only the delegate decides whether
     * to reject them.
     */
    public synchronized void setDouble (
        int parameterIndex,
        double value) throws SQLException
    {
        try
        {
            m_preparedStatement.setDouble (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Statement-level setting, forwarded unsynchronized. The flag is not stored on the handle.
     */
    public void setEscapeProcessing (boolean enable) throws SQLException
    {
        try
        {
            m_preparedStatement.setEscapeProcessing (enable);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Synchronized like its getter getFetchDirection. direction is forwarded as the same int.
     */
    public synchronized void setFetchDirection (int direction) throws SQLException
    {
        try
        {
            m_preparedStatement.setFetchDirection (direction);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * rows reaches the delegate unchanged. A negative value is not rejected here; any rejection
     * would come from the delegate as a SQLException.
     */
    public synchronized void setFetchSize (int rows) throws SQLException
    {
        try
        {
            m_preparedStatement.setFetchSize (rows);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Synchronized float setter with the shared forward-and-check body.
     */
    public synchronized void setFloat (
        int parameterIndex,
        float value) throws SQLException
    {
        try
        {
            m_preparedStatement.setFloat (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Traced example: setInt(2, 7) hands exactly (2, 7) to the delegate. If that call throws and
     * isClosed then returns true, the connection gets the delegate and the exception, and the
     * caller receives the same exception. If isClosed returns false, only the caller sees it.
     */
    public synchronized void setInt (
        int parameterIndex,
        int value) throws SQLException
    {
        try
        {
            m_preparedStatement.setInt (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Synchronized long setter, forwarding value without conversion.
     */
    public synchronized void setLong (
        int parameterIndex,
        long value) throws SQLException
    {
        try
        {
            m_preparedStatement.setLong (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * max is forwarded unsynchronized. The handle keeps no copy, so getMaxFieldSize also reads
     * from the delegate.
     */
    public void setMaxFieldSize (int max) throws SQLException
    {
        try
        {
            m_preparedStatement.setMaxFieldSize (max);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The int limit goes to the delegate; setLargeMaxRows at the end is the long-valued form.
     */
    public void setMaxRows (int max) throws SQLException
    {
        try
        {
            m_preparedStatement.setMaxRows (max);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The national-character stream setters and the setNClob and setNString setters are
     * unsynchronized. Each can raise SQLFeatureNotSupportedException, which is caught as a
     * SQLException and rethrown unchanged.
     */
    public void setNCharacterStream (
        int parameterIndex,
        Reader value) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setNCharacterStream (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Reader with a long length, both forwarded exactly as received.
     */
    public void setNCharacterStream (
        int parameterIndex,
        Reader value,
        long length) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setNCharacterStream (parameterIndex, value, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Binds an NClob object. The handle keeps no reference to it after the call.
     */
    public void setNClob (
        int parameterIndex,
        NClob value) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setNClob (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The Reader is passed on without being read here.
     */
    public void setNClob (
        int parameterIndex,
        Reader reader) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setNClob (parameterIndex, reader);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The declared long length goes along with the reader unchanged.
     */
    public void setNClob (
        int parameterIndex,
        Reader reader,
        long length) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setNClob (parameterIndex, reader, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * value is forwarded as the same String; a null is not turned into a setNull call here.
     */
    public void setNString (
        int parameterIndex,
        String value) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setNString (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * sqlType is forwarded as the raw int type code, with no validation by this handle.
     */
    public synchronized void setNull (
        int parameterIndex,
        int sqlType) throws SQLException
    {
        try
        {
            m_preparedStatement.setNull (parameterIndex, sqlType);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * typeName is passed along with the code as the same String, and this method makes no null
     * check on it.
     */
    public synchronized void setNull (
        int parameterIndex,
        int sqlType,
        String typeName) throws SQLException
    {
        try
        {
            m_preparedStatement.setNull (parameterIndex, sqlType, typeName);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Any conversion of value to a SQL type is left entirely to the delegate; this method only
     * forwards it.
     */
    public synchronized void setObject (
        int parameterIndex,
        Object value) throws SQLException
    {
        try
        {
            m_preparedStatement.setObject (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The int targetSqlType code travels with the value unchanged.
     */
    public synchronized void setObject (
        int parameterIndex,
        Object value,
        int targetSqlType) throws SQLException
    {
        try
        {
            m_preparedStatement.setObject (parameterIndex, value, targetSqlType);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * scale is forwarded beside the type code; this handle does no rounding with it.
     */
    public synchronized void setObject (
        int parameterIndex,
        Object value,
        int targetSqlType,
        int scale) throws SQLException
    {
        try
        {
            m_preparedStatement.setObject (parameterIndex, value, targetSqlType, scale);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Takes the SQLType interface rather than an int code, and passes that same object to the
     * delegate.
     */
    public synchronized void setObject (
        int parameterIndex,
        Object value,
        SQLType targetSqlType) throws SQLException
    {
        try
        {
            m_preparedStatement.setObject (parameterIndex, value, targetSqlType);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * SQLType plus scale variant, also synchronized, with the shared failure handling.
     */
    public synchronized void setObject (
        int parameterIndex,
        Object value,
        SQLType targetSqlType,
        int scale) throws SQLException
    {
        try
        {
            m_preparedStatement.setObject (parameterIndex, value, targetSqlType, scale);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Sets the flag on the delegate only; isPoolable reads it back from the delegate as well.
     */
    public void setPoolable (boolean poolable) throws SQLException
    {
        try
        {
            m_preparedStatement.setPoolable (poolable);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * seconds is forwarded as given. Per the JDBC contract, 0 means no limit.
     */
    public void setQueryTimeout (int seconds) throws SQLException
    {
        try
        {
            m_preparedStatement.setQueryTimeout (seconds);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Synchronized Ref setter with the same forward-and-check body.
     */
    public synchronized void setRef (
        int parameterIndex,
        Ref value) throws SQLException
    {
        try
        {
            m_preparedStatement.setRef (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Unsynchronized. A SQLFeatureNotSupportedException from the delegate passes through the
     * shared catch and is rethrown as is.
     */
    public void setRowId (
        int parameterIndex,
        RowId value) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setRowId (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The short value is forwarded without widening here.
     */
    public synchronized void setShort (
        int parameterIndex,
        short value) throws SQLException
    {
        try
        {
            m_preparedStatement.setShort (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The SQLXML object goes to the delegate as the same reference and is not read here.
     */
    public void setSQLXML (
        int parameterIndex,
        SQLXML xmlObject) throws SQLException, SQLFeatureNotSupportedException
    {
        try
        {
            m_preparedStatement.setSQLXML (parameterIndex, xmlObject);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The String is forwarded as is; a null reaches the delegate unchanged.
     */
    public synchronized void setString (
        int parameterIndex,
        String value) throws SQLException
    {
        try
        {
            m_preparedStatement.setString (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Synchronized time setter; the delegate receives the same Time object.
     */
    public synchronized void setTime (
        int parameterIndex,
        Time value) throws SQLException
    {
        try
        {
            m_preparedStatement.setTime (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * cal is forwarded with the value, and the delegate applies it.
     */
    public synchronized void setTime (
        int parameterIndex,
        Time value,
        Calendar cal) throws SQLException
    {
        try
        {
            m_preparedStatement.setTime (parameterIndex, value, cal);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The Timestamp is forwarded as the same object, so its nanosecond part is left for the
     * delegate to handle.
     */
    public synchronized void setTimestamp (
        int parameterIndex,
        Timestamp value) throws SQLException
    {
        try
        {
            m_preparedStatement.setTimestamp (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Calendar form, also synchronized; no conversion happens in this handle.
     */
    public synchronized void setTimestamp (
        int parameterIndex,
        Timestamp value,
        Calendar cal) throws SQLException
    {
        try
        {
            m_preparedStatement.setTimestamp (parameterIndex, value, cal);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Stream and int length pass through unchanged, and the stream is not read here.
     */
    public synchronized void setUnicodeStream (
        int parameterIndex,
        InputStream value,
        int length) throws SQLException
    {
        try
        {
            m_preparedStatement.setUnicodeStream (parameterIndex, value, length);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * The URL object is forwarded to the delegate as given.
     */
    public synchronized void setURL (
        int parameterIndex,
        URL value) throws SQLException
    {
        try
        {
            m_preparedStatement.setURL (parameterIndex, value);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Returns whatever the delegate's unwrap yields, with no try block. Calls made on the returned
     * object no longer pass through this handle's failure check or close notification.
     */
    @SuppressWarnings("hiding")
    public <T> T unwrap (Class<T> iface) throws SQLException
    {
        return m_preparedStatement.unwrap (iface);
    }

    /**
     * onHandleStatementClose is called only from this handle's close(). If the delegate later
     * closes itself because of this setting, the connection receives no close notification from
     * the handle.
     */
    public void closeOnCompletion () throws SQLException
    {
        try
        {
            m_preparedStatement.closeOnCompletion ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Unsynchronized read of the delegate's flag; the handle stores no copy of it.
     */
    public boolean isCloseOnCompletion () throws SQLException
    {
        try
        {
            return m_preparedStatement.isCloseOnCompletion ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }

            throw exp;
        }
    }

    /**
     * Long-count counterpart of executeBatch, but unsynchronized. A BatchUpdateException is still
     * caught as a SQLException and rethrown as the same object, keeping its counts.
     */
    public long[] executeLargeBatch () throws SQLException, BatchUpdateException 
    {
        try
        {
            // The long array is returned as the delegate produced it; no counts are inspected
            // here.
            return m_preparedStatement.executeLargeBatch ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }

    /**
     * Long-count twin of executeUpdate(). It takes no lock, so the synchronized setters on this
     * handle can run while it executes.
     */
    public long executeLargeUpdate () throws SQLException 
    {
        try
        {
            return m_preparedStatement.executeLargeUpdate ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }

    /**
     * Reads the long count; getUpdateCount is the int-valued form.
     */
    public long getLargeUpdateCount () throws SQLException 
    {
        try
        {
            return m_preparedStatement.getLargeUpdateCount ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }

    /**
     * Long-count SQL-text overload, forwarded with the same closed check and no locking.
     */
    public long executeLargeUpdate (String sql) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeLargeUpdate (sql);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }

    public long executeLargeUpdate (String sql, int autoGeneratedKeys) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeLargeUpdate (sql, autoGeneratedKeys);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }

    /**
     * columnIndexes is handed over as the same array reference.
     */
    public long executeLargeUpdate (String sql, int[] columnIndexes) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeLargeUpdate (sql, columnIndexes);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }

    /**
     * columnNames is forwarded as the same reference and is not read here.
     */
    public long executeLargeUpdate (String sql, String[] columnNames) throws SQLException
    {
        try
        {
            return m_preparedStatement.executeLargeUpdate (sql, columnNames);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }

    /**
     * Long-valued read of the row limit; getMaxRows is the int form, and both read from the
     * delegate.
     */
    public long getLargeMaxRows () throws SQLException
    {
        try
        {
            return m_preparedStatement.getLargeMaxRows ();
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }

    /**
     * max is forwarded as a long without narrowing. A SQLException from the delegate goes through
     * the same closed check as every other forwarded call before it is rethrown.
     */
    public void setLargeMaxRows (long max) throws SQLException
    {
        try
        {
            m_preparedStatement.setLargeMaxRows (max);
        }
        catch (SQLException exp)
        {
            if (m_preparedStatement.isClosed ())
            {
                m_pooledConnection.onHandleStatementError (m_preparedStatement, exp);
            }
    
            throw exp;
        }
    }
}
