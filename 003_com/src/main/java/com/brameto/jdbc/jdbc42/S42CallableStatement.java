/*
 * JDBC 4.2 callable statement that adds the SQLType overloads: each reads the vendor type number
 * from the SQLType and forwards to the int-typed method inherited from the parent classes.
 * Name-based overloads either resolve the name to an index with getParameterIndex or pass the name
 * to the matching name-based int method. Because every SQLType argument is declared as SQLType,
 * each instanceof test fails only for null, and a null type is rejected as a feature not
 * implemented. The class also returns long counts for batch and update execution and wraps array
 * output parameters in S42Array.
 */
package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SPreparedStatement;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc41.S41CallableStatement;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLType;

/**
 * S42CallableStatement implementation of SCallableStatement.
 */
public class S42CallableStatement extends S41CallableStatement
{
    /**
     * Create a new S42CallableStatement.
     *
     * @param sql The SQL query.
     * @param statement the statement
     * @param conn the connection
     * @param concurrency concurrency of output ResultSet objects.
     * @throws SQLException If failed to initialize.
     */
    public S42CallableStatement(final String sql, final IStatement statement, final SConnection conn,
        final int concurrency) throws SQLException
    {
        super(sql, statement, conn, concurrency);
        // Assigned after the super call, so this value replaces whatever version the parent
        // constructors set.
        m_jdbcVersion = JDBCVersion.JDBC42;
    }

    private long m_longMaxRows = Long.MAX_VALUE;

    /**
     * {@inheritDoc}
     *
     * This method works exactly like the overload with an int scale value.
     */
    @Override
    public void registerOutParameter(final int parameterIndex, final SQLType targetSqlType) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, targetSqlType);

        if (targetSqlType instanceof SQLType)
        {
            // Registers with scale 0 through the scale overload; for exact numeric types that
            // scale entry is then removed from m_parameterScale, so a scale the caller never gave
            // is not kept for the index.
            registerOutParameter(parameterIndex, targetSqlType, 0);
            if (TypeUtilities.isExactNumericType(targetSqlType.getVendorTypeNumber()))
            {
                //remove scale for this parameter as user didn't specify scale
                m_parameterScale.remove(Integer.valueOf(parameterIndex));
            }
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void registerOutParameter(final int parameterIndex, final SQLType targetSqlType,
        final int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, targetSqlType, scale);

        if (targetSqlType instanceof SQLType)
        {
            // For JDBCType the vendor number is the java.sql.Types constant, for example
            // JDBCType.INTEGER gives 4, which the int overload then handles.
            int sqlType = targetSqlType.getVendorTypeNumber();
            registerOutParameter(parameterIndex, sqlType, scale);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void  registerOutParameter(final int parameterIndex, final SQLType targetSqlType,
        final String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, targetSqlType, typeName);

        if (targetSqlType instanceof SQLType)
        {
            int sqlType = targetSqlType.getVendorTypeNumber();
            // The type name is passed through unchanged with the converted int type.
            registerOutParameter(parameterIndex, sqlType, typeName);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * {@inheritDoc}
     *
     * This method behaves exactly like the version that uses an integer index to identify the parameter.
     */
    @Override
    public synchronized void registerOutParameter(final String parameterName, final SQLType targetSqlType)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, targetSqlType);

        if (targetSqlType instanceof SQLType)
        {
            // Same scale handling as the index version, but m_parameterScale is keyed by index, so
            // the name is resolved with getParameterIndex before the entry is removed.
            registerOutParameter(parameterName, targetSqlType, 0);
            if (TypeUtilities.isExactNumericType(targetSqlType.getVendorTypeNumber()))
            {
                //remove scale for this parameter as user didn't specify scale
                m_parameterScale.remove(Integer.valueOf(getParameterIndex(parameterName)));
            }
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void registerOutParameter(final String parameterName, final SQLType targetSqlType,
            final int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, targetSqlType, scale);

        if (targetSqlType instanceof SQLType)
        {
            int sqlType = targetSqlType.getVendorTypeNumber();
            // Passes the name itself, so name resolution happens in the inherited int-typed
            // method.
            registerOutParameter(parameterName, sqlType, scale);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void registerOutParameter(final String parameterName, final SQLType targetSqlType,
            final String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, targetSqlType, typeName);

        if (targetSqlType instanceof SQLType)
        {
            int sqlType = targetSqlType.getVendorTypeNumber();
            registerOutParameter(parameterName, sqlType, typeName);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }


    @Override
    public synchronized void setObject(final int parameterIndex, final Object x, final SQLType targetSqlType)
            throws SQLException
    {
        if(targetSqlType instanceof SQLType)
        {
            try
            {
                LogUtilities.logFunctionEntrance(m_logger, parameterIndex, x, targetSqlType);
                // Non-BigDecimal values keep scale 0.
                int scale = 0;
                if (x instanceof BigDecimal)
                {
                    // A BigDecimal value supplies its own scale, taken from the exact numeric
                    // metadata built for it.
                    scale = createExactNumMetadata((BigDecimal) x, 2).getScale();
                }
                // Forwards to the four-argument overload, which turns the SQLType into its vendor
                // number.
                setObject(parameterIndex, x, targetSqlType, scale);
            }
            catch (Exception e)
            {
                // Failures from the scale calculation or the forwarded call are converted to
                // SQLException here.
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void setObject(final int parameterIndex, final Object x, final SQLType targetSqlType,
            final int scaleOrLength) throws SQLException
    {
        LogUtilities.logFunctionEntrance(getLogger(), parameterIndex, x, targetSqlType, scaleOrLength);
        if (targetSqlType instanceof SQLType)
        {
            int targetSType = targetSqlType.getVendorTypeNumber();
            // The value is passed as scale or length unchanged; how it is read depends on the
            // inherited int-typed setObject.
            setObject(parameterIndex, x, targetSType, scaleOrLength);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void setObject(final String parameterName, final Object x, final SQLType targetSqlType)
      throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, x, targetSqlType);
        if (targetSqlType instanceof SQLType)
        {
            // Resolves the index first, then reuses the index overload so BigDecimal values get
            // the same scale handling.
            setObject(getParameterIndex(parameterName), x, targetSqlType);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void setObject(final String parameterName, final Object x, final SQLType targetSqlType,
            final int scaleOrLength) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, x, targetSqlType, scaleOrLength);
        if (targetSqlType instanceof SQLType)
        {
            // Resolves the name to an index, then goes through the index overload, which converts
            // the type.
            setObject(getParameterIndex(parameterName), x, targetSqlType, scaleOrLength);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException
    {
        try
        {
            // Runs every queued parameter set; the result tells whether there was nothing to run,
            // whether execution happened, or whether every set failed input conversion before
            // running.
            SPreparedStatement.BatchExecResult result = executePreparedAnyBatch();
            switch (result)
            {
                case BATCH_EXEC_NO_BATCHES:
                    // An empty batch yields an empty count array rather than an exception.
                    return new long[0];
                case BATCH_EXEC_SUCCEEDED:
                    // Combines the executor's results with the per-set conversion errors into long
                    // update counts.
                    return processLargeBatchResults(m_queryExecutor.getResults(),
                        getBatchParamConversionErrors(), SStatement.BatchType.MULTI_PARAM_SET);
                case BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION:
                    // Nothing reached the executor, so null results are passed and the outcome
                    // comes only from the conversion errors.
                    return processLargeBatchResults(null, getBatchParamConversionErrors(),
                        SStatement.BatchType.MULTI_PARAM_SET);
                default:
                    // An enum value not handled above ends as a RuntimeException that the catch
                    // below converts to SQLException.
                    throw new RuntimeException("Invalid enum value: " + result.name());
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate() throws SQLException
    {
        // Returns the long count from executeAnyUpdate as is, without narrowing it to int.
        return executeAnyUpdate();
    }

    /**
     * {@inheritDoc}
     *
     * @throws SQLException If an invalid index specified or data type is not an array.
     */
    @Override
    public Array getArray(final int parameterIndex) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
            // Fails on a closed statement before any output value is read.
            checkIfOpen();

            DataWrapper data = getOutputParameterValue(parameterIndex);
            // The DSI connection is fetched before the null test, so a failure here surfaces even
            // when the output value is SQL NULL.
            IConnection con = getParentConnection().getConnection();
            // A SQL NULL output parameter is returned as null.
            if (null == data.getArray())
            {
                return null;
            }
            // The array gets the DSI connection together with this statement's logger and warning
            // listener.
            return new S42Array(data.getArray(), con, m_logger, m_warningListener);
        }
        catch (Exception e)
        {
            // Errors such as an invalid index or a non-array output value are converted to
            // SQLException.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
