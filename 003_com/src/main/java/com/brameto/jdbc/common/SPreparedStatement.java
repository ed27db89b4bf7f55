/*
 * Implements a JDBC prepared statement on top of the query executor held by SStatement. The SQL is
 * prepared once when the object is built, and the parameter descriptions returned then fix how
 * many values the statement takes and which of them are inputs. The setXxx methods only check the
 * index and nullability and store a ParameterValue in m_currentParams, reading streams and LOBs
 * into memory at that moment. Conversion to typed DataWrapper inputs waits until convertParameters
 * runs, for one row in doExecute or for each row queued by addBatch in executePreparedAnyBatch.
 * Both paths end in executeWithParams, which leaves the results in m_results and the contexts in
 * m_lastContexts for the result and metadata methods that follow.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.IResults;
import com.brameto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.dsi.utilities.CalendarSetter;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IJDBCPreparedStatement;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.FunctionID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Prepared statement over a classic IQueryExecutor. The SQL is prepared once, in the constructor.
 * Parameter values are kept as set (SQL type, value, scale) and converted to DataWrapper values,
 * wrapped in ParameterInputValue objects, when the statement executes or a row is added to the
 * batch; a batch row whose values cannot be converted is not sent and fails on its own.
 */
public abstract class SPreparedStatement extends SStatement implements IJDBCPreparedStatement
{
    /**
     * Outcome of {@link #executePreparedAnyBatch()}.
     */
    protected enum BatchExecResult
    {
        /** The batch was executed. */
        BATCH_EXEC_SUCCEEDED,

        /** There was no batch row to execute. */
        BATCH_EXEC_NO_BATCHES,

        /** No batch row could be converted, so nothing was executed. */
        BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION
    }

    /**
     * A parameter value as set: the SQL type it is sent as, the value (null for NULL) and the
     * scale for exact numeric types (-1 when none is given).
     */
    protected static final class ParameterValue
    {
        /**
         * The SQL type chosen by the setter, or the target type given to setObject; convertValue
         * turns the stored value into this type only when the statement runs.
         */
        final int m_sqlType;

        /**
         * Kept as the setter supplied it, so a String may later become a number, date or boolean;
         * streams and LOBs have already been read into a String or byte[].
         */
        final Object m_value;

        /**
         * Only DECIMAL and NUMERIC use it: convertValue rounds to it when it is zero or more, and
         * -1 leaves the value's own scale.
         */
        final int m_scale;

        ParameterValue(int sqlType, Object value, int scale)
        {
            m_sqlType = sqlType;
            m_value = value;
            m_scale = scale;
        }
    }

    /** The SQL this statement was prepared with. */
    private final String m_preparedSql;

    /** The parameters, as the query executor describes them. */
    private final ArrayList<ParameterMetadata> m_parameterMetadata;

    /** The current parameter values, by zero-based index; null where unset. */
    private final ParameterValue[] m_currentParams;

    /** The rows added with addBatch(). */
    private final List<ParameterValue[]> m_batchRows = new ArrayList<ParameterValue[]>();

    /** One entry per row of the last executed batch, the conversion error of the row or null. */
    private List<SQLException> m_batchParamConversionErrors = new ArrayList<SQLException>();

    /** The execution contexts of the last execution (they hold the output values). */
    private ExecutionContexts m_lastContexts = null;

    /**
     * Result set metadata cached by execute(), executeQuery() or getMetaData(); doExecute resets
     * it to null after every run, so it never describes an earlier execution.
     */
    private SResultSetMetaData m_metadata = null;

    /**
     * Built on the first getParameterMetaData call and then kept, since the parameter descriptions
     * it wraps are fixed when the statement is constructed.
     */
    private SParameterMetaData m_openParamMetaData = null;

    /**
     * Creates a prepared statement and prepares the SQL.
     *
     * @param sql The SQL.
     * @param statement The DSI statement.
     * @param conn The connection that created this statement.
     * @param concurrency The result set concurrency.
     * @throws SQLException If the SQL cannot be prepared.
     */
    public SPreparedStatement(String sql, IStatement statement, SConnection conn, int concurrency)
        throws SQLException
    {
        super(statement, conn, concurrency);

        try
        {
            LogUtilities.logFunctionEntrance(m_logger, sql, statement, conn);
            checkIfNullSQL(sql);

            m_preparedSql = sql;
            // Later executions reuse the executor prepared here; neither doExecute nor the batch
            // path prepares again.
            doPrepare(m_preparedSql, false, false, true);

            // The descriptions are copied into a list owned by this statement, and m_currentParams
            // is sized to match, so parameter number n lives at index n - 1 in both structures.
            m_parameterMetadata = new ArrayList<ParameterMetadata>(m_queryExecutor.getMetadataForParameters());
            m_currentParams = new ParameterValue[m_parameterMetadata.size()];

            // A parameter whose direction is UNKNOWN passes this check and is later treated as
            // INPUT by getParameterType; OUTPUT, INPUT_OUTPUT and RETURN_VALUE parameters make
            // construction fail unless isCallableStatement returns true.
            boolean isCallableStatement = isCallableStatement();
            for (ParameterMetadata meta : m_parameterMetadata)
            {
                ParameterType paramType = meta.getParameterType();
                // A plain prepared statement accepts input parameters only.
                if (!isCallableStatement && (ParameterType.INPUT != paramType) && (ParameterType.UNKNOWN != paramType))
                {
                    throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.INVALID_PARAM_INPUT_ONLY, m_warningListener, ExceptionType.DATA,
                        String.valueOf(meta.getParameterNumber()));
                }
            }
        }
        catch (Exception e)
        {
            // The executor and data engine prepared so far are released before the error is
            // converted; the connection closes the DSI statement.
            doClose();
            // Every error raised inside the try, including the one built in the loop above, passes
            // through this converter before it leaves the constructor.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    ////////////////////////////////
    // Accessors used by the subclasses

    /**
     * @return The query executor of this statement.
     */
    protected IQueryExecutor getQueryExecutor()
    {
        return m_queryExecutor;
    }

    /**
     * @return The parameters, as the query executor describes them.
     */
    protected ArrayList<ParameterMetadata> getParameterMetadataList()
    {
        // The field itself is returned, so callers share the same list that convertParameters and
        // toInputValue read.
        return m_parameterMetadata;
    }

    /**
     * @return The SQL this statement was prepared with.
     */
    protected final String getPreparedSql()
    {
        return m_preparedSql;
    }

    /**
     * @return The cached result set metadata, or null.
     */
    protected ResultSetMetaData getResultSetMetaData()
    {
        return m_metadata;
    }

    /**
     * @param toSet The result set metadata to cache, or null to drop it.
     */
    protected void setResultSetMetadata(SResultSetMetaData toSet)
    {
        m_metadata = toSet;
    }

    /**
     * @return The cached parameter metadata, or null.
     */
    protected ParameterMetaData getOpenParamMetaData()
    {
        return m_openParamMetaData;
    }

    /**
     * @param toSet The parameter metadata to cache.
     */
    protected void setOpenParamMetaData(SParameterMetaData toSet)
    {
        m_openParamMetaData = toSet;
    }

    /**
     * @return One entry per row of the last executed batch: the conversion error of the row, or
     *         null for a row that was sent.
     */
    protected List<SQLException> getBatchParamConversionErrors()
    {
        // The list is replaced at the start of each executePreparedAnyBatch, so it reflects only
        // the most recent batch; entry k belongs to the k-th queued row, in addBatch order.
        return m_batchParamConversionErrors;
    }

    /**
     * @return The execution contexts of the last execution, or null.
     */
    protected final ExecutionContexts getLastExecutionContexts()
    {
        return m_lastContexts;
    }

    /**
     * @return Whether output parameters are allowed (callable statements).
     */
    protected boolean isCallableStatement()
    {
        // Returning true lets the constructor accept OUTPUT, INPUT_OUTPUT and RETURN_VALUE
        // parameters; in this class it is always false.
        return false;
    }

    /**
     * Creates the metadata of a result set.
     *
     * @param internalResultSet The result set.
     * @return The metadata, or null when the result set has no column list.
     * @throws SQLException If it cannot be created.
     */
    protected SResultSetMetaData createResultSetMetaData(IResultSet internalResultSet) throws SQLException
    {
        try
        {
            // A result set without a column list yields null, which the callers store as the
            // cached metadata.
            List<? extends IColumn> columns = internalResultSet.getSelectColumns();
            if (null == columns)
            {
                return null;
            }
            return new SResultSetMetaData(columns, getLogger(), getWarningListener());
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    ////////////////////////////////
    // Parameter checks

    /**
     * @param parameterIndex A 1-based parameter index.
     * @return Whether it is a valid index.
     */
    protected final boolean isValidParameterIndex(int parameterIndex)
    {
        // With n parameters the valid range is 1 to n; a statement without parameters accepts no
        // index at all.
        return (parameterIndex >= 1) && (parameterIndex <= m_currentParams.length);
    }

    /**
     * @param parameterIndex A 1-based parameter index.
     * @throws SQLException Always: the index is invalid.
     */
    protected final void throwInvalidParameterIndexException(int parameterIndex) throws SQLException
    {
        throw ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_PARAM_INDEX, m_warningListener, ExceptionType.DEFAULT,
            String.valueOf(parameterIndex));
    }

    /**
     * @param parameterIndex A 1-based parameter index.
     * @return The direction of the parameter.
     * @throws SQLException If the index is invalid.
     */
    protected final ParameterType getParameterType(int parameterIndex) throws SQLException
    {
        if (!isValidParameterIndex(parameterIndex))
        {
            throwInvalidParameterIndexException(parameterIndex);
        }
        ParameterType type = m_parameterMetadata.get(parameterIndex - 1).getParameterType();
        // UNKNOWN is reported as INPUT, so such a parameter accepts a value and isOutputParameter
        // returns false for it.
        return (ParameterType.UNKNOWN == type) ? ParameterType.INPUT : type;
    }

    /**
     * @param parameterIndex A 1-based parameter index.
     * @return Whether the parameter takes a value (INPUT or INPUT_OUTPUT).
     * @throws SQLException If the index is invalid.
     */
    protected final boolean isInputParameter(int parameterIndex) throws SQLException
    {
        ParameterType type = getParameterType(parameterIndex);
        return (ParameterType.INPUT == type) || (ParameterType.INPUT_OUTPUT == type);
    }

    /**
     * @param parameterIndex A 1-based parameter index.
     * @return Whether the parameter returns a value (OUTPUT, INPUT_OUTPUT or RETURN_VALUE).
     * @throws SQLException If the index is invalid.
     */
    protected final boolean isOutputParameter(int parameterIndex) throws SQLException
    {
        // Every direction other than INPUT counts as output, after UNKNOWN has been mapped to
        // INPUT above.
        return ParameterType.INPUT != getParameterType(parameterIndex);
    }

    ////////////////////////////////
    // Setting parameters

    /**
     * Records the value of a parameter.
     *
     * @param parameterIndex The 1-based index.
     * @param sqlType The SQL type the value is sent as.
     * @param value The value, null for NULL.
     * @param scale The scale for exact numeric types, -1 for none.
     * @throws SQLException If closed, the index is not an input parameter or NULL is not allowed.
     */
    protected void setParameter(int parameterIndex, int sqlType, Object value, int scale) throws SQLException
    {
        // The checks run in a fixed order: a closed statement fails first, then an out-of-range or
        // output-only index, then a NULL for a parameter declared NO_NULLS.
        checkIfOpen();
        // An out-of-range index throws inside isInputParameter; an output-only index returns false
        // here and gets the same invalid-index error.
        if (!isInputParameter(parameterIndex))
        {
            throwInvalidParameterIndexException(parameterIndex);
        }
        // Only an explicit NO_NULLS rejects NULL; any other nullability lets it through.
        if ((null == value) && (Nullable.NO_NULLS == m_parameterMetadata.get(parameterIndex - 1).getNullable()))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.PARAM_NOT_NULLABLE, m_warningListener, ExceptionType.NON_TRANSIENT,
                String.valueOf(parameterIndex));
        }
        // The value is stored unconverted and replaces any earlier one; a value that cannot become
        // sqlType is reported only by convertParameters, when the statement runs or the batch
        // executes.
        m_currentParams[parameterIndex - 1] = new ParameterValue(sqlType, value, scale);
    }

    private void setParameter(int parameterIndex, int sqlType, Object value) throws SQLException
    {
        // -1 means no scale, so an exact numeric value keeps its own scale in convertValue.
        setParameter(parameterIndex, sqlType, value, -1);
    }

    /**
     * Converts a row of parameter values to the inputs of an execution context.
     *
     * @param row The values, by zero-based index.
     * @return The inputs, in parameter order (input parameters only).
     * @throws SQLException If a value is missing or cannot be converted.
     */
    protected ArrayList<ParameterInputValue> convertParameters(ParameterValue[] row) throws SQLException
    {
        // The capacity is the row length, but only input positions are added, so for a statement
        // with output parameters the list can be shorter than the row.
        ArrayList<ParameterInputValue> inputs = new ArrayList<ParameterInputValue>(row.length);
        for (int i = 0; i < row.length; ++i)
        {
            // Output-only positions are skipped and may stay unset without error.
            if (!isInputParameter(i + 1))
            {
                continue;
            }
            ParameterValue value = row[i];
            // An unset input parameter fails the whole row with INVALID_NUMBER_PARAMS; rows queued
            // by addBatch passed the same check already, so in practice this fires only from
            // doExecute.
            if (null == value)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_NUMBER_PARAMS, m_warningListener, ExceptionType.NON_TRANSIENT);
            }
            // The description at index i matches row[i] because both arrays were sized from the
            // same list in the constructor.
            inputs.add(toInputValue(m_parameterMetadata.get(i), value));
        }
        return inputs;
    }

    private ParameterInputValue toInputValue(ParameterMetadata declared, ParameterValue value) throws SQLException
    {
        // Read before the try so that the conversion error below can still name the parameter.
        int paramNumber = declared.getParameterNumber();
        try
        {
            // Any exception in this block, from IllegalArgumentException, NumberFormatException
            // and ArithmeticException in convertValue to anything thrown by the calls after it,
            // ends in the single CONVERSION_ERROR_INPUT_PARAM error below.
            Object converted = convertValue(value.m_value, value.m_sqlType, value.m_scale);
            DataWrapper data = new DataWrapper();
            // The wrapper is tagged with the type the value was set as, not the declared parameter
            // type, so the executor receives the caller's type.
            data.setData(value.m_sqlType, converted);

            TypeMetadata typeMetadata = TypeMetadata.createTypeMetadata(value.m_sqlType);
            if (converted instanceof BigDecimal)
            {
                BigDecimal decimal = (BigDecimal) converted;
                // Scale and precision come from the value itself: 0.05 has precision 1 and scale 2
                // and is described as precision 2, scale 2, so precision is never below scale; a
                // negative scale is reported as 0.
                typeMetadata.setScale((short) Math.max(0, decimal.scale()));
                typeMetadata.setPrecision((short) Math.max(decimal.precision(), decimal.scale()));
            }
            // The length is the character count of a String or the byte count of a byte[], and 0
            // for every other value, NULL included.
            long length = 0;
            if (converted instanceof String)
            {
                length = ((String) converted).length();
            }
            else if (converted instanceof byte[])
            {
                length = ((byte[]) converted).length;
            }
            // Number, direction, name, case sensitivity and nullability come from the prepared
            // description, while type and length come from the value, so each execution can
            // describe the same parameter differently.
            ParameterMetadata metadata = new ParameterMetadata(
                paramNumber,
                declared.getParameterType(),
                typeMetadata,
                length,
                declared.getName(),
                declared.isCaseSensitive(),
                declared.getNullable());
            return new ParameterInputValue(metadata, data);
        }
        catch (Exception e)
        {
            // The caught exception is only logged; the caller gets a DATA error that names the
            // parameter number.
            LogUtilities.logError(e, m_logger);
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONVERSION_ERROR_INPUT_PARAM, m_warningListener, ExceptionType.DATA,
                String.valueOf(paramNumber));
        }
    }

    /**
     * Converts a value to the Java class DataWrapper holds for the SQL type: text to numbers,
     * dates and booleans and back, java.time values to java.sql ones, and exact numbers to the
     * given scale.
     *
     * @param value The value, may be null.
     * @param sqlType The target SQL type.
     * @param scale The scale for exact numeric types, -1 for none.
     * @return The converted value.
     * @throws IllegalArgumentException If the value cannot be converted (also
     *         NumberFormatException and ArithmeticException).
     */
    protected static Object convertValue(Object value, int sqlType, int scale)
    {
        // NULL passes through for every type; the SQL type stays with the ParameterValue and the
        // DataWrapper.
        if (null == value)
        {
            return null;
        }
        // java.time values and Character are normalised first, so the rules below see only
        // java.sql dates and times and strings in their place.
        value = toSqlDateTime(value);

        // Character targets take any value as text: BigDecimal 1E+3 becomes "1000" rather than
        // "1E+3", and bytes are decoded as UTF-8.
        if (TypeUtilities.isCharacterType(sqlType))
        {
            if (value instanceof BigDecimal)
            {
                return ((BigDecimal) value).toPlainString();
            }
            if (value instanceof byte[])
            {
                return new String((byte[]) value, StandardCharsets.UTF_8);
            }
            // Other values use toString, so a LocalDate set as VARCHAR arrives here as
            // java.sql.Date and becomes yyyy-mm-dd text.
            return value.toString();
        }

        switch (sqlType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
            {
                if (value instanceof String)
                {
                    // Text is trimmed and matched without regard to case: " TRUE " and "1" give
                    // TRUE, "0" gives FALSE, and "yes" throws.
                    String text = ((String) value).trim();
                    if ("true".equalsIgnoreCase(text) || "1".equals(text))
                    {
                        return Boolean.TRUE;
                    }
                    if ("false".equalsIgnoreCase(text) || "0".equals(text))
                    {
                        return Boolean.FALSE;
                    }
                    throw new IllegalArgumentException(text + " is not a boolean");
                }
                // Non-text values, Boolean or otherwise, pass through unchanged.
                return value;
            }
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            {
                // Text is parsed as BigDecimal, so "12.9" is accepted here and text that is not a
                // number raises NumberFormatException.
                Object number = (value instanceof String) ? new BigDecimal(((String) value).trim()) : value;
                if (number instanceof Number)
                {
                    // setScale(0, DOWN) truncates toward zero, so 12.9 becomes 12 and -12.9
                    // becomes -12; after that toBigIntegerExact cannot fail, and every integer
                    // target receives a BigInteger.
                    BigInteger integer = toBigDecimal((Number) number).setScale(0, RoundingMode.DOWN).toBigIntegerExact();
                    checkIntegerRange(integer, sqlType);
                    return integer;
                }
                // A non-numeric object such as a Boolean is returned as given, with no range
                // check.
                return number;
            }
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            {
                // Text becomes a Double whichever of REAL, FLOAT or DOUBLE is the target; numbers
                // pass through in their own class, so a Float set by setFloat stays a Float.
                return (value instanceof String) ? Double.valueOf(((String) value).trim()) : value;
            }
            case Types.DECIMAL:
            case Types.NUMERIC:
            {
                Object number = (value instanceof String) ? new BigDecimal(((String) value).trim()) : value;
                // With a scale, rounding is HALF_UP: 2.345 at scale 2 becomes 2.35 and 2.5 at
                // scale 0 becomes 3; without a scale the number only becomes a BigDecimal.
                if ((number instanceof Number) && (scale >= 0))
                {
                    return toBigDecimal((Number) number).setScale(scale, RoundingMode.HALF_UP);
                }
                return (number instanceof Number) ? toBigDecimal((Number) number) : number;
            }
            case Types.DATE:
            {
                // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
                // IllegalArgumentException for anything else.
                return (value instanceof String) ? Date.valueOf(((String) value).trim()) : value;
            }
            case Types.TIME:
            {
                // Time.valueOf accepts only hh:mm:ss text.
                return (value instanceof String) ? Time.valueOf(((String) value).trim()) : value;
            }
            case Types.TIMESTAMP:
            {
                if (value instanceof String)
                {
                    // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss with an optional fraction.
                    return Timestamp.valueOf(((String) value).trim());
                }
                // Any other java.util.Date, java.sql.Date and Time included because both extend
                // it, keeps its millisecond value as a new Timestamp.
                if ((value instanceof java.util.Date) && !(value instanceof Timestamp))
                {
                    return new Timestamp(((java.util.Date) value).getTime());
                }
                return value;
            }
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
            {
                // Binary targets take the value as stored; streams and LOBs were already read into
                // byte[] or String by the setters.
                return value;
            }
            // Every other target, GUID and ARRAY included, receives the value unchanged.
            default:
            {
                if ((TypeUtilities.GUID == sqlType) && (value instanceof UUID))
                {
                    return value;
                }
                return value;
            }
        }
    }

    /**
     * bitLength counts bits without the sign, so the signed range needs bitLength below bits and a
     * non-negative value may use one bit more; for TINYINT, 255 (8 bits) passes, 256 (9 bits)
     * fails, -128 (7 bits) passes and -129 (8 bits, negative) fails.
     */
    private static void checkIntegerRange(BigInteger value, int sqlType)
    {
        int bits;
        switch (sqlType)
        {
            case Types.TINYINT:
                bits = 8;
                break;
            case Types.SMALLINT:
                bits = 16;
                break;
            case Types.INTEGER:
                bits = 32;
                break;
            // BIGINT, and any other type that reaches here, is checked against 64 bits.
            default:
                bits = 64;
                break;
        }
        if (value.bitLength() >= bits)
        {
            // One more bit is allowed for the unsigned range of the type.
            if ((value.signum() < 0) || (value.bitLength() > bits))
            {
                throw new ArithmeticException(value + " is out of range");
            }
        }
    }

    /**
     * Double and Float go through their decimal text, so 0.1 becomes exactly 0.1 rather than its
     * binary expansion; other Number types go through longValue, which drops any fraction.
     */
    private static BigDecimal toBigDecimal(Number number)
    {
        if (number instanceof BigDecimal)
        {
            return (BigDecimal) number;
        }
        if (number instanceof BigInteger)
        {
            return new BigDecimal((BigInteger) number);
        }
        if ((number instanceof Double) || (number instanceof Float))
        {
            return new BigDecimal(number.toString());
        }
        return BigDecimal.valueOf(number.longValue());
    }

    /**
     * java.time values become the java.sql value of the same local date and time.
     */
    private static Object toSqlDateTime(Object value)
    {
        if (value instanceof LocalDate)
        {
            return Date.valueOf((LocalDate) value);
        }
        if (value instanceof LocalTime)
        {
            return Time.valueOf((LocalTime) value);
        }
        if (value instanceof LocalDateTime)
        {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        // Offset and zoned values, and Instant below, go through their instant, so the offset is
        // applied: 10:00+02:00 becomes the Timestamp for 08:00 UTC.
        if (value instanceof OffsetDateTime)
        {
            return Timestamp.from(((OffsetDateTime) value).toInstant());
        }
        if (value instanceof ZonedDateTime)
        {
            return Timestamp.from(((ZonedDateTime) value).toInstant());
        }
        if (value instanceof Instant)
        {
            return Timestamp.from((Instant) value);
        }
        if (value instanceof OffsetTime)
        {
            // Only the local part is kept, so 10:00+02:00 becomes 10:00 and the offset is not
            // used.
            return Time.valueOf(((OffsetTime) value).toLocalTime());
        }
        if (value instanceof Character)
        {
            // A Character becomes a one-character String, which every branch of convertValue
            // handles as text.
            return value.toString();
        }
        return value;
    }

    /**
     * The SQL type a Java object is sent as by setObject(int, Object).
     *
     * @param value The value (not null).
     * @return The SQL type, or Types.OTHER for an unsupported class.
     */
    protected static int getSqlTypeOf(Object value)
    {
        // The order of these tests matters: java.sql.Date and Time are matched before
        // java.util.Date, which both extend, and Timestamp, another java.util.Date subclass, falls
        // through to TIMESTAMP.
        if (value instanceof String || value instanceof Character)
        {
            return Types.VARCHAR;
        }
        if (value instanceof Integer)
        {
            return Types.INTEGER;
        }
        if (value instanceof Long || value instanceof BigInteger)
        {
            // BigInteger is sent as BIGINT, and convertValue later rejects values beyond 64 bits,
            // or 65 for non-negative values.
            return Types.BIGINT;
        }
        if (value instanceof Short)
        {
            return Types.SMALLINT;
        }
        if (value instanceof Byte)
        {
            return Types.TINYINT;
        }
        if (value instanceof Boolean)
        {
            return Types.BOOLEAN;
        }
        if (value instanceof Float)
        {
            return Types.REAL;
        }
        if (value instanceof Double)
        {
            return Types.DOUBLE;
        }
        if (value instanceof BigDecimal)
        {
            return Types.DECIMAL;
        }
        if (value instanceof Date || value instanceof LocalDate)
        {
            return Types.DATE;
        }
        if (value instanceof Time || value instanceof LocalTime || value instanceof OffsetTime)
        {
            return Types.TIME;
        }
        if (value instanceof java.util.Date || value instanceof LocalDateTime || value instanceof OffsetDateTime
            || value instanceof ZonedDateTime || value instanceof Instant)
        {
            return Types.TIMESTAMP;
        }
        if (value instanceof byte[])
        {
            return Types.VARBINARY;
        }
        if (value instanceof UUID)
        {
            return TypeUtilities.GUID;
        }
        if (value instanceof SArray)
        {
            return Types.ARRAY;
        }
        // Types.OTHER marks an unsupported class; setObject(int, Object) turns it into
        // INVALID_PARAM_OBJECT.
        return Types.OTHER;
    }

    /**
     * Reads a value given as a LOB, stream or wrapper object into a String or byte[].
     */
    private Object readValue(int parameterIndex, Object value) throws SQLException
    {
        try
        {
            if (value instanceof Blob)
            {
                Blob blob = (Blob) value;
                // LOBs are read in full from position 1, the first position in JDBC LOBs, so the
                // value no longer depends on the LOB after this call.
                return blob.getBytes(1, (int) blob.length());
            }
            if (value instanceof Clob)
            {
                Clob clob = (Clob) value;
                return clob.getSubString(1, (int) clob.length());
            }
            if (value instanceof SQLXML)
            {
                return ((SQLXML) value).getString();
            }
            if (value instanceof URL)
            {
                return value.toString();
            }
            if (value instanceof InputStream)
            {
                // Streams and readers are read to their end; an IOException becomes
                // STREAM_READ_ERROR carrying its message.
                return readBytes((InputStream) value, -1);
            }
            if (value instanceof Reader)
            {
                return readChars((Reader) value, -1);
            }
            // Anything else, null included, is returned unchanged for setParameter to store.
            return value;
        }
        catch (IOException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.STREAM_READ_ERROR, m_warningListener, ExceptionType.DATA, e.getMessage());
        }
    }

    /**
     * Reads a stream, up to length bytes (all when length is negative).
     */
    private static byte[] readBytes(InputStream stream, long length) throws IOException
    {
        // Each read asks for at most the buffer size or what remains: with length 10000 the first
        // read asks for 8192 bytes and the next for 1808. A stream that ends early stops the loop,
        // so fewer bytes than length can come back, and length 0 reads nothing.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long remaining = (length < 0) ? Long.MAX_VALUE : length;
        while (remaining > 0)
        {
            int read = stream.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (read < 0)
            {
                break;
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * Reads a character stream, up to length characters (all when length is negative).
     */
    private static String readChars(Reader reader, long length) throws IOException
    {
        // Works like readBytes, counting chars (UTF-16 units) instead of bytes.
        StringBuilder out = new StringBuilder();
        char[] buffer = new char[8192];
        long remaining = (length < 0) ? Long.MAX_VALUE : length;
        while (remaining > 0)
        {
            int read = reader.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (read < 0)
            {
                break;
            }
            out.append(buffer, 0, read);
            remaining -= read;
        }
        return out.toString();
    }

    private void checkStreamLength(long length) throws SQLException
    {
        // Zero is allowed and gives an empty value; only a negative length fails, before any
        // stream is touched. The overloads without a length pass -1 internally and skip this
        // check.
        if (length < 0)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.STREAM_READ_ERROR, m_warningListener, ExceptionType.DATA, String.valueOf(length));
        }
    }

    private void setCharacterStreamValue(int parameterIndex, int sqlType, Reader reader, long length)
        throws SQLException
    {
        // Checked before reading, so a closed statement does not consume the reader.
        checkIfOpen();
        // A null reader stores NULL and reads nothing.
        if (null == reader)
        {
            setParameter(parameterIndex, sqlType, null);
            return;
        }
        try
        {
            // The text is read before setParameter validates the index, so the reader is consumed
            // even when the index is then rejected.
            setParameter(parameterIndex, sqlType, readChars(reader, length));
        }
        catch (IOException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.STREAM_READ_ERROR, m_warningListener, ExceptionType.DATA, e.getMessage());
        }
    }

    private void setBinaryStreamValue(int parameterIndex, int sqlType, InputStream stream, long length)
        throws SQLException
    {
        checkIfOpen();
        // A null stream stores NULL and reads nothing.
        if (null == stream)
        {
            setParameter(parameterIndex, sqlType, null);
            return;
        }
        try
        {
            // The bytes are read before setParameter validates the index, so the stream is
            // consumed even when the index is then rejected.
            setParameter(parameterIndex, sqlType, readBytes(stream, length));
        }
        catch (IOException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.STREAM_READ_ERROR, m_warningListener, ExceptionType.DATA, e.getMessage());
        }
    }

    private SQLException getUnsupportedException()
    {
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    @Override
    public synchronized void clearParameters() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Only the current values are cleared; rows already queued keep theirs, since addBatch
        // stored a copy of the array.
        Arrays.fill(m_currentParams, null);
    }

    @Override
    public synchronized void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLong(m_logger, parameterIndex, sqlType);
        // The SQL type is stored as given and reaches the executor with the NULL.
        setParameter(parameterIndex, sqlType, null);
    }

    @Override
    public synchronized void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLongOneObj(m_logger, parameterIndex, sqlType, typeName);
        // typeName is only logged; the NULL is stored as in the two-argument form.
        setParameter(parameterIndex, sqlType, null);
    }

    @Override
    public synchronized void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.BOOLEAN, Boolean.valueOf(x));
    }

    @Override
    public synchronized void setByte(int parameterIndex, byte x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The byte is widened to Integer; at execution TINYINT conversion turns it into a
        // BigInteger and checks its range.
        setParameter(parameterIndex, Types.TINYINT, Integer.valueOf(x));
    }

    @Override
    public synchronized void setShort(int parameterIndex, short x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.SMALLINT, Integer.valueOf(x));
    }

    @Override
    public synchronized void setInt(int parameterIndex, int x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.INTEGER, Integer.valueOf(x));
    }

    @Override
    public synchronized void setLong(int parameterIndex, long x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.BIGINT, Long.valueOf(x));
    }

    @Override
    public synchronized void setFloat(int parameterIndex, float x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The Float stays a Float under REAL, since convertValue passes numbers through for
        // floating types.
        setParameter(parameterIndex, Types.REAL, Float.valueOf(x));
    }

    @Override
    public synchronized void setDouble(int parameterIndex, double x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.DOUBLE, Double.valueOf(x));
    }

    @Override
    public synchronized void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The BigDecimal keeps its own scale, because the scale passed on is -1.
        setParameter(parameterIndex, Types.DECIMAL, x);
    }

    @Override
    public synchronized void setString(int parameterIndex, String x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.VARCHAR, x);
    }

    @Override
    public synchronized void setNString(int parameterIndex, String value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.NVARCHAR, value);
    }

    @Override
    public synchronized void setBytes(int parameterIndex, byte[] x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The array is cloned, so later changes to the caller's array affect neither the stored
        // value nor queued batch rows.
        setParameter(parameterIndex, Types.VARBINARY, (null == x) ? null : x.clone());
    }

    @Override
    public synchronized void setDate(int parameterIndex, Date x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.DATE, x);
    }

    @Override
    public synchronized void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, cal);
        setParameter(parameterIndex, Types.DATE, CalendarSetter.getDate(x, cal));
    }

    @Override
    public synchronized void setTime(int parameterIndex, Time x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.TIME, x);
    }

    @Override
    public synchronized void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, cal);
        setParameter(parameterIndex, Types.TIME, CalendarSetter.getTime(x, cal));
    }

    @Override
    public synchronized void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setParameter(parameterIndex, Types.TIMESTAMP, x);
    }

    @Override
    public synchronized void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, cal);
        setParameter(parameterIndex, Types.TIMESTAMP, CalendarSetter.getTimestamp(x, cal));
    }

    @Override
    public synchronized void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        // The int length is widened, and the long overload validates it.
        setAsciiStream(parameterIndex, x, (long) length);
    }

    @Override
    public synchronized void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkStreamLength(length);
        // US-ASCII decoding maps each byte to one char, so length counts bytes and characters
        // alike.
        setCharacterStreamValue(parameterIndex, Types.LONGVARCHAR,
            (null == x) ? null : new InputStreamReader(x, StandardCharsets.US_ASCII), length);
    }

    @Override
    public synchronized void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // Without a length the stream is read to its end and no length check applies.
        setCharacterStreamValue(parameterIndex, Types.LONGVARCHAR,
            (null == x) ? null : new InputStreamReader(x, StandardCharsets.US_ASCII), -1);
    }

    @Override
    @SuppressWarnings("deprecation")
    public synchronized void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The length is checked before the open state, so a negative length is reported even on a
        // closed statement.
        checkStreamLength(length);
        checkIfOpen();
        if (null == x)
        {
            setParameter(parameterIndex, Types.LONGVARCHAR, null);
            return;
        }
        try
        {
            // The length counts bytes of UTF-8 text.
            setParameter(parameterIndex, Types.LONGVARCHAR, new String(readBytes(x, length), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.STREAM_READ_ERROR, m_warningListener, ExceptionType.DATA, e.getMessage());
        }
    }

    @Override
    public synchronized void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        setBinaryStream(parameterIndex, x, (long) length);
    }

    @Override
    public synchronized void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkStreamLength(length);
        // The bytes are stored as LONGVARBINARY whatever the target column; convertValue leaves
        // binary values unchanged.
        setBinaryStreamValue(parameterIndex, Types.LONGVARBINARY, x, length);
    }

    @Override
    public synchronized void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setBinaryStreamValue(parameterIndex, Types.LONGVARBINARY, x, -1);
    }

    @Override
    public synchronized void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        setCharacterStream(parameterIndex, reader, (long) length);
    }

    @Override
    public synchronized void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkStreamLength(length);
        // The reader is read in full, up to length chars, when this call is made.
        setCharacterStreamValue(parameterIndex, Types.LONGVARCHAR, reader, length);
    }

    @Override
    public synchronized void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setCharacterStreamValue(parameterIndex, Types.LONGVARCHAR, reader, -1);
    }

    @Override
    public synchronized void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkStreamLength(length);
        // Differs from setCharacterStream only in the LONGNVARCHAR type recorded.
        setCharacterStreamValue(parameterIndex, Types.LONGNVARCHAR, value, length);
    }

    @Override
    public synchronized void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setCharacterStreamValue(parameterIndex, Types.LONGNVARCHAR, value, -1);
    }

    @Override
    public synchronized void setBlob(int parameterIndex, Blob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        // A null Blob stores NULL; otherwise its bytes are copied now.
        setParameter(parameterIndex, Types.LONGVARBINARY, readValue(parameterIndex, x));
    }

    @Override
    public synchronized void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkStreamLength(length);
        setBinaryStreamValue(parameterIndex, Types.LONGVARBINARY, inputStream, length);
    }

    @Override
    public synchronized void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setBinaryStreamValue(parameterIndex, Types.LONGVARBINARY, inputStream, -1);
    }

    @Override
    public synchronized void setClob(int parameterIndex, Clob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        // A null Clob stores NULL; otherwise its text is copied now.
        setParameter(parameterIndex, Types.LONGVARCHAR, readValue(parameterIndex, x));
    }

    @Override
    public synchronized void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkStreamLength(length);
        setCharacterStreamValue(parameterIndex, Types.LONGVARCHAR, reader, length);
    }

    @Override
    public synchronized void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setCharacterStreamValue(parameterIndex, Types.LONGVARCHAR, reader, -1);
    }

    @Override
    public synchronized void setNClob(int parameterIndex, NClob value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        // The NClob text is copied now and recorded as LONGNVARCHAR.
        setParameter(parameterIndex, Types.LONGNVARCHAR, readValue(parameterIndex, value));
    }

    @Override
    public synchronized void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkStreamLength(length);
        setCharacterStreamValue(parameterIndex, Types.LONGNVARCHAR, reader, length);
    }

    @Override
    public synchronized void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        setCharacterStreamValue(parameterIndex, Types.LONGNVARCHAR, reader, -1);
    }

    @Override
    public synchronized void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        // The XML is stored as its string form under LONGVARCHAR.
        setParameter(parameterIndex, Types.LONGVARCHAR, readValue(parameterIndex, xmlObject));
    }

    @Override
    public synchronized void setURL(int parameterIndex, URL x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // A URL is sent as its text.
        setParameter(parameterIndex, Types.VARCHAR, (null == x) ? null : x.toString());
    }

    @Override
    public synchronized void setArray(int parameterIndex, Array x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        // Only SArray instances are accepted and the object from getDSIArray is stored; any other
        // Array implementation fails as not supported.
        if (null == x)
        {
            setParameter(parameterIndex, Types.ARRAY, null);
        }
        else if (x instanceof SArray)
        {
            setParameter(parameterIndex, Types.ARRAY, ((SArray) x).getDSIArray());
        }
        else
        {
            throw getUnsupportedException();
        }
    }

    @Override
    public synchronized void setRef(int parameterIndex, Ref x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        // The open check runs first, so a closed statement reports that instead of the
        // unsupported-feature error.
        throw getUnsupportedException();
    }

    @Override
    public synchronized void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        throw getUnsupportedException();
    }

    @Override
    public synchronized void setObject(int parameterIndex, Object x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        if (null == x)
        {
            // A NULL of unknown type is sent as a character NULL.
            setParameter(parameterIndex, Types.VARCHAR, null);
            return;
        }
        // Streams and LOBs are read at once; binary ones are stored as bytes under LONGVARBINARY.
        if ((x instanceof Blob) || (x instanceof InputStream))
        {
            setParameter(parameterIndex, Types.LONGVARBINARY, readValue(parameterIndex, x));
            return;
        }
        if ((x instanceof Clob) || (x instanceof Reader) || (x instanceof SQLXML) || (x instanceof URL))
        {
            // NClob is a Clob, so it enters this branch and is singled out here to keep the
            // national type; Reader, SQLXML and URL values become LONGVARCHAR text.
            setParameter(parameterIndex, (x instanceof NClob) ? Types.LONGNVARCHAR : Types.LONGVARCHAR,
                readValue(parameterIndex, x));
            return;
        }
        if (x instanceof Array)
        {
            // Goes through setArray, so a non-SArray array fails as not supported.
            setArray(parameterIndex, (Array) x);
            return;
        }
        // Remaining classes map through getSqlTypeOf: an Integer becomes INTEGER, a LocalDateTime
        // TIMESTAMP and a UUID GUID.
        int sqlType = getSqlTypeOf(x);
        if (Types.OTHER == sqlType)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_PARAM_OBJECT, m_warningListener, ExceptionType.DATA,
                String.valueOf(parameterIndex));
        }
        // byte[] is cloned so later changes by the caller do not reach the stored value.
        setParameter(parameterIndex, sqlType, (x instanceof byte[]) ? ((byte[]) x).clone() : x);
    }

    @Override
    public synchronized void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLong(m_logger, parameterIndex, targetSqlType);
        // -1 means no scale and no length limit.
        setObject(parameterIndex, x, targetSqlType, -1);
    }

    @Override
    public synchronized void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength)
        throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLongOneObj(m_logger, parameterIndex, targetSqlType, scaleOrLength);
        checkIfOpen();
        // Streams and LOBs are read in full first, whatever the target type; the value is not
        // converted here, so a mismatch with targetSqlType shows only at execution.
        Object value = readValue(parameterIndex, x);
        // An SArray is unwrapped only for an ARRAY target; with another target the SArray object
        // itself is stored.
        if ((value instanceof SArray) && (Types.ARRAY == targetSqlType))
        {
            value = ((SArray) value).getDSIArray();
        }
        // Truncation happens after the full read: a Reader of 10 characters with scaleOrLength 4
        // keeps the first 4, while a String or byte[] passed directly is never shortened.
        if (TypeUtilities.isCharacterOrBinaryType(targetSqlType) && (scaleOrLength > 0))
        {
            // For streams the scale is the length to read.
            if ((x instanceof InputStream) || (x instanceof Reader))
            {
                if ((value instanceof String) && (((String) value).length() > scaleOrLength))
                {
                    value = ((String) value).substring(0, scaleOrLength);
                }
                else if ((value instanceof byte[]) && (((byte[]) value).length > scaleOrLength))
                {
                    value = Arrays.copyOf((byte[]) value, scaleOrLength);
                }
            }
        }
        // Only DECIMAL and NUMERIC treat scaleOrLength as a scale, so 2.345 with scale 2 is later
        // sent as 2.35; for other types the value keeps its own scale.
        boolean isExact = (Types.DECIMAL == targetSqlType) || (Types.NUMERIC == targetSqlType);
        setParameter(parameterIndex, targetSqlType, value, isExact ? scaleOrLength : -1);
    }

    ////////////////////////////////
    // Executing

    /**
     * Keeps the prepared query executor: only the results are cleared.
     */
    @Override
    protected void clearResultsFromPreviousExecution()
    {
        clearResults();
        // Dropping the contexts keeps output values of an earlier run from being read once a new
        // run starts.
        m_lastContexts = null;
    }

    /**
     * Executes the statement with the current parameter values, inside a cancelable function.
     *
     * @param throwCond The condition checked before execution.
     * @throws SQLException If it fails.
     */
    protected final void doExecute(final BaseThrowCondition throwCond) throws SQLException
    {
        new CancelableFunction()
        {
            @Override
            protected boolean shouldCheckIfOpen()
            {
                return true;
            }

            @Override
            protected void doExecute() throws ErrorException, SQLException
            {
                // A non-empty batch blocks a single execute.
                if (!m_batchRows.isEmpty())
                {
                    throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.BATCH_NOT_EMPTY, m_warningListener, ExceptionType.NON_TRANSIENT);
                }

                // Parameters are converted before anything is cleared or begun, so a missing or
                // unconvertible value fails without touching the previous results or beginning a
                // transaction.
                ArrayList<ParameterInputValue> inputs = convertParameters(m_currentParams);

                // Previous results are cleared and the transaction begun before the throw
                // condition is checked against the SQL.
                clearResultsFromPreviousExecution();
                getParentConnection().beginTransaction();
                checkCondition(m_preparedSql, throwCond);

                m_warningListener.clearAndSetFunction(FunctionID.STATEMENT_EXECUTE);
                // Cancellation is checked just before and just after the executor runs.
                throwIfCanceled(this);

                // A single execution is passed as one parameter set, in the same list form that
                // batches use.
                List<ArrayList<ParameterInputValue>> sets = new ArrayList<ArrayList<ParameterInputValue>>();
                sets.add(inputs);
                executeWithParams(sets);
                throwIfCanceled(this);
                // Drops metadata from any earlier run; execute and executeQuery rebuild it from
                // the new first result, and getMetaData from the executor's results.
                setResultSetMetadata(null);
            }
        }.execute();
    }

    /**
     * Runs the query executor with the given parameter sets and keeps its results.
     *
     * @param sets The input values of each parameter set.
     * @throws ErrorException If the execution fails.
     */
    private void executeWithParams(List<ArrayList<ParameterInputValue>> sets) throws ErrorException
    {
        ExecutionContexts contexts = createExecutionContexts(sets);

        // The types the values were set as, by parameter number.
        Map<Integer, TypeMetadata> types = new HashMap<Integer, TypeMetadata>();
        // Only the first set supplies the types, so in a batch the types of the first converted
        // row are pushed for all rows.
        if (!sets.isEmpty())
        {
            for (ParameterInputValue input : sets.get(0))
            {
                types.put(input.getMetadata().getParameterNumber(), input.getMetadata().getTypeMetadata());
            }
        }
        // The order is fixed: clear the cancel state, push the types, execute, then record
        // contexts and results.
        m_queryExecutor.clearCancel();
        m_queryExecutor.pushMappedParamTypes(types);
        m_queryExecutor.execute(contexts, m_warningListener);
        // Contexts and results are stored only after execute returns; if it throws, m_lastContexts
        // stays null from the earlier reset.
        m_lastContexts = contexts;
        m_results = m_queryExecutor.getResults();
    }

    @Override
    public synchronized boolean execute() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        doExecute(BaseThrowCondition.None);

        // The first result decides the return value; null means the run produced no result at all
        // and gives false.
        ExecutionResult execResult = checkAndMoveToNextResult(m_preparedSql, BaseThrowCondition.None);
        if (null == execResult)
        {
            return false;
        }
        throwIfErrorResult(execResult, true);

        boolean hasResultSet = ExecutionResultType.RESULT_SET == execResult.getType();
        if (hasResultSet)
        {
            setResultSetMetadata(createResultSetMetaData((IResultSet) execResult.getResult()));
        }
        // An ERROR_RESULT_SET also returns true, though no metadata is built for it.
        return hasResultSet || (ExecutionResultType.ERROR_RESULT_SET == execResult.getType());
    }

    @Override
    public synchronized ResultSet executeQuery() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        doExecute(GetThrowConditionForAfterPrepare(m_stateMachineMode, true));
        try
        {
            ExecutionResult execResult = checkAndMoveToNextResult(
                m_preparedSql, GetThrowConditionForAfterExecute(m_stateMachineMode, true));
            // Error results are raised before the type check; no result, or a result other than a
            // result set, fails with NO_RESULTSET_GENERATED naming the SQL.
            throwIfErrorResult(execResult, false);
            if ((null == execResult) || (ExecutionResultType.RESULT_SET != execResult.getType()))
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.NO_RESULTSET_GENERATED, m_warningListener, ExceptionType.DATA, m_preparedSql);
            }
            setResultSetMetadata(createResultSetMetaData((IResultSet) execResult.getResult()));
            return getResultSet();
        }
        catch (Exception e)
        {
            // Every failure, including the SQLExceptions raised above, passes through the
            // converter.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized int executeUpdate() throws SQLException
    {
        long result = executeAnyUpdate();
        // Counts outside 0 to Integer.MAX_VALUE, such as 3000000000, are reported as
        // SUCCESS_NO_INFO (-2) instead of being cut to int; executeLargeUpdate returns them as
        // they are.
        return ((result >= 0) && (result <= Integer.MAX_VALUE)) ? (int) result : Statement.SUCCESS_NO_INFO;
    }

    @Override
    public synchronized long executeLargeUpdate() throws SQLException
    {
        return executeAnyUpdate();
    }

    /**
     * Executes the statement, which must return a row count.
     *
     * @return The row count (0 for a row count result without a count).
     * @throws SQLException If it fails or returns a result set.
     */
    protected long executeAnyUpdate() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        doExecute(GetThrowConditionForAfterPrepare(m_stateMachineMode, false));
        try
        {
            ExecutionResult execResult = checkAndMoveToNextResult(
                m_preparedSql, GetThrowConditionForAfterExecute(m_stateMachineMode, false));
            if (null == execResult)
            {
                // No result at all counts as zero rows updated.
                return 0;
            }
            if (ExecutionResultType.ERROR_ROW_COUNT == execResult.getType())
            {
                // A row count that carries an error raises that error, which the catch below
                // converts.
                throw ((IErrorResult) execResult.getResult()).getError();
            }
            if (ExecutionResultType.ROW_COUNT != execResult.getType())
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.NO_ROWCOUNT_GENERATED, m_warningListener, ExceptionType.DATA, m_preparedSql);
            }
            IRowCountResult result = (IRowCountResult) execResult.getResult();
            // A row count result without a count also reports 0.
            return result.hasRowCount() ? result.getRowCount() : 0;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    ////////////////////////////////
    // Batches

    @Override
    public synchronized void addBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Every input position must be set before a row is queued; output positions may stay
        // empty.
        for (int i = 0; i < m_currentParams.length; ++i)
        {
            if (isInputParameter(i + 1) && (null == m_currentParams[i]))
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_NUMBER_PARAMS, m_warningListener, ExceptionType.NON_TRANSIENT);
            }
        }
        // A shallow copy is enough because ParameterValue fields are final; later setXxx or
        // clearParameters calls change m_currentParams but not the queued row.
        m_batchRows.add(m_currentParams.clone());
    }

    @Override
    public synchronized void clearBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Only queued rows are removed; the current parameter values stay.
        m_batchRows.clear();
    }

    /**
     * Executes the rows added with addBatch() as the parameter sets of one execution. Rows whose
     * values cannot be converted are left out and recorded in
     * {@link #getBatchParamConversionErrors()}. With parameters but no rows nothing runs; without
     * parameters the statement runs once.
     *
     * @return The outcome.
     * @throws SQLException If the execution fails before running.
     * @throws BatchUpdateException If the execution fails as a whole.
     */
    protected BatchExecResult executePreparedAnyBatch() throws SQLException, BatchUpdateException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // A one-element array lets the anonymous CancelableFunction hand its outcome back to this
        // method.
        final BatchExecResult[] outcome = new BatchExecResult[1];
        // The queued rows are copied and m_batchRows is cleared in the finally block, so the batch
        // is emptied whether it succeeds or fails, while the copy stays available to size the
        // failure counts.
        final List<ParameterValue[]> rows = new ArrayList<ParameterValue[]>(m_batchRows);
        // The error list is replaced before the open check, so even a closed-statement failure
        // leaves an empty list rather than the previous batch's errors.
        m_batchParamConversionErrors = new ArrayList<SQLException>();
        checkIfOpen();
        try
        {
            new CancelableFunction()
            {
                @Override
                protected void doExecute() throws ErrorException, SQLException
                {
                    clearResultsFromPreviousExecution();
                    m_warningListener.clearAndSetFunction(FunctionID.STATEMENT_EXECUTE);
                    getParentConnection().beginTransaction();

                    // With parameters and no rows nothing runs: a row count of 0 is queued as the
                    // result and executeBatch returns an empty array.
                    if (rows.isEmpty() && (0 < m_queryExecutor.getNumParams()))
                    {
                        addResultPair(new ExecutionResult(new DSISimpleRowCountResult(0)));
                        outcome[0] = BatchExecResult.BATCH_EXEC_NO_BATCHES;
                        return;
                    }
                    // Without parameters one empty row is added so the statement still runs once;
                    // it also counts when the failure array is sized.
                    if (rows.isEmpty())
                    {
                        rows.add(new ParameterValue[0]);
                    }

                    List<ArrayList<ParameterInputValue>> sets = new ArrayList<ArrayList<ParameterInputValue>>();
                    for (ParameterValue[] row : rows)
                    {
                        try
                        {
                            // Each row is converted on its own; a failing row adds its
                            // SQLException to the error list and no set, so for rows A, B, C with
                            // B failing, sets holds A and C and the errors are [null, e, null].
                            sets.add((0 == row.length) ? new ArrayList<ParameterInputValue>() : convertParameters(row));
                            m_batchParamConversionErrors.add(null);
                        }
                        catch (SQLException e)
                        {
                            m_batchParamConversionErrors.add(e);
                        }
                    }
                    // Nothing executes when every row failed; the outcome tells the caller to
                    // report only the recorded errors.
                    if (sets.isEmpty())
                    {
                        outcome[0] = BatchExecResult.BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION;
                        return;
                    }

                    throwIfCanceled(this);
                    executeWithParams(sets);
                    outcome[0] = BatchExecResult.BATCH_EXEC_SUCCEEDED;
                }
            }.execute();
        }
        catch (SQLException e)
        {
            // The execution failed as a whole: every row failed.
            long[] counts = new long[Math.max(1, rows.size())];
            // Math.max keeps at least one entry; every entry is EXECUTE_FAILED, rows that had
            // converted included, and the single cause is attached.
            Arrays.fill(counts, Statement.EXECUTE_FAILED);
            List<SQLException> errors = new ArrayList<SQLException>();
            errors.add(e);
            throw largeBatchException(errors, counts);
        }
        finally
        {
            m_batchRows.clear();
        }
        assert null != outcome[0];
        return outcome[0];
    }

    @Override
    public synchronized int[] executeBatch() throws SQLException, BatchUpdateException
    {
        try
        {
            // The per-row conversion errors accompany the results in both cases that produce
            // counts.
            BatchExecResult result = executePreparedAnyBatch();
            switch (result)
            {
                case BATCH_EXEC_NO_BATCHES:
                    // No rows with parameters gives an empty count array and no exception.
                    return new int[0];
                case BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION:
                    // Nothing executed, so there are no results; a null IResults and the per-row
                    // errors are handed over.
                    return processBatchResults((IResults) null, getBatchParamConversionErrors(), BatchType.MULTI_PARAM_SET);
                case BATCH_EXEC_SUCCEEDED:
                    return processBatchResults(m_queryExecutor.getResults(), getBatchParamConversionErrors(),
                        BatchType.MULTI_PARAM_SET);
                default:
                    throw new RuntimeException("Invalid enum value: " + result.name());
            }
        }
        catch (BatchUpdateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException
    {
        try
        {
            // Same flow as executeBatch, returning long counts.
            BatchExecResult result = executePreparedAnyBatch();
            switch (result)
            {
                case BATCH_EXEC_NO_BATCHES:
                    return new long[0];
                case BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION:
                    return processLargeBatchResults((IResults) null, getBatchParamConversionErrors(),
                        BatchType.MULTI_PARAM_SET);
                case BATCH_EXEC_SUCCEEDED:
                    return processLargeBatchResults(m_queryExecutor.getResults(), getBatchParamConversionErrors(),
                        BatchType.MULTI_PARAM_SET);
                default:
                    throw new RuntimeException("Invalid enum value: " + result.name());
            }
        }
        catch (BatchUpdateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    ////////////////////////////////
    // Metadata

    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // The metadata is computed at most once per execution, since doExecute resets the
            // cache.
            if (null == m_metadata)
            {
                IResults execResults = m_queryExecutor.getResults();
                java.util.Iterator<ExecutionResult> itr = (null == execResults) ? null : execResults.getResultItr();
                // Before any execution, or with no results, there is no metadata and null is
                // returned.
                if ((null == itr) || !itr.hasNext())
                {
                    return null;
                }
                ExecutionResult execResult = itr.next();
                // Only the first result is examined; if it is not a result set, null is returned
                // and nothing is cached, so the next call examines it again.
                if (ExecutionResultType.RESULT_SET == execResult.getType())
                {
                    setResultSetMetadata(createResultSetMetaData((IResultSet) execResult.getResult()));
                }
            }
            return m_metadata;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public synchronized ParameterMetaData getParameterMetaData() throws SQLException
    {
        LogUtilities.logFunctionEntrance(getLogger());
        checkIfOpen();
        // Built once from the list fixed at construction and then reused.
        if (null == m_openParamMetaData)
        {
            m_openParamMetaData = new SParameterMetaData(getParameterMetadataList(), getLogger(), getWarningListener());
        }
        return m_openParamMetaData;
    }

    ////////////////////////////////
    // java.sql.Statement methods taking SQL: not allowed on a prepared statement

    private SQLException getInvalidActionException() throws SQLException
    {
        // The open check comes first, so a closed statement fails on that before the
        // INVALID_STMT_ACTION error is created.
        checkIfOpen();
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
    }

    @Override
    public synchronized ResultSet executeQuery(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        // Every SQL-taking Statement method below follows this pattern: log the call, then throw;
        // the given SQL is never prepared or run.
        throw getInvalidActionException();
    }

    @Override
    public synchronized int executeUpdate(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        throw getInvalidActionException();
    }

    @Override
    public synchronized int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
        throw getInvalidActionException();
    }

    @Override
    public synchronized int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
        throw getInvalidActionException();
    }

    @Override
    public synchronized int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
        throw getInvalidActionException();
    }

    @Override
    public synchronized long executeLargeUpdate(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        throw getInvalidActionException();
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
        throw getInvalidActionException();
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
        throw getInvalidActionException();
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, String[] columnNames) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
        throw getInvalidActionException();
    }

    @Override
    public synchronized boolean execute(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        throw getInvalidActionException();
    }

    @Override
    public synchronized boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
        throw getInvalidActionException();
    }

    @Override
    public synchronized boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
        throw getInvalidActionException();
    }

    @Override
    public synchronized boolean execute(String sql, String[] columnNames) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
        throw getInvalidActionException();
    }

    @Override
    public synchronized void addBatch(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        // Rows are queued only through addBatch() with the current parameter values, so the SQL
        // form is refused like the execute methods.
        throw getInvalidActionException();
    }
}
