/*
 * Wraps a pooled prepared statement in a PreparedStatement handle that callers use in place of the
 * statement itself. Every override except close forwards its arguments unchanged to the wrapped
 * statement. Any SQLException it raises passes through handleException before being rethrown, so
 * the pooled connection hears about failures that leave the statement closed. close reports the
 * release to the pooled connection and leaves the wrapped statement to it. The two references are
 * fixed at construction, must be non-null, and are exposed to subclasses through final getters.
 */
package com.brameto.jdbc.common;

import com.brameto.jdbc.interfaces.IJDBCPreparedStatement;
import com.brameto.jdbc.interfaces.IPooledConnection;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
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
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Base for handles over one IJDBCPreparedStatement tied to an IPooledConnection. Subclasses reach
 * both through the protected getters and may override handleException, which is not final, to
 * change how every delegated failure is reported.
 */
public abstract class SPreparedStatementHandle implements PreparedStatement
{
	/**
	 * Parameterized Constructor.
	 * 
	 * @param pooledConn
	 *        Pooled connection
	 * @param preparedStmt
	 *        Prepared statement
	 * @throws NullPointerException
	 *         If either parameter is null
	 */
	public SPreparedStatementHandle(IPooledConnection pooledConn
	                              , IJDBCPreparedStatement preparedStmt)
	{
		// Both references are required. Every delegating method dereferences m_preparedStatement,
		// and handleException and close dereference m_pooledConnection, so a null accepted here
		// would only fail later, far from its cause.
		if (null == pooledConn || null == preparedStmt)
		{
			// Throwing a null reference makes the JVM raise a NullPointerException, which is what
			// the documented contract promises, though the exception carries no message.
			throw null;
		}
		// Both fields are final, so a handle stays bound to this statement and connection for its
		// whole life and cannot be pointed at another statement.
		m_preparedStatement = preparedStmt;
		m_pooledConnection = pooledConn;
		
	}
	
	/**
	 * Get the prepared statement.
	 * 
	 * @return The prepared statement.
	 */
	protected final IJDBCPreparedStatement getPreparedStatement()
	{
		// Never null, because the constructor rejects null and the field is final.
		return m_preparedStatement;
	}
	
	/**
	 * Get the pooled connection.
	 * 
	 * @return The pooled connection.
	 */
	protected final IPooledConnection getPooledConnection()
	{
		// Never null for the same reason. This is the object told about handle closes and about
		// errors that left the statement closed.
		return m_pooledConnection;
	}
	
	/**
	 * Check the exception if the prepared statement is closed.
	 * 
	 * @param sqlex
	 *        SQLException to be checked.
	 * @return The input SQLException.
	 * @throws SQLException
	 */
	protected SQLException handleException(SQLException sqlex) throws SQLException
	{
		// The pooled connection is notified only when the failure left the wrapped statement
		// closed; errors on a statement that is still open go straight back to the caller. If
		// isClosed itself throws, that new exception propagates and replaces sqlex.
		if(m_preparedStatement.isClosed())
		{
			// Passes the wrapped statement, not this handle, together with the original error.
			m_pooledConnection.onHandleStatementError(m_preparedStatement, sqlex);
		}
		// Returning rather than throwing lets each caller write throw handleException(sqlex), so
		// every catch block visibly ends in a throw and needs no dummy return value.
		return sqlex;
	}
	
    /**
     * Even the Statement overloads that take SQL text go to the wrapped prepared statement; how it
     * treats the text is decided there, not here.
     */
    @Override
	public ResultSet executeQuery(String sql) throws SQLException
	{
    	try
		{
			return m_preparedStatement.executeQuery(sql);
		}
		catch(SQLException sqlex)
		{
			// In this class handleException returns the same instance, so the caller sees the
			// driver's message, SQLState, vendor code and chained exceptions unchanged.
			throw handleException(sqlex);
		}
		
	}

	/**
	 * The update count comes back from the wrapped statement without adjustment.
	 */
	@Override
	public int executeUpdate(String sql) throws SQLException
	{
		try
		{
			return m_preparedStatement.executeUpdate(sql);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * onHandleStatementClose receives the wrapped statement rather than this handle. No field of
	 * the handle changes and there is no closed flag, so each further call notifies the pooled
	 * connection again. There is no try/catch here, so an SQLException from onHandleStatementClose
	 * reaches the caller without passing through handleException.
	 */
	@Override
	public void close() throws SQLException
	{
		//close the handle, not the prepared statement
		m_pooledConnection.onHandleStatementClose(m_preparedStatement);
	}

	/**
	 * Limits such as max field size and max rows are read from and written to the wrapped
	 * statement. Nothing in this class resets them on close, so a value set through this handle
	 * stays on that statement afterwards.
	 */
	@Override
	public int getMaxFieldSize() throws SQLException
	{
		try
		{
			return m_preparedStatement.getMaxFieldSize();
		}
		catch(SQLException sqlex)
		{
		   throw handleException(sqlex);
		}
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException
	{
		try
		{
			m_preparedStatement.setMaxFieldSize(max);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}	
	}

	@Override
	public int getMaxRows() throws SQLException
	{
		try
		{
			return m_preparedStatement.getMaxRows();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}

	@Override
	public void setMaxRows(int max) throws SQLException
	{
		try
		{
			m_preparedStatement.setMaxRows(max);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		try
		{
			m_preparedStatement.setEscapeProcessing(enable);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}

	@Override
	public int getQueryTimeout() throws SQLException
	{
		try
		{
			return m_preparedStatement.getQueryTimeout();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	
	}

	/**
	 * Seconds are forwarded unchanged; any range check, such as rejecting negative values, is left
	 * to the wrapped statement.
	 */
	@Override
	public void setQueryTimeout(int seconds) throws SQLException
	{
		try
		{
			m_preparedStatement.setQueryTimeout(seconds);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * A failed cancel takes the same error path, so if the wrapped statement reports itself closed
	 * afterwards, the pooled connection is told.
	 */
	@Override
	public void cancel() throws SQLException
	{
		try
		{
			m_preparedStatement.cancel();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Returns the wrapped statement's warning chain as given; this class neither copies nor
	 * filters it.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		try
		{
			return m_preparedStatement.getWarnings();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	
	}

	@Override
	public void clearWarnings() throws SQLException
	{
		try
		{
			m_preparedStatement.clearWarnings();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public void setCursorName(String name) throws SQLException
	{
		try
		{
			m_preparedStatement.setCursorName(name);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * The boolean is the wrapped statement's answer to whether the first result is a ResultSet,
	 * returned unchanged.
	 */
	@Override
	public boolean execute(String sql) throws SQLException
	{
		try
		{
			return m_preparedStatement.execute(sql);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * The ResultSet is returned as the wrapped statement gives it; this class adds no wrapper
	 * around it.
	 */
	@Override
	public ResultSet getResultSet() throws SQLException
	{
		try
		{
			return m_preparedStatement.getResultSet();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Following JDBC, -1 means the current result is a ResultSet or there are no more results; the
	 * value is not altered here.
	 */
	@Override
	public int getUpdateCount() throws SQLException
	{
		try
		{
			return m_preparedStatement.getUpdateCount();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}

	@Override
	public boolean getMoreResults() throws SQLException
	{
		try
		{
			return m_preparedStatement.getMoreResults();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * direction is one of the ResultSet FETCH_ constants and is forwarded without a check; invalid
	 * values are rejected, if at all, by the wrapped statement.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		try
		{
			m_preparedStatement.setFetchDirection(direction);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		try
		{
			return m_preparedStatement.getFetchDirection();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Under JDBC a fetch size of zero lets the driver choose; the value is forwarded as given.
	 */
	@Override
	public void setFetchSize(int rows) throws SQLException
	{
		try
		{
			m_preparedStatement.setFetchSize(rows);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}		
	}

	@Override
	public int getFetchSize() throws SQLException
	{
		try
		{
			return m_preparedStatement.getFetchSize();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Concurrency and type are properties of the wrapped statement as it was prepared; the handle
	 * only reports them.
	 */
	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		try
		{
			return m_preparedStatement.getResultSetConcurrency();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public int getResultSetType() throws SQLException
	{
		try
		{
			return m_preparedStatement.getResultSetType();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public void addBatch(String sql) throws SQLException
	{
		try
		{
			m_preparedStatement.addBatch(sql);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public void clearBatch() throws SQLException
	{
		try
		{
			m_preparedStatement.clearBatch();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * Returns the wrapped statement's per-command count array directly. A BatchUpdateException is
	 * an SQLException, so it also passes through handleException and, being the same instance,
	 * keeps its update counts.
	 */
	@Override
	public int[] executeBatch() throws SQLException
	{
		try
		{
			return m_preparedStatement.executeBatch();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * Returns whatever connection the wrapped statement reports; this class does not substitute
	 * m_pooledConnection or any handle for it.
	 */
	@Override
	public Connection getConnection() throws SQLException
	{
		try
		{
			return m_preparedStatement.getConnection();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * current is a Statement constant such as CLOSE_CURRENT_RESULT or KEEP_CURRENT_RESULT,
	 * forwarded as is.
	 */
	@Override
	public boolean getMoreResults(int current) throws SQLException
	{
		try
		{
			return m_preparedStatement.getMoreResults(current);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException
	{
		try
		{
			return m_preparedStatement.getGeneratedKeys();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		try
		{
			return m_preparedStatement.executeUpdate(sql, autoGeneratedKeys);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Like the column names in the next overload, the index array is passed by reference; this
	 * class makes no copy.
	 */
	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
	{
		try
		{
			return m_preparedStatement.executeUpdate(sql, columnIndexes);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException
	{
		try
		{
			return m_preparedStatement.executeUpdate(sql, columnNames);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
	{
		try
		{
			return m_preparedStatement.execute(sql, autoGeneratedKeys);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException
	{
		try
		{
			return m_preparedStatement.execute(sql, columnIndexes);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException
	{
		try
		{
			return m_preparedStatement.execute(sql, columnNames);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public int getResultSetHoldability() throws SQLException
	{
		try
		{
			return m_preparedStatement.getResultSetHoldability();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Reports only the wrapped statement. Since close changes nothing in the handle, the answer
	 * after close depends on what onHandleStatementClose did with that statement.
	 */
	@Override
	public boolean isClosed() throws SQLException
	{
		try
		{
			return m_preparedStatement.isClosed();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException
	{
		try
		{
			m_preparedStatement.setPoolable(poolable);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public boolean isPoolable() throws SQLException
	{
		try
		{
			return m_preparedStatement.isPoolable();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Unwrapping is answered by the wrapped statement, so this handle's own class is not
	 * considered here or in isWrapperFor below.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		try
		{
			return m_preparedStatement.unwrap(iface);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		try
		{
			return m_preparedStatement.isWrapperFor(iface);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	} 

	/**
	 * The parameter-free overloads run the SQL the wrapped statement was prepared with, using the
	 * values set through the setters below.
	 */
	@Override
	public ResultSet executeQuery() throws SQLException
	{
		try
		{
			return m_preparedStatement.executeQuery();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	@Override
	public int executeUpdate() throws SQLException
	{
		try
		{
			return m_preparedStatement.executeUpdate();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * Parameter indexes follow JDBC and start at 1. They and the java.sql.Types codes are
	 * forwarded without checks, so an index of 0 fails in the wrapped statement and arrives here
	 * through handleException.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		try
		{
			m_preparedStatement.setNull(parameterIndex,sqlType);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		try
		{
			m_preparedStatement.setBoolean(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		try
		{
			m_preparedStatement.setByte(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	@Override
	public void setShort(int parameterIndex, short x) throws SQLException
	{
		try
		{
			m_preparedStatement.setShort(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}		
	}
	
	@Override
	public void setInt(int parameterIndex, int x) throws SQLException
	{
		try
		{
			m_preparedStatement.setInt(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}		
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException
	{
		try
		{
			m_preparedStatement.setLong(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}
	
	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		try
		{
			m_preparedStatement.setFloat(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}

	}
	
	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		try
		{
			m_preparedStatement.setDouble(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * A null BigDecimal is forwarded as is; whether it becomes SQL NULL is decided by the wrapped
	 * statement.
	 */
	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x)throws SQLException
	{
		try
		{
			m_preparedStatement.setBigDecimal(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	@Override
	public void setString(int parameterIndex, String x)	throws SQLException
	{
		try
		{
			m_preparedStatement.setString(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}		
	}
	
	/**
	 * The byte array is passed by reference; this class makes no copy of it.
	 */
	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		try
		{
			m_preparedStatement.setBytes(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * Without a Calendar the wrapped statement uses its default time zone; the Calendar overloads
	 * further down pass one along.
	 */
	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		try
		{
			m_preparedStatement.setDate(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}

	}
	
	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		try
		{
			m_preparedStatement.setTime(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		try
		{
			m_preparedStatement.setTimestamp(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * The stream is read by the wrapped statement, not here. length counts bytes and is forwarded
	 * unchanged as an int; the long overloads below do the same for larger values.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length)
			throws SQLException
	{
		try
		{
			m_preparedStatement.setAsciiStream(parameterIndex,x,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}

	}
	
	@Override
	public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length)
			throws SQLException
	{
		try
		{
			m_preparedStatement.setUnicodeStream(parameterIndex,x,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}
	@Override
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length)
			throws SQLException
	{
		try
		{
			m_preparedStatement.setBinaryStream(parameterIndex,x,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}
	
	/**
	 * Parameter values live on the wrapped statement, and nothing in this class clears them on
	 * close. This call is the only place here that resets them.
	 */
	@Override
	public void clearParameters() throws SQLException
	{
		try
		{
			m_preparedStatement.clearParameters();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * targetSqlType is a java.sql.Types code that tells the wrapped statement how to convert x
	 * before sending it.
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException
	{
		try
		{
			m_preparedStatement.setObject(parameterIndex,x,targetSqlType);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}
	
	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		try
		{
			m_preparedStatement.setObject(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}

	}

	@Override
	public boolean execute() throws SQLException
	{
		try
		{
			return m_preparedStatement.execute();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}

	/**
	 * Adds the current parameter set to the wrapped statement's batch; executeBatch above runs
	 * everything queued so far.
	 */
	@Override
	 public void addBatch() throws SQLException
	{
		try
		{
			m_preparedStatement.addBatch();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
   
	/**
	 * The reader is consumed by the wrapped statement. length counts characters, not bytes.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException
	{
		try
		{
			m_preparedStatement.setCharacterStream(parameterIndex,reader,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * Ref, Blob, Clob and Array values are handed over by reference; any conversion is done by the
	 * wrapped statement.
	 */
	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException
	{
		try
		{
			m_preparedStatement.setRef(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		try
		{
			m_preparedStatement.setBlob(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}

	}
	
	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		try
		{
			m_preparedStatement.setClob(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		try
		{
			m_preparedStatement.setArray(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}

	/**
	 * Under JDBC this may be null when the metadata is not available before execution; the result
	 * is passed back unchanged.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		try
		{
			return m_preparedStatement.getMetaData();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * The Calendar supplies the time zone used to build the value; it is forwarded with the date
	 * to the matching overload.
	 */
	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal)	throws SQLException
	{
		try
		{
			m_preparedStatement.setDate(parameterIndex,x,cal);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}
	
	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal)throws SQLException
	{
		try
		{
			m_preparedStatement.setTime(parameterIndex,x,cal);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}

	}

	@Override
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x,Calendar cal) throws SQLException
	{
		try
		{
			m_preparedStatement.setTimestamp(parameterIndex,x,cal);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Under JDBC typeName applies to user-defined and REF types; it is forwarded with the type
	 * code unchanged.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName)throws SQLException
	{
		try
		{
			m_preparedStatement.setNull(parameterIndex,sqlType,typeName);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}		
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		try
		{
			m_preparedStatement.setURL(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Describes the parameter markers of the wrapped statement's SQL, which this handle cannot
	 * change.
	 */
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		try
		{
			return m_preparedStatement.getParameterMetaData();
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * RowId values go to the wrapped statement as given.
	 */
	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		try
		{
			m_preparedStatement.setRowId(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}
	
	/**
	 * The N-prefixed setters pass national character data; any conversion is left to the wrapped
	 * statement.
	 */
	@Override
	public void setNString(int parameterIndex, String value) throws SQLException
	{
		try
		{
			m_preparedStatement.setNString(parameterIndex,value);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * length is a long here, unlike the older int overloads above; each form is forwarded to the
	 * matching overload on the wrapped statement.
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length)throws SQLException
	{
		try
		{
			m_preparedStatement.setNCharacterStream(parameterIndex,value,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException
	{
		try
		{
			m_preparedStatement.setNClob(parameterIndex,value);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * The reader supplies the Clob content and length its character count; both are forwarded
	 * unchanged.
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader, long length)throws SQLException
	{
		try
		{
			m_preparedStatement.setClob(parameterIndex,reader,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * The stream supplies the Blob content and length its byte count; both are forwarded
	 * unchanged.
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream,long length) throws SQLException
	{
		try
		{
			m_preparedStatement.setBlob(parameterIndex,inputStream,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length)throws SQLException
	{
		try
		{
			m_preparedStatement.setNClob(parameterIndex,reader,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * The SQLXML object is passed by reference to the wrapped statement.
	 */
	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)	throws SQLException
	{
		try
		{
			m_preparedStatement.setSQLXML(parameterIndex,xmlObject);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * Under JDBC scaleOrLength is the scale for DECIMAL and NUMERIC targets and the length for
	 * stream or reader values; it is passed through unchanged.
	 */
	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType,int scaleOrLength) throws SQLException
	{
		try
		{
			m_preparedStatement.setObject(parameterIndex,x,targetSqlType,scaleOrLength);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Same as the int-length ASCII overload above, but the long length allows larger values.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length)throws SQLException
	{
		try
		{
			m_preparedStatement.setAsciiStream(parameterIndex,x,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Same as the int-length binary overload above, but the long length allows larger values.
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length)throws SQLException
	{
		try
		{
			m_preparedStatement.setBinaryStream(parameterIndex,x,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Same as the int-length character overload above, but the long length allows larger values.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
	{
		try
		{
			m_preparedStatement.setCharacterStream(parameterIndex,reader,length);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}
	
	/**
	 * With no length given, the wrapped statement reads the stream until its end, as JDBC defines
	 * for these overloads.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x)throws SQLException
	{
		try
		{
			m_preparedStatement.setAsciiStream(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Binary counterpart of the no-length ASCII overload above.
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x)throws SQLException
	{
		try
		{
			m_preparedStatement.setBinaryStream(parameterIndex,x);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
	}
	/**
	 * Without a length, the reader is consumed until it ends.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader)throws SQLException
	{
		try
		{
			m_preparedStatement.setCharacterStream(parameterIndex,reader);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Without a length, the reader is consumed until it ends.
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader value)throws SQLException
	{		
		try
		{
			m_preparedStatement.setNCharacterStream(parameterIndex,value);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Without a length, the Clob content is read from the reader until it ends.
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
		try
		{
			m_preparedStatement.setClob(parameterIndex,reader);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
		
		
	}

	/**
	 * Without a length, the Blob content is read from the stream until it ends.
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream)throws SQLException
	{	
		try
		{
			m_preparedStatement.setBlob(parameterIndex,inputStream);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	}

	/**
	 * Without a length, the NClob content is read from the reader until it ends; errors take the
	 * same handleException path as every other delegating method.
	 */
	@Override
	public void setNClob(int parameterIndex, Reader reader)throws SQLException
	{
		try
		{
			m_preparedStatement.setNClob(parameterIndex,reader);
		}
		catch(SQLException sqlex)
		{
			throw handleException(sqlex);
		}
	
	}

	/**
	 * Prepared statement.
	 * 
	 */
	private final IJDBCPreparedStatement m_preparedStatement;
	/**
	 * Pooled connection.
	 */
	private final IPooledConnection m_pooledConnection;
}
