/*
 * Adds the JDBC 4.2 parts of a prepared statement: setObject overloads that take an SQLType,
 * long-valued batch and update execution, and long-valued max-rows access. Each setObject builds
 * an anonymous NonStreamSetter for the inherited setNonStream and wraps the SQLType in a
 * SqlTypeWrapper before calling a shared static setter with this statement. The execute, count and
 * max-rows methods either delegate to inherited helpers or route failures through
 * ExceptionConverter with m_warningListener and m_logger. Every method is synchronized on the
 * statement, so calls on one instance from different threads run one at a time.
 */
package com.brameto.jdbc.jdbc42.future;

import com.brameto.dsi.core.impl.DSIStatement;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.utilities.SqlTypeWrapper;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.BaseStatement;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.future.SPreparedStatement;
import com.brameto.jdbc.jdbc41.future.S41PreparedStatement;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLType;
import java.util.Collections;

/**
 * JDBC 4.2 implementation of SPreparedStatement.
 */
public class S42PreparedStatement extends S41PreparedStatement
{
    /**
     * @see S42Statement #S42Statement(IStatement, SConnection, int)
     */
    public S42PreparedStatement(String sql,
                                IStatement statement,
                                SConnection connection,
                                int nCursorType) throws SQLException
    {
        // Defaults the version to JDBC42, so callers that pass no version get the 4.2 behaviour.
        this(sql, statement, connection, nCursorType, JDBCVersion.JDBC42);
    }

    /**
     * @see S42Statement #S42Statement(IStatement, SConnection, int, JDBCVersion)
     */
    public S42PreparedStatement(String sql,
                                IStatement statement,
                                SConnection connection,
                                int nCursorType,
                                JDBCVersion jdbcVersion) throws SQLException
    {
        // All construction work is left to the JDBC 4.1 base class, and this class declares no
        // fields of its own.
        super(sql, statement, connection, nCursorType, jdbcVersion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void setObject(
        final int parameterIndex,
        final Object x,
        final SQLType targetSqlType) throws SQLException
    {
        // Only the parameter index is logged, not the value or the target type.
        LogUtilities.logFunctionEntranceOneLong(
            m_logger,
            parameterIndex
        );

        // setNonStream receives the index and a deferred setter, and the binding itself happens
        // only when setNonStream calls set().
        setNonStream(
            parameterIndex,
            new SPreparedStatement.NonStreamSetter()
            {
                @Override public void set() throws SQLException
                {
                    // The statement passes itself as the target, and the SQLType reaches the
                    // shared static setter only in its SqlTypeWrapper form.
                    s_objectSetterWithSQLType.set(
                        S42PreparedStatement.this,
                        parameterIndex,
                        x,
                        new SqlTypeWrapper(targetSqlType)
                    );
                }
            });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void setObject(
        final int parameterIndex,
        final Object x,
        final SQLType targetSqlType,
        final int scale) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(
            m_logger,
            parameterIndex
        );

        setNonStream(
            parameterIndex,
            new SPreparedStatement.NonStreamSetter()
            {
                @Override public void set() throws SQLException
                {
                    // The setter call below takes no scale argument, so the scale travels in the
                    // inherited m_tempPrimitiveStorage field. It must be assigned first, and the
                    // method's synchronization keeps other synchronized calls on this statement
                    // from overwriting it before the setter runs.
                    m_tempPrimitiveStorage = scale;
                    s_objectSetterWithSQLTypeAndScale.set(
                        S42PreparedStatement.this,
                        parameterIndex,
                        x,
                        new SqlTypeWrapper(targetSqlType)
                    );
                }
            });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public long[] executeLargeBatch() throws SQLException, BatchUpdateException
    {
        try
        {
            // The enum result picks the outcome: no queued batches, a successful run, or any other
            // value.
            SPreparedStatement.BatchExecResult res = executePreparedAnyBatch();
            switch (res)
            {
                case BATCH_EXEC_NO_BATCHES:
                {
                    // With no batches the result is an empty long array, not an exception.
                    return new long[0];
                }
                case BATCH_EXEC_SUCCEEDED:
                {
                    // Per-batch counts come from the results iterator as longs. An empty list is
                    // passed as the second argument, and MULTI_PARAM_SET is passed as the batch
                    // type.
                    return processLargeBatchResults(
                        getResultsIterator(),
                        Collections.<Long>emptyList(),
                        BaseStatement.BaseBatchType.MULTI_PARAM_SET
                    );
                }
                default:
                {
                    // Any other enum value raises a RuntimeException, which the catch below turns
                    // into an SQLException like every other failure.
                    throw new RuntimeException("Invalid enum value: " + res.name());
                }
            }
        } catch (Exception e)
        {
            // Every failure in this method leaves through the converter, which also receives the
            // warning listener and the logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public long executeLargeUpdate() throws SQLException
    {
        // Returns the inherited helper's count as a long, with no narrowing to int.
        return executeAnyUpdate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public long executeLargeUpdate(String sql) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, sql);

            // The open check comes before the unconditional error, so an exception it raises is
            // reported instead of INVALID_STMT_ACTION.
            checkIfOpen();
            // SQL text cannot be run through this statement: once the open check passes, the call
            // always fails with a non-transient invalid-action error.
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.NON_TRANSIENT
            );
        }
        catch (Exception e)
        {
            // The SQLException thrown just above is caught here and passed through the converter a
            // second time, along with anything checkIfOpen threw.
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                m_warningListener,
                m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(
                m_logger,
                sql,
                autoGeneratedKeys
            );

            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.NON_TRANSIENT
            );
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                m_warningListener,
                m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(
                m_logger,
                sql,
                columnIndexes
            );

            // Same pattern again, and columnIndexes is only logged.
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.NON_TRANSIENT
            );
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                m_warningListener,
                m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(
                m_logger,
                sql,
                columnNames
            );

            // Same pattern, and columnNames is only logged.
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.NON_TRANSIENT
            );
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                m_warningListener,
                m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public long getLargeUpdateCount() throws SQLException
    {
        // Returns the inherited helper's update count as a long.
        return getAnyUpdateCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public long getLargeMaxRows() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            // The open check comes before the property read, so this fails before m_statement is
            // consulted if checkIfOpen throws.
            checkIfOpen();
            // Property 2 holds the maximum row count.
            return m_statement.getProperty(DSIStatement.PROP_MAX_ROWS).getLong();
        } catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                m_warningListener,
                m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void setLargeMaxRows(long max) throws SQLException
    {
        // The full long value goes to the inherited helper without narrowing here.
        setAnyMaxRows(max);
    }
}
