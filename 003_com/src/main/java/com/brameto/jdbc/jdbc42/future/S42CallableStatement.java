/*
 * Extends the JDBC 4.1 callable statement with the JDBC 4.2 calls: setObject and
 * registerOutParameter that take a java.sql.SQLType, plus the long-valued update count, batch,
 * update and max-rows methods. Each SQLType is wrapped in SqlTypeWrapper before it reaches the
 * shared setters or the output-parameter registration. Name-based overloads resolve the name to an
 * index, then delegate to the index form. Every public method other than the constructors is
 * synchronized on the statement. Methods with their own try block route any failure through
 * ExceptionConverter, so callers receive a SQLException.
 */
package com.brameto.jdbc.jdbc42.future;

import com.brameto.dsi.core.impl.DSIStatement;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.dataengine.utilities.SqlTypeWrapper;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.BaseStatement;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.future.SPreparedStatement;
import com.brameto.jdbc.jdbc41.future.S41CallableStatement;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLType;
import java.util.Collections;

public class S42CallableStatement
        extends S41CallableStatement
{
    public S42CallableStatement(String sql, IStatement dsiStatement, SConnection parentConnection, int id)
        throws SQLException
    {
        // Fixes the version to JDBC42. Subclasses that need another version call the five-argument
        // constructor directly.
        this(sql, dsiStatement, parentConnection, id, JDBCVersion.JDBC42);
    }

    public S42CallableStatement(
            String sql,
            IStatement dsiStatement,
            SConnection parentConnection,
            int id,
            JDBCVersion version)
        throws SQLException
    {
        super(sql, dsiStatement, parentConnection, id, version);
    }

    /**
     * Only the parameter index is logged on entry. The value and type are not logged.
     */
    public synchronized void setObject(final int parameterIndex, final Object x, final SQLType targetSqlType)
            throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        // The actual store is deferred into a NonStreamSetter callback, and setNonStream decides
        // when to invoke it for this index.
        setNonStream(parameterIndex,
                     new SPreparedStatement.NonStreamSetter()
                     {
                         public void set()
                            throws SQLException
                         {
                             // The setter receives the outer statement explicitly, because inside
                             // the anonymous class this refers to the callback.
                             s_objectSetterWithSQLType.set(S42CallableStatement.this,
                                                           parameterIndex,
                                                           x,
                                                           new SqlTypeWrapper(targetSqlType));
                         }
                     });

    }

    /**
     * Same as the three-argument form, but the scale is carried to a scale-aware setter.
     */
    public synchronized void setObject(final int parameterIndex, final Object x, final SQLType targetSqlType, final int scale)
            throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex,
                     new SPreparedStatement.NonStreamSetter()
                     {
                         public void set()
                                 throws SQLException
                         {
                             // The scale is passed to the setter through the temporary storage.
                             m_tempPrimitiveStorage = scale;
                             // The scale must be assigned to the temporary storage before this
                             // call, because the setter takes only the statement, index, value and
                             // type.
                             s_objectSetterWithSQLTypeAndScale.set(S42CallableStatement.this, parameterIndex, x, new SqlTypeWrapper(targetSqlType));
                         }
                     });
    }

    public synchronized void setObject(String parameterName, Object x, SQLType targetSqlType)
            throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // Java monitors are reentrant, so calling the synchronized index overload from here does
        // not block. That overload logs the entrance a second time with the index.
        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    public synchronized void setObject(String parameterName, Object x, SQLType targetSqlType, int scale)
            throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // getParameterIndex resolves the name first. Any failure there is thrown before the
        // delegated overload runs.
        setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
    }


    /**
     * {@inheritDoc}
     */
    public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException
    {
        try
        {
            // The batch runs through the inherited prepared-batch executor, and only its outcome
            // enum is inspected here.
            SPreparedStatement.BatchExecResult result = executePreparedAnyBatch();
            switch (result)
            {
                case BATCH_EXEC_NO_BATCHES:
                    // With nothing queued, an empty long array is returned rather than an error.
                    return new long[0];
                case BATCH_EXEC_SUCCEEDED:
                    // On success the per-set results are read from the results iterator. An empty
                    // Integer list and the multi-parameter-set batch type are passed to build the
                    // long counts.
                    return processLargeBatchResults(
                        getResultsIterator(), Collections.<Integer>emptyList(), BaseStatement.BaseBatchType.MULTI_PARAM_SET);
                default:
                    // Any outcome not handled above raises a RuntimeException. The catch below
                    // turns it into a SQLException.
                    throw new RuntimeException("Invalid enum value: " + result.name());
            }
        }
        catch (Exception e)
        {
            // Every exception from the batch path, checked or unchecked, leaves this method as a
            // SQLException built by the converter.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }


    /**
     * {@inheritDoc}
     */
    public synchronized long executeLargeUpdate() throws SQLException
    {
        // Shares the inherited update helper, which yields a long, so counts past the int range
        // are not truncated.
        return executeAnyUpdate();
    }

        /**
     * {@inheritDoc}
     */
    public synchronized long executeLargeUpdate(String sql) throws SQLException 
    {
        try 
        {
            LogUtilities.logFunctionEntrance(m_logger, sql);
            checkIfOpen();
            // These SQL-string overloads never run SQL: once checkIfOpen passes, they always raise
            // INVALID_STMT_ACTION as non-transient. A closed statement fails at checkIfOpen
            // instead.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        } 
        catch (Exception e) 
        {
            // The exception raised just above is also caught here and passed through the converter
            // together with the logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException 
    {
        try 
        {
            LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        } 
        catch (Exception e) 
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException 
    {
        try 
        {
            LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
            checkIfOpen();
            // The column index array is only logged; the call is rejected like the other
            // SQL-string overloads.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        } 
        catch (Exception e) 
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized long executeLargeUpdate(String sql, String[] columnNames) throws SQLException 
    {
        try 
        {
            LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
            checkIfOpen();
            // The column name array is only logged before the same rejection.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        } 
        catch (Exception e) 
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }



    /**
     * {@inheritDoc}
     */
    public synchronized long getLargeUpdateCount() throws SQLException
    {
        // The long count comes from the same inherited helper that serves the int update count.
        return  getAnyUpdateCount();
    }


    /**
     * {@inheritDoc}
     */
    public synchronized long getLargeMaxRows() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);

            // The open check comes before the property read, so a closed statement reports that
            // error rather than a property lookup failure.
            checkIfOpen();

            // Property 2 is the statement's max rows setting.
            return m_statement.getProperty(DSIStatement.PROP_MAX_ROWS).getLong();
        }
        catch (Exception e)
        {
            // Failures from the open check or the property read are converted here with the logger
            // attached.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void setLargeMaxRows(long max) throws SQLException
    {
        // Validation and storage of the limit are left to the inherited helper that also backs the
        // int form.
        setAnyMaxRows(max);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType);

        // The registration carries only the wrapped type. The scale and typeName variants below
        // use other registration constructors.
        registerOutputParameter(parameterIndex, new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType)));
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, scale);

        // The scale is stored in the registration object alongside the wrapped type.
        registerOutputParameter(parameterIndex, new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType), scale));
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, typeName);

        // The typeName goes into the registration in place of a scale.
        registerOutputParameter(parameterIndex, new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType), typeName));
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void registerOutParameter(String parameterName, SQLType sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType);

        // Unlike the index overloads, the name form resolves the index first and then calls
        // registerOutputParameter directly, not the public index overload.
        registerOutputParameter(getParameterIndex(parameterName), new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType)));
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void registerOutParameter(String parameterName, SQLType sqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType ,scale);

        // Resolution of the name to an index happens before the registration object is built.
        registerOutputParameter(getParameterIndex(parameterName), new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType), scale));
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void registerOutParameter(String parameterName, SQLType sqlType, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType, typeName);

        // An unknown name fails in getParameterIndex, so no registration is created.
        registerOutputParameter(getParameterIndex(parameterName), new IJDBCExecution.OutputParameterRegistration(new SqlTypeWrapper(sqlType), typeName));
    }

}
