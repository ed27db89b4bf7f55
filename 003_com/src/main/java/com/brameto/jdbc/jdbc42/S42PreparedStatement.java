package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.core.impl.DSIStatement;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.IResults;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SParameterMetaData;
import com.brameto.jdbc.common.SPreparedStatement;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc41.S41PreparedStatement;
import com.brameto.jdbc.jdbc42.utilities.CustomSqlTypes;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.JDBCType;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;
import java.util.Iterator;
import java.util.List;

/**
 * S42PreparedStatement implements the JDBC 4 interface that represents a pre-compiled SQL statement.
 *
 */
public class S42PreparedStatement extends S41PreparedStatement
{

	/**
	 * Constructor.
	 *
	 * @param sql         the SQL queries of this statement
	 * @param statement   associated the IStatement used by this statement
	 * @param parent      parent connection
	 * @param concurrency the result set concurrency for this statements.
	 * @throws SQLException
	 */
	public S42PreparedStatement( String sql, IStatement statement, SConnection parent, int concurrency)
			throws SQLException
	{
		super( sql, statement, parent, concurrency);
		// Set after the superclass constructor returns, so anything the superclass constructor
		// reads sees the inherited version value rather than JDBC42.
		m_jdbcVersion = JDBCVersion.JDBC42;

	}

	/**
	 * Starts at Long.MAX_VALUE; nothing in this class reads or writes it after initialisation.
	 */
	private long m_longTotal = Long.MAX_VALUE;

	/**
	 * Picks the JDBC 4.2 forward-only result set classes, updatable or read-only, so result sets
	 * from this statement report the same JDBC version as the statement.
	 */
	@Override
	protected ResultSet createResultSet( IResultSet internalResultSet, boolean updatable, int fetchSize)
			throws SQLException
	{
		ResultSet resultSet;
		if ( updatable )
		{
			resultSet = new S42UpdatableForwardResultSet( this, internalResultSet, getLogger());
		} else
		{
			resultSet = new S42ForwardResultSet( this, internalResultSet, getLogger());
		}

		// The fetch size is applied to the new result set before it is returned, so the caller
		// never sees a result set with the default fetch size.
		resultSet.setFetchSize( fetchSize);

		return resultSet;
	}

	/**
	 * Metadata is built once, from the first execution result, and cached; later calls return the
	 * cached object, even a null one, without touching the executor again.
	 */
	@Override
	public synchronized ResultSetMetaData getMetaData() throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( getLogger() );
			checkIfOpen();

			if ( null == getResultSetMetaData() )
			{

				IResults execResults = getQueryExecutor().getResults();

				Iterator< ExecutionResult > itr = execResults.getResultItr();
				// With no execution results at all there is nothing to describe, so null is
				// returned and nothing is cached.
				if ( !itr.hasNext() )
				{
					return null; // No results, so there is no metadata for this query.
				}
				ExecutionResult execResult = itr.next();

				// When the first result is an update count rather than a result set, nothing is
				// cached and the cached value, null unless set earlier, is returned.
				if ( ExecutionResultType.RESULT_SET == execResult.getType() )
				{
					IResultSet result = (IResultSet)execResult.getResult();
					setResultSetMetadata( createResultSetMetaData( result) );
				}

			}

			return getResultSetMetaData();
		} catch (Exception e)
		{
			// Every failure, including a closed statement, leaves this method as a SQLException
			// through the shared converter.
			throw ExceptionConverter.getInstance().toSQLException( e, getWarningListener(), getLogger() );
		}
	}

	/**
	 * Returns null when the engine reports no select columns, so a statement with no column list
	 * yields null metadata instead of an empty metadata object.
	 */
	@Override
	protected SResultSetMetaData createResultSetMetaData( IResultSet internalResultSet)
			throws SQLException
	{
		try
		{
			List< ? extends IColumn > metadataColumns = internalResultSet.getSelectColumns();

			if ( null == metadataColumns )
			{
				return null;
			}

			return new S42ResultSetMetaData( metadataColumns, getLogger(), getWarningListener());
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, getWarningListener(), getLogger() );
		}

	}

	/**
	 * Gets a ParameterMetaData object for the returned parameter information from this PreparedStatement.
	 *
	 * @return A ParameterMetaData object that contains the parameter information.
	 * @throws SQLException
	 */
	@Override
	public synchronized ParameterMetaData getParameterMetaData() throws SQLException
	{

		try
		{
			LogUtilities.logFunctionEntrance( getLogger() );

			checkIfOpen();

			// Parameter metadata is created on the first call and reused until something clears
			// the cached object.
			if ( null == getOpenParamMetaData() )
			{
				SParameterMetaData parameterMetadata = null;

				parameterMetadata = new S42ParameterMetaData( getParameterMetadataList(), getLogger(),
						getWarningListener());

				setOpenParamMetaData( parameterMetadata );
			}

			return getOpenParamMetaData();
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, getWarningListener(), getLogger() );
		}
	}

	/**
	 * Only JDBCType and CustomSqlTypes values are accepted because the vendor type number is
	 * passed on as an int type code; any other SQLType implementation fails as not implemented.
	 */
	@Override
	public synchronized void setObject( int parameterIndex, Object value, SQLType targetJdbcType)
			throws SQLException
	{
		// JDBCTypes and CustomSqlTypes are the only acceptable input for the targetJdbcType
		if (targetJdbcType instanceof JDBCType || targetJdbcType instanceof CustomSqlTypes )
		{
			// Delegates to the int-typed setObject overload, so conversion rules live in one
			// place.
			int targetSType = targetJdbcType.getVendorTypeNumber();
			setObject( parameterIndex, value, targetSType );
		} else
		{
			throw ExceptionConverter.getInstance().toSQLException( JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
					ExceptionType.FEATURE_NOT_IMPLEMENTED );
		}
	}

	@Override
	public synchronized void setObject( int parameterIndex, Object value, SQLType targetJdbcType, int scale) throws SQLException
	{
		LogUtilities.logFunctionEntrance( getLogger(), parameterIndex, value, targetJdbcType, scale );
		// JDBCTypes and CustomSqlTypes are the only acceptable input for the targetJdbcType
		if (targetJdbcType instanceof JDBCType || targetJdbcType instanceof CustomSqlTypes )
		{
			// Same delegation as the three-argument overload, passing the scale on as given.
			int targetSType = targetJdbcType.getVendorTypeNumber();
			setObject( parameterIndex, value, targetSType, scale );
		} else
		{
			throw ExceptionConverter.getInstance().toSQLException( JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
					ExceptionType.FEATURE_NOT_IMPLEMENTED );
		}
	}

	/**
	 * Executes the batch of prepared statements as a single batch.
	 *
	 * @return An array of update counts containing one element for each command in the batch.
	 * @throws SQLException
	 * @throws BatchUpdateException If any failure occurs during execution.
	 */
	@Override
	public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException
	{
		try
		{
			// The batch result decides whether there is anything to read from the executor;
			// input-conversion failures are collected separately and merged into the returned
			// counts.
			SPreparedStatement.BatchExecResult result = executePreparedAnyBatch();

			switch (result)
			{
				case BATCH_EXEC_NO_BATCHES:
					// An empty batch yields an empty array without reading results.
					return new long[0];
				case BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION:
					// When every parameter set failed to convert, no results exist, so null is
					// passed and only the collected conversion errors shape the output.
					return processLargeBatchResults( null, getBatchParamConversionErrors(), SStatement.BatchType.MULTI_PARAM_SET );
				case BATCH_EXEC_SUCCEEDED:
					// m_queryExecutor.getResults() will return IResults containing prepare statement.
					// Extract the data from this IResults.
					return processLargeBatchResults( m_queryExecutor.getResults(),
							getBatchParamConversionErrors(), SStatement.BatchType.MULTI_PARAM_SET );
				default:
					// Reached only if a new BatchExecResult value is added without a matching case
					// here; the exception is turned into a SQLException by the catch below.
					throw new RuntimeException( "Invalid enum value: " + result.name() );
			}
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, m_warningListener, m_logger );
		}
	}
	/**
	 * Executes the SQL statement in this method, which should be an SQL Data Manipulation Language(DML) statement, such
	 * as INSERT,UPDATE or DELETE statement or an SQL statement that returns nothing.
	 *
	 * @return the row count for SQL Data Manipulation Language(DML) statements, or 0 for statements that return nothing
	 * @throws SQLException
	 */
	@Override
	public synchronized long executeLargeUpdate() throws SQLException
	{
		return executeAnyUpdate();
	}

	/**
	 * Not allowed on a prepared statement; always throws.
	 */
	@Override
	public synchronized long executeLargeUpdate( String sql) throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( m_logger, sql );

			checkIfOpen();
			throw ExceptionConverter.getInstance().toSQLException( JDBCMessageKey.INVALID_STMT_ACTION ,
					m_warningListener, ExceptionType.NON_TRANSIENT );
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, m_warningListener, m_logger );
		}
	}

	/**
	 * Always throws for the same reason as the single-argument overload.
	 */
	@Override
	public synchronized long executeLargeUpdate( String sql, int autoGeneratedKeys) throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( m_logger, sql, autoGeneratedKeys );

			checkIfOpen();
			throw ExceptionConverter.getInstance().toSQLException( JDBCMessageKey.INVALID_STMT_ACTION ,
					m_warningListener, ExceptionType.NON_TRANSIENT );
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, m_warningListener, m_logger );
		}
	}

	/**
	 * Always throws for the same reason as the single-argument overload.
	 */
	@Override
	public synchronized long executeLargeUpdate( String sql, int[] columnIndexes) throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( m_logger, sql, columnIndexes );

			checkIfOpen();
			throw ExceptionConverter.getInstance().toSQLException( JDBCMessageKey.INVALID_STMT_ACTION ,
					m_warningListener, ExceptionType.NON_TRANSIENT );
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, m_warningListener, m_logger );
		}
	}

	/**
	 * Always throws for the same reason as the single-argument overload.
	 */
	@Override
	public synchronized long executeLargeUpdate( String sql, String[] columnNames) throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( m_logger, sql, columnNames );

			checkIfOpen();
			throw ExceptionConverter.getInstance().toSQLException( JDBCMessageKey.INVALID_STMT_ACTION ,
					m_warningListener, ExceptionType.NON_TRANSIENT );
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, m_warningListener, m_logger );
		}
	}

	@Override
	public synchronized long getLargeUpdateCount() throws SQLException
	{
		return getAnyUpdateCount();
	}

	/**
	 * Retrieves the maximum number of rows that a ResultSet object produced by this Statement object can contain.
	 *
	 * @return the current max rows limit; zero means unlimited
	 * @throws SQLException if a database access error occurs or this method is called on a closed Statement
	 */
	@Override
	public synchronized long getLargeMaxRows() throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( m_logger );

			checkIfOpen();
			// Property 2 holds the statement's max rows setting.
			Variant variant = m_statement.getProperty( DSIStatement.PROP_MAX_ROWS );
			return variant.getLong();
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, m_warningListener, m_logger );
		}
	}

	/**
	 * Sets the limit for the maximum number of rows that any ResultSet object generated by this Statement object
	 * can contain to the given number. If the limit is exceeded, the excess
	 * rows are silently dropped.
	 *
	 * @param max the new max rows limit; zero means unlimited
	 * @throws SQLException if a database access error occurs; this method is called on a closed Statement or the
	 *                      condition max >= 0 is not satisfied
	 * @see #getLargeMaxRows
	 */
	@Override
	public synchronized void setLargeMaxRows( long max) throws SQLException
	{
		// Validation of the limit, including rejection of negative values, is left to
		// setAnyMaxRows.
		setAnyMaxRows( max );
	}
}
