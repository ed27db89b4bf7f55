/*
 * Answers JDBC ParameterMetaData calls for a prepared statement from a list of DSI parameter
 * descriptors. Every per-parameter method first goes through getParameter, which turns the 1-based
 * JDBC index into a list position and rejects indexes out of range. It then reads either the
 * descriptor or its TypeMetadata. Nullability and mode are mapped to JDBC constants, with
 * "unknown" whenever the descriptor has no value. The class name comes from the same mapping that
 * SResultSetMetaData uses.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * ParameterMetaData over the list of parameter descriptors of a prepared statement, in
 * parameter order.
 */
public class SParameterMetaData implements ParameterMetaData
{
    /**
     * The parameter descriptors; entry i describes parameter i + 1.
     */
    private final ArrayList<ParameterMetadata> m_parameters;

    /**
     * The logger.
     */
    protected final ILogger m_logger;

    /**
     * The warning listener of the owning statement.
     */
    protected final IWarningListener m_warningListener;

    /**
     * Constructor.
     *
     * @param parameters The parameter descriptors, in parameter order.
     * @param logger The logger.
     * @param warningListener The warning listener.
     */
    public SParameterMetaData(ArrayList<ParameterMetadata> parameters, ILogger logger,
        IWarningListener warningListener)
    {
        LogUtilities.logFunctionEntrance(logger, parameters, logger, warningListener);
        // With a null list the count is 0, and every indexed call then fails with
        // INVALID_PARAM_INDEX.
        m_parameters = null == parameters ? new ArrayList<ParameterMetadata>() : parameters;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    /**
     * Gets the descriptor of the given 1-based parameter.
     *
     * @param param The 1-based parameter index.
     * @return The descriptor.
     * @throws SQLException If the index is out of range.
     */
    protected ParameterMetadata getParameter(int param) throws SQLException
    {
        // Valid indexes are 1 to size. With 3 parameters, 0 and 4 are rejected, and 3 reads list
        // entry 2.
        if (1 > param || m_parameters.size() < param)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_INDEX,
                m_warningListener, ExceptionType.DEFAULT, String.valueOf(param));
        }
        return m_parameters.get(param - 1);
    }

    /**
     * This is the list size, so it is the highest index that getParameter accepts.
     */
    @Override
    public int getParameterCount() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_parameters.size();
    }

    @Override
    public int isNullable(int param) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, param);
        Nullable nullable = getParameter(param).getNullable();
        // The enum values are the JDBC constants: 0 no nulls, 1 nullable, 2 unknown.
        return null == nullable ? ParameterMetaData.parameterNullableUnknown : nullable.getIntValue();
    }

    @Override
    public boolean isSigned(int param) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, param);
        // Signedness, precision, scale, type code and type name all come straight from the
        // descriptor's TypeMetadata, with no conversion.
        return getParameter(param).getTypeMetadata().isSigned();
    }

    @Override
    public int getPrecision(int param) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, param);
        return getParameter(param).getTypeMetadata().getPrecision();
    }

    @Override
    public int getScale(int param) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, param);
        return getParameter(param).getTypeMetadata().getScale();
    }

    @Override
    public int getParameterType(int param) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, param);
        return getParameter(param).getTypeMetadata().getType();
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, param);
        return getParameter(param).getTypeMetadata().getTypeName();
    }

    @Override
    public String getParameterClassName(int param) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, param);
        TypeMetadata meta = getParameter(param).getTypeMetadata();
        // Parameters and result columns share one mapping from the type code and signedness to a
        // Java class name, so the same type gives the same class name in both.
        return SResultSetMetaData.getClassName(meta.getType(), meta.isSigned());
    }

    @Override
    public int getParameterMode(int param) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, param);
        ParameterType type = getParameter(param).getParameterType();
        // A descriptor with no parameter type is reported as parameterModeUnknown rather than
        // failing.
        if (null == type)
        {
            return ParameterMetaData.parameterModeUnknown;
        }
        switch (type)
        {
            case INPUT:
                return ParameterMetaData.parameterModeIn;
            case INPUT_OUTPUT:
                return ParameterMetaData.parameterModeInOut;
            case OUTPUT:
            case RETURN_VALUE:
                // A return value is read back like an output parameter.
                return ParameterMetaData.parameterModeOut;
            // Any parameter type not listed above also maps to unknown.
            default:
                return ParameterMetaData.parameterModeUnknown;
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Wrapping and unwrapping are handled by WrapperUtilities against this object.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

}
