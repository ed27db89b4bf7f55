/*
 * Adds output-parameter handling to a prepared statement: registration, the checks run before each
 * execution, and typed reads of the values the execution returned. The constructor scans the
 * parameter metadata once to learn which parameters return values; registerOutParameter records an
 * SQL type, and optionally a scale, per index, and execute, executeQuery and the update path
 * refuse to run until every output parameter has one. After execution each getter fetches the
 * DataWrapper for its parameter from the last execution contexts, records whether it was NULL for
 * wasNull, and converts the object to the requested Java type. By-name methods resolve the name to
 * an index and call the index forms, and batches are refused whenever any output parameter exists.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IJDBCCallableStatement;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.TypeNames;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * Callable statement over a classic IQueryExecutor. Output parameters (OUTPUT, INPUT_OUTPUT and
 * RETURN_VALUE) must be registered before execution; their values are read after execution from
 * the output DataWrapper objects the query executor fills in the execution context.
 */
public abstract class SCallableStatement extends SPreparedStatement implements IJDBCCallableStatement
{
    /**
     * The scale registered for output parameters, by 1-based index; getBigDecimal rounds to it.
     */
    protected final Map<Integer, Integer> m_parameterScale = new HashMap<Integer, Integer>();

    /** The SQL type registered for each output parameter, by zero-based index; null if none. */
    private final Integer[] m_registeredTypes;

    /** Whether any parameter returns a value; such statements cannot run in batches. */
    private final boolean m_hasOutputParameters;

    /** Whether the value last read by a getter was NULL. */
    private boolean m_wasLastValueNull = false;

    /**
     * Creates a callable statement and prepares the SQL.
     *
     * @param sql The SQL.
     * @param statement The DSI statement.
     * @param conn The connection that created this statement.
     * @param concurrency The result set concurrency.
     * @throws SQLException If the SQL cannot be prepared.
     */
    public SCallableStatement(String sql, IStatement statement, SConnection conn, int concurrency)
        throws SQLException
    {
        // The superclass prepares the SQL first, so the parameter metadata read below is already
        // available.
        super(sql, statement, conn, concurrency);

        List<ParameterMetadata> parameters = getParameterMetadataList();
        // One slot per parameter, zero-based, so parameter n uses slot n-1; slots of input-only
        // parameters stay null and are never checked.
        m_registeredTypes = new Integer[parameters.size()];
        boolean hasOutputParameters = false;
        for (ParameterMetadata meta : parameters)
        {
            ParameterType type = meta.getParameterType();
            // OUTPUT, INPUT_OUTPUT and RETURN_VALUE all count as returning a value; plain input
            // parameters do not. The flag is computed once here and stored as final.
            if ((ParameterType.OUTPUT == type) || (ParameterType.INPUT_OUTPUT == type)
                || (ParameterType.RETURN_VALUE == type))
            {
                hasOutputParameters = true;
            }
        }
        m_hasOutputParameters = hasOutputParameters;
    }

    @Override
    protected final boolean isCallableStatement()
    {
        return true;
    }

    /**
     * @return Whether any parameter returns a value.
     */
    protected final boolean hasOutputParameters()
    {
        return m_hasOutputParameters;
    }

    /**
     * @return Whether every output parameter has been registered.
     * @throws SQLException Not thrown for valid indexes.
     */
    protected final boolean allOutputParametersRegistered() throws SQLException
    {
        // Walks every slot but only output parameters can fail it; for three parameters where only
        // the second is OUTPUT, the result stays false until parameter 2 has been registered.
        for (int i = 0; i < m_registeredTypes.length; ++i)
        {
            if (isOutputParameter(i + 1) && (null == m_registeredTypes[i]))
            {
                return false;
            }
        }
        return true;
    }

    private void checkOutputParametersRegistered() throws SQLException
    {
        // Runs before each execution path hands over to the superclass, so a call with an
        // unregistered output parameter fails without being executed.
        if (!allOutputParametersRegistered())
        {
            SQLException exception = ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NOT_OUTPUT_REGISTERED, m_warningListener, ExceptionType.NON_TRANSIENT);
            // This check logs its error as well as throwing it, unlike the other checks in this
            // class.
            LogUtilities.logError(exception, m_logger);
            throw exception;
        }
    }

    /**
     * The index of the parameter with the given name (compared ignoring case).
     *
     * @param parameterName The name.
     * @return The 1-based index.
     * @throws SQLException If no parameter has that name.
     */
    protected int getParameterIndex(String parameterName) throws SQLException
    {
        // A null name throws NullPointerException directly rather than an SQLException.
        if (null == parameterName)
        {
            throw new NullPointerException();
        }
        List<ParameterMetadata> parameters = getParameterMetadataList();
        for (ParameterMetadata meta : parameters)
        {
            String name = meta.getName();
            // Parameters with null or empty names never match and case is ignored, so ID matches a
            // parameter named id; when two names differ only in case, the first one in metadata
            // order wins.
            if ((null != name) && !name.isEmpty() && name.equalsIgnoreCase(parameterName))
            {
                // The index returned is the metadata's parameter number, not the position in the
                // loop.
                return meta.getParameterNumber();
            }
        }
        // No match is reported with the unknown name in the message.
        throw ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_PARAM_NAME, m_warningListener, ExceptionType.DEFAULT, parameterName);
    }

    /**
     * Creates the type of an exact numeric value: its precision and scale.
     *
     * @param value The value.
     * @param sqlType Types.DECIMAL or Types.NUMERIC.
     * @return The type.
     * @throws ErrorException If the type cannot be created.
     */
    protected TypeMetadata createExactNumMetadata(BigDecimal value, int sqlType) throws ErrorException
    {
        // A negative scale is clamped to 0 and the precision is raised to at least the scale: 0.05
        // (scale 2, precision 1) gets scale 2 and precision 2, while 1.2E+3 (scale -2, precision
        // 2) gets scale 0 and precision 2.
        TypeMetadata metadata = TypeMetadata.createTypeMetadata(sqlType);
        int scale = Math.max(0, value.scale());
        metadata.setScale((short) scale);
        metadata.setPrecision((short) Math.max(value.precision(), scale));
        return metadata;
    }

    ////////////////////////////////
    // Registration

    private void registerOutputParameter(int parameterIndex, int sqlType) throws SQLException
    {
        // The order of the checks decides the error: a closed statement first, then an index out
        // of range, then a parameter that returns no value.
        checkIfOpen();
        if (!isValidParameterIndex(parameterIndex))
        {
            throwInvalidParameterIndexException(parameterIndex);
        }
        if (!isOutputParameter(parameterIndex))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_OUTPUT_INDEX, m_warningListener, ExceptionType.DEFAULT,
                String.valueOf(parameterIndex));
        }
        // Registering the same index again just replaces the stored type.
        m_registeredTypes[parameterIndex - 1] = sqlType;
    }

    @Override
    public synchronized void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLong(m_logger, parameterIndex, sqlType);
        registerOutputParameter(parameterIndex, sqlType);
        // Removing the scale means a later getBigDecimal returns the value unrounded, even if an
        // earlier registration had set a scale.
        m_parameterScale.remove(Integer.valueOf(parameterIndex));
    }

    @Override
    public synchronized void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLongOneObj(m_logger, parameterIndex, sqlType, scale);
        // A negative scale is refused before anything is recorded, so a failed call leaves any
        // earlier registration in place.
        if (0 > scale)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_SCALE, m_warningListener, ExceptionType.DEFAULT, String.valueOf(scale), "0");
        }
        registerOutputParameter(parameterIndex, sqlType);
        // The scale is stored only after registration succeeded; getBigDecimal(int) rounds HALF_UP
        // to it, so with scale 2 an output of 1.005 reads back as 1.01.
        m_parameterScale.put(Integer.valueOf(parameterIndex), Integer.valueOf(scale));
    }

    @Override
    public synchronized void registerOutParameter(int parameterIndex, int sqlType, String typeName)
        throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLongOneObj(m_logger, parameterIndex, sqlType, typeName);
        // The type name is only logged; the registration is the same as with the SQL type alone.
        registerOutputParameter(parameterIndex, sqlType);
        m_parameterScale.remove(Integer.valueOf(parameterIndex));
    }

    @Override
    public synchronized void clearParameters() throws SQLException
    {
        super.clearParameters();
        // Registrations are cleared with the values, as in the future twin.
        Arrays.fill(m_registeredTypes, null);
        // Registrations are reset along with the values, so every output parameter must be
        // registered again before the next execution passes checkOutputParametersRegistered.
        m_parameterScale.clear();
    }

    ////////////////////////////////
    // Execution

    @Override
    public synchronized boolean execute() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The registration check comes before the superclass executes, so an unregistered output
        // parameter fails without running the call.
        checkOutputParametersRegistered();
        return super.execute();
    }

    @Override
    public synchronized ResultSet executeQuery() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkOutputParametersRegistered();
        return super.executeQuery();
    }

    @Override
    protected long executeAnyUpdate() throws SQLException
    {
        // Same registration check for the update path, applied before the superclass runs the
        // update.
        checkOutputParametersRegistered();
        return super.executeAnyUpdate();
    }

    /**
     * Output parameters cannot be read back per batch row, so batches are refused when any exists.
     */
    @Override
    protected BatchExecResult executePreparedAnyBatch() throws SQLException, BatchUpdateException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // The refusal depends only on the metadata flag, so registering the outputs does not help;
        // a call whose parameters are all inputs is batched by the superclass as a prepared
        // statement would be.
        if (hasOutputParameters())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.DEFAULT);
        }
        return super.executePreparedAnyBatch();
    }

    ////////////////////////////////
    // Output values

    /**
     * The value of an output parameter after execution.
     *
     * @param parameterIndex The 1-based index.
     * @return The value, as the query executor returned it.
     * @throws SQLException If the index is not a registered output parameter or nothing was
     *         executed.
     */
    protected DataWrapper getOutputParameterValue(int parameterIndex) throws SQLException
    {
        // The checks run from statement state to index range to parameter kind to registration,
        // each with its own message.
        checkIfOpen();
        if (!isValidParameterIndex(parameterIndex))
        {
            throwInvalidParameterIndexException(parameterIndex);
        }
        if (!isOutputParameter(parameterIndex))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_OUTPUT_INDEX, m_warningListener, ExceptionType.DEFAULT,
                String.valueOf(parameterIndex));
        }
        if (null == m_registeredTypes[parameterIndex - 1])
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NOT_OUTPUT_REGISTERED, m_warningListener, ExceptionType.DEFAULT);
        }

        ExecutionContexts contexts = getLastExecutionContexts();
        // With no execution yet the contexts are null; both that and an empty output iterator are
        // reported as no results returned.
        Iterator<ArrayList<DataWrapper>> outputs = (null == contexts) ? null : contexts.outputIterator();
        if ((null == outputs) || !outputs.hasNext())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NO_RESULTS_RETURNED, m_warningListener, ExceptionType.DEFAULT);
        }

        // The outputs hold one wrapper per output parameter, in parameter order.
        int position = 0;
        // Only output parameters before this one are counted, because the output list has no
        // entries for input parameters: for parameters IN, OUT, IN, OUT, index 4 gives position 1.
        for (int i = 1; i < parameterIndex; ++i)
        {
            if (isOutputParameter(i))
            {
                ++position;
            }
        }
        // Only the first output list from the iterator is used.
        List<DataWrapper> values = outputs.next();
        // A list shorter than expected is reported as an invalid output index rather than an
        // IndexOutOfBoundsException.
        if (position >= values.size())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_OUTPUT_INDEX, m_warningListener, ExceptionType.DEFAULT,
                String.valueOf(parameterIndex));
        }
        DataWrapper value = values.get(position);
        // Every typed getter reads through here, so wasNull reflects the latest read that got this
        // far, even when the conversion that follows fails.
        m_wasLastValueNull = value.isNull();
        return value;
    }

    private Object getOutputObject(int parameterIndex) throws SQLException
    {
        return getOutputParameterValue(parameterIndex).getObject();
    }

    private SQLException getInvalidTypeException(int parameterIndex, int sqlType)
    {
        // The message names the parameter and the SQL type code the getter passed, not the type
        // registered for the parameter.
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_PARAM_TYPE, m_warningListener, ExceptionType.DATA,
            String.valueOf(parameterIndex), TypeNames.getTypeName(sqlType));
    }

    private SQLException getNotCapableException()
    {
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * Reads an output value as a number, converting text and booleans.
     */
    private BigDecimal getOutputDecimal(int parameterIndex, int sqlType) throws SQLException
    {
        Object value = getOutputObject(parameterIndex);
        try
        {
            // Null comes back as null so that each caller picks its own default for NULL.
            if (null == value)
            {
                return null;
            }
            if (value instanceof BigDecimal)
            {
                return (BigDecimal) value;
            }
            if (value instanceof BigInteger)
            {
                return new BigDecimal((BigInteger) value);
            }
            // Floating values go through their decimal string, so 0.1f becomes 0.1 rather than the
            // long binary expansion that new BigDecimal(double) gives.
            if ((value instanceof Double) || (value instanceof Float))
            {
                return new BigDecimal(value.toString());
            }
            if (value instanceof Number)
            {
                // Any other Number, such as an Integer or Long, is taken through longValue, which
                // drops a fraction for Number classes not handled above.
                return BigDecimal.valueOf(((Number) value).longValue());
            }
            if (value instanceof Boolean)
            {
                // true becomes 1 and false becomes 0.
                return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            if (value instanceof String)
            {
                // Text is trimmed first, so " 12.50 " reads as 12.50; text that is not a number
                // falls through to the type error below.
                return new BigDecimal(((String) value).trim());
            }
        }
        catch (NumberFormatException e)
        {
            // Reported below.
        }
        // Reached for text that does not parse and for any other object class, such as a Date or a
        // byte[].
        throw getInvalidTypeException(parameterIndex, sqlType);
    }

    private long getOutputIntegral(int parameterIndex, int sqlType, long min, long max) throws SQLException
    {
        BigDecimal value = getOutputDecimal(parameterIndex, sqlType);
        if (null == value)
        {
            // A NULL output reads as 0 for every integral getter; wasNull tells it apart from a
            // real zero.
            return 0;
        }
        // The fraction is cut toward zero before the range check: for a byte, 127.9 gives 127 and
        // -128.9 gives -128, while 128.0 is out of range and throws.
        BigInteger integer = value.setScale(0, RoundingMode.DOWN).toBigInteger();
        if ((integer.compareTo(BigInteger.valueOf(min)) < 0) || (integer.compareTo(BigInteger.valueOf(max)) > 0))
        {
            throw getInvalidTypeException(parameterIndex, sqlType);
        }
        // The range check above ensures the narrowing casts in the calling getters keep the value
        // unchanged.
        return integer.longValue();
    }

    private double getOutputDouble(int parameterIndex, int sqlType) throws SQLException
    {
        Object value = getOutputObject(parameterIndex);
        // Numbers skip the decimal route and convert directly; the decimal route is left for text
        // and booleans.
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        BigDecimal decimal = getOutputDecimal(parameterIndex, sqlType);
        // NULL reads as 0.0.
        return (null == decimal) ? 0 : decimal.doubleValue();
    }

    /**
     * Moves the date and time fields a value shows in the default time zone to the calendar's
     * time zone.
     */
    private static long toCalendar(long millis, Calendar cal)
    {
        // The wall-clock fields seen in the default zone are set on a copy of the calendar, which
        // shifts the instant by the zone difference: with the default zone two hours ahead of UTC
        // and cal in UTC, 10:00 local becomes 10:00 UTC, two hours later as an instant.
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(millis);
        // Cloning leaves the caller's calendar untouched, and clear() drops every field the set
        // calls below do not overwrite.
        Calendar target = (Calendar) cal.clone();
        target.clear();
        target.set(
            local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
            local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        // Milliseconds are copied on their own because the six-field set leaves them at zero after
        // clear().
        target.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return target.getTimeInMillis();
    }

    @Override
    public synchronized boolean wasNull() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Returns the flag from the last output read rather than checking again; before any read
        // it is false.
        return m_wasLastValueNull;
    }

    @Override
    public synchronized String getString(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        Object value = getOutputObject(parameterIndex);
        if (null == value)
        {
            return null;
        }
        if (value instanceof BigDecimal)
        {
            // toPlainString avoids exponent notation, so 1E+3 is returned as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[])
        {
            // Binary values become upper-case hex with two digits per byte: the bytes 10 and -1
            // give 0AFF.
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value)
            {
                // Masking with 0xFF keeps a negative byte from being sign-extended, so -1 prints
                // as FF and not FFFFFFFF.
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        }
        if (value instanceof IArray)
        {
            try
            {
                // Arrays use their own text form; any exception from it is converted to an
                // SQLException.
                return ((IArray) value).getStringRepresentation();
            }
            catch (Exception e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
        return value.toString();
    }

    @Override
    public synchronized String getNString(int parameterIndex) throws SQLException
    {
        // National strings are read exactly like ordinary ones.
        return getString(parameterIndex);
    }

    @Override
    public synchronized boolean getBoolean(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        Object value = getOutputObject(parameterIndex);
        if (null == value)
        {
            // NULL reads as false.
            return false;
        }
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            // As text, only the words true and false, ignoring case and surrounding spaces, are
            // taken directly; any other text must parse as a number.
            if ("true".equalsIgnoreCase(text))
            {
                return true;
            }
            if ("false".equalsIgnoreCase(text))
            {
                return false;
            }
        }
        BigDecimal number = getOutputDecimal(parameterIndex, Types.BOOLEAN);
        // Any non-zero number is true: 0.0 gives false and -3 gives true, while text such as yes
        // fails in getOutputDecimal with a BOOLEAN type error.
        return 0 != number.signum();
    }

    @Override
    public synchronized byte getByte(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The SQL type passed is used only to label a range error; an output of 300 fails naming
        // TINYINT.
        return (byte) getOutputIntegral(parameterIndex, Types.TINYINT, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    @Override
    public synchronized short getShort(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // Short bounds: 40000 fails, while -32768.7 is cut to -32768 and fits.
        return (short) getOutputIntegral(parameterIndex, Types.SMALLINT, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    @Override
    public synchronized int getInt(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // An output of 2147483648 fails with an INTEGER type error instead of wrapping round to a
        // negative int.
        return (int) getOutputIntegral(parameterIndex, Types.INTEGER, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public synchronized long getLong(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The long bounds still catch values beyond 64 bits, such as a BigInteger output of 2^63.
        return getOutputIntegral(parameterIndex, Types.BIGINT, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    @Override
    public synchronized float getFloat(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // The value is read as a double and then narrowed, so a value beyond the float range
        // becomes infinity rather than raising an error.
        return (float) getOutputDouble(parameterIndex, Types.REAL);
    }

    @Override
    public synchronized double getDouble(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        // No range check is made here: text such as 1e400 parses as a BigDecimal and then converts
        // to infinity.
        return getOutputDouble(parameterIndex, Types.DOUBLE);
    }

    @Override
    public synchronized BigDecimal getBigDecimal(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        BigDecimal value = getOutputDecimal(parameterIndex, Types.DECIMAL);
        Integer scale = m_parameterScale.get(Integer.valueOf(parameterIndex));
        // The scale from registerOutParameter(index, type, scale) is applied HALF_UP only when one
        // was registered; otherwise the value keeps the scale the executor returned.
        return ((null == value) || (null == scale)) ? value : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    @Deprecated
    public synchronized BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLong(m_logger, parameterIndex, scale);
        BigDecimal value = getOutputDecimal(parameterIndex, Types.DECIMAL);
        // Rounds HALF_UP to the scale given in this call, ignoring any registered scale: 2.345
        // with scale 2 gives 2.35.
        return (null == value) ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public synchronized byte[] getBytes(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        Object value = getOutputObject(parameterIndex);
        // NULL and byte arrays are returned directly.
        if ((null == value) || (value instanceof byte[]))
        {
            return (byte[]) value;
        }
        if (value instanceof String)
        {
            // Text becomes its UTF-8 bytes; any other class is a VARBINARY type error.
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        throw getInvalidTypeException(parameterIndex, Types.VARBINARY);
    }

    @Override
    public synchronized Date getDate(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        Object value = getOutputObject(parameterIndex);
        try
        {
            // A Date is returned directly, a Timestamp keeps only its date part, and text must use
            // the yyyy-[m]m-[d]d form.
            if ((null == value) || (value instanceof Date))
            {
                return (Date) value;
            }
            if (value instanceof Timestamp)
            {
                return Date.valueOf(((Timestamp) value).toLocalDateTime().toLocalDate());
            }
            if (value instanceof String)
            {
                return Date.valueOf(((String) value).trim());
            }
        }
        catch (IllegalArgumentException e)
        {
            // Reported below.
        }
        // A Time or a numeric value ends here as a DATE type error, as does text that does not
        // parse.
        throw getInvalidTypeException(parameterIndex, Types.DATE);
    }

    @Override
    public synchronized Time getTime(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        Object value = getOutputObject(parameterIndex);
        try
        {
            if ((null == value) || (value instanceof Time))
            {
                return (Time) value;
            }
            if (value instanceof Timestamp)
            {
                // A Timestamp keeps only its hours, minutes and seconds, losing any fraction; text
                // must use the hh:mm:ss form.
                return Time.valueOf(((Timestamp) value).toLocalDateTime().toLocalTime());
            }
            if (value instanceof String)
            {
                return Time.valueOf(((String) value).trim());
            }
        }
        catch (IllegalArgumentException e)
        {
            // Reported below.
        }
        throw getInvalidTypeException(parameterIndex, Types.TIME);
    }

    @Override
    public synchronized Timestamp getTimestamp(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        Object value = getOutputObject(parameterIndex);
        try
        {
            if ((null == value) || (value instanceof Timestamp))
            {
                return (Timestamp) value;
            }
            if (value instanceof java.util.Date)
            {
                // Any other java.util.Date, such as a java.sql.Date or Time, is converted through
                // its millisecond value.
                return new Timestamp(((java.util.Date) value).getTime());
            }
            if (value instanceof String)
            {
                // Text must use the yyyy-mm-dd hh:mm:ss[.f...] form; anything else ends in the
                // TIMESTAMP type error.
                return Timestamp.valueOf(((String) value).trim());
            }
        }
        catch (IllegalArgumentException e)
        {
            // Reported below.
        }
        throw getInvalidTypeException(parameterIndex, Types.TIMESTAMP);
    }

    @Override
    public synchronized Date getDate(int parameterIndex, Calendar cal) throws SQLException
    {
        Date value = getDate(parameterIndex);
        // A null calendar returns the value unchanged; otherwise toCalendar moves its wall-clock
        // fields into the calendar's zone.
        return ((null == value) || (null == cal)) ? value : new Date(toCalendar(value.getTime(), cal));
    }

    @Override
    public synchronized Time getTime(int parameterIndex, Calendar cal) throws SQLException
    {
        Time value = getTime(parameterIndex);
        return ((null == value) || (null == cal)) ? value : new Time(toCalendar(value.getTime(), cal));
    }

    @Override
    public synchronized Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
    {
        Timestamp value = getTimestamp(parameterIndex);
        if ((null == value) || (null == cal))
        {
            return value;
        }
        Timestamp result = new Timestamp(toCalendar(value.getTime(), cal));
        // toCalendar works to the millisecond, so the nanoseconds are copied back to keep
        // precision below the millisecond.
        result.setNanos(value.getNanos());
        return result;
    }

    @Override
    public synchronized Object getObject(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        Object value = getOutputObject(parameterIndex);
        if (value instanceof IArray)
        {
            // Array outputs are wrapped as a java.sql.Array through getArray, which reads the
            // output again; every other value is returned as the executor gave it.
            return getArray(parameterIndex);
        }
        return value;
    }

    @Override
    public synchronized Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, map);
        // Only a null or empty type map is supported; a non-empty one is refused before the value
        // is read.
        if ((null != map) && !map.isEmpty())
        {
            throw getNotCapableException();
        }
        return getObject(parameterIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, type);
        Object value = getObject(parameterIndex);
        // A value already of the requested class is cast directly; String is the only conversion
        // offered, through getString, so asking for an Integer when the output holds a Long ends
        // in the JAVA_OBJECT type error.
        if ((null == value) || type.isInstance(value))
        {
            return (T) value;
        }
        if (String.class.equals(type))
        {
            return (T) getString(parameterIndex);
        }
        throw getInvalidTypeException(parameterIndex, Types.JAVA_OBJECT);
    }

    @Override
    public synchronized Array getArray(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        IArray array = getOutputParameterValue(parameterIndex).getArray();
        if (null == array)
        {
            return null;
        }
        // The connection's factory wraps the IArray in the level's own Array class, which reads
        // the elements through a result set.
        return getParentConnection().getJDBCObjectFactory().newArray(
            array, getParentConnection(), m_warningListener, m_logger);
    }

    @Override
    public synchronized Blob getBlob(int parameterIndex) throws SQLException
    {
        byte[] bytes = getBytes(parameterIndex);
        // The whole value is copied into an in-memory SerialBlob; NULL gives null.
        return (null == bytes) ? null : new SerialBlob(bytes);
    }

    @Override
    public synchronized Clob getClob(int parameterIndex) throws SQLException
    {
        String text = getString(parameterIndex);
        // Built from getString, so non-text outputs become their string forms, such as hex for
        // binary values.
        return (null == text) ? null : new SerialClob(text.toCharArray());
    }

    @Override
    public synchronized NClob getNClob(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        // The open check comes first, so a closed statement reports that instead of the
        // unsupported feature.
        throw getNotCapableException();
    }

    @Override
    public synchronized Ref getRef(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        throw getNotCapableException();
    }

    @Override
    public synchronized RowId getRowId(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        throw getNotCapableException();
    }

    @Override
    public synchronized SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        checkIfOpen();
        throw getNotCapableException();
    }

    @Override
    public synchronized URL getURL(int parameterIndex) throws SQLException
    {
        String text = getString(parameterIndex);
        try
        {
            // Text is parsed as a URL; a malformed string becomes a DATALINK type error.
            return (null == text) ? null : new URL(text);
        }
        catch (MalformedURLException e)
        {
            throw getInvalidTypeException(parameterIndex, Types.DATALINK);
        }
    }

    @Override
    public synchronized Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        String text = getString(parameterIndex);
        // The reader runs over the full string held in memory.
        return (null == text) ? null : new StringReader(text);
    }

    @Override
    public synchronized Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        // National character streams are the same as ordinary ones.
        return getCharacterStream(parameterIndex);
    }

    @Override
    public synchronized InputStream getAsciiStream(int parameterIndex) throws SQLException
    {
        String text = getString(parameterIndex);
        // Characters outside ASCII cannot be encoded and become '?' bytes.
        return (null == text) ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    @Deprecated
    public synchronized InputStream getUnicodeStream(int parameterIndex) throws SQLException
    {
        String text = getString(parameterIndex);
        // The UTF_16 charset writes a big-endian byte-order mark before the characters.
        return (null == text) ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_16));
    }

    @Override
    public synchronized InputStream getBinaryStream(int parameterIndex) throws SQLException
    {
        byte[] bytes = getBytes(parameterIndex);
        return (null == bytes) ? null : new ByteArrayInputStream(bytes);
    }

    ////////////////////////////////
    // By-name forms

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, parameterName, type);
        // Not synchronized itself; the lock is taken by the index-based getObject calls it makes.
        return getObject(getParameterIndex(parameterName), type);
    }

    @Override
    public synchronized void setURL(String parameterName, URL val) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // As in every by-name method below, the name is resolved by getParameterIndex first, so an
        // unknown name fails before the index form runs and a null name throws
        // NullPointerException.
        setURL(getParameterIndex(parameterName), val);
    }

    @Override
    public synchronized void setNull(String parameterName, int sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setNull(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public synchronized void setBoolean(String parameterName, boolean x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBoolean(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setByte(String parameterName, byte x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setByte(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setShort(String parameterName, short x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setShort(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setInt(String parameterName, int x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setInt(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setLong(String parameterName, long x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setLong(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setFloat(String parameterName, float x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setFloat(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setDouble(String parameterName, double x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setDouble(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBigDecimal(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setString(String parameterName, String x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setString(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setBytes(String parameterName, byte[] x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBytes(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setDate(String parameterName, Date x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setDate(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setTime(String parameterName, Time x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setTime(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setTimestamp(String parameterName, Timestamp x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setTimestamp(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public synchronized void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public synchronized void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // The target type and scale pass unchanged to the index form.
        setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
    }

    @Override
    public synchronized void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    @Override
    public synchronized void setObject(String parameterName, Object x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setObject(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public synchronized void setDate(String parameterName, Date x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setDate(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public synchronized void setTime(String parameterName, Time x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setTime(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public synchronized void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setTimestamp(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public synchronized void setNull(String parameterName, int sqlType, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setNull(getParameterIndex(parameterName), sqlType, typeName);
    }

    @Override
    public synchronized void setRowId(String parameterName, RowId x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setRowId(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setNString(String parameterName, String value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setNString(getParameterIndex(parameterName), value);
    }

    @Override
    public synchronized void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setNCharacterStream(getParameterIndex(parameterName), value, length);
    }

    @Override
    public synchronized void setNClob(String parameterName, NClob value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setNClob(getParameterIndex(parameterName), value);
    }

    @Override
    public synchronized void setClob(String parameterName, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setClob(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public synchronized void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBlob(getParameterIndex(parameterName), inputStream, length);
    }

    @Override
    public synchronized void setNClob(String parameterName, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setNClob(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public synchronized void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setSQLXML(getParameterIndex(parameterName), xmlObject);
    }

    @Override
    public synchronized void setBlob(String parameterName, Blob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBlob(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setClob(String parameterName, Clob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setClob(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public synchronized void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public synchronized void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public synchronized void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setAsciiStream(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBinaryStream(getParameterIndex(parameterName), x);
    }

    @Override
    public synchronized void setCharacterStream(String parameterName, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setCharacterStream(getParameterIndex(parameterName), reader);
    }

    @Override
    public synchronized void setNCharacterStream(String parameterName, Reader value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setNCharacterStream(getParameterIndex(parameterName), value);
    }

    @Override
    public synchronized void setClob(String parameterName, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setClob(getParameterIndex(parameterName), reader);
    }

    @Override
    public synchronized void setBlob(String parameterName, InputStream inputStream) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setBlob(getParameterIndex(parameterName), inputStream);
    }

    @Override
    public synchronized void setNClob(String parameterName, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        setNClob(getParameterIndex(parameterName), reader);
    }

    @Override
    public synchronized void registerOutParameter(String parameterName, int sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // Registration by name ends in the index form, so type slots are keyed by the resolved
        // index and a later read by index sees it.
        registerOutParameter(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public synchronized void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // The scale is also stored under the resolved index, so getBigDecimal by name or by index
        // rounds the same way.
        registerOutParameter(getParameterIndex(parameterName), sqlType, scale);
    }

    @Override
    public synchronized void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        registerOutParameter(getParameterIndex(parameterName), sqlType, typeName);
    }

    @Override
    public synchronized String getString(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // Reads by name share the wasNull state with reads by index.
        return getString(getParameterIndex(parameterName));
    }

    @Override
    public synchronized boolean getBoolean(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getBoolean(getParameterIndex(parameterName));
    }

    @Override
    public synchronized byte getByte(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getByte(getParameterIndex(parameterName));
    }

    @Override
    public synchronized short getShort(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getShort(getParameterIndex(parameterName));
    }

    @Override
    public synchronized int getInt(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getInt(getParameterIndex(parameterName));
    }

    @Override
    public synchronized long getLong(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getLong(getParameterIndex(parameterName));
    }

    @Override
    public synchronized float getFloat(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getFloat(getParameterIndex(parameterName));
    }

    @Override
    public synchronized double getDouble(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getDouble(getParameterIndex(parameterName));
    }

    @Override
    public synchronized byte[] getBytes(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getBytes(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Date getDate(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getDate(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Time getTime(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getTime(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Timestamp getTimestamp(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getTimestamp(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Object getObject(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getObject(getParameterIndex(parameterName));
    }

    @Override
    public synchronized BigDecimal getBigDecimal(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getBigDecimal(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Ref getRef(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // The name is resolved before the unsupported-feature error, so an unknown name reports
        // the name error instead.
        return getRef(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Blob getBlob(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getBlob(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Clob getClob(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getClob(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Array getArray(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getArray(getParameterIndex(parameterName));
    }

    @Override
    public synchronized URL getURL(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getURL(getParameterIndex(parameterName));
    }

    @Override
    public synchronized RowId getRowId(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getRowId(getParameterIndex(parameterName));
    }

    @Override
    public synchronized NClob getNClob(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getNClob(getParameterIndex(parameterName));
    }

    @Override
    public synchronized SQLXML getSQLXML(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getSQLXML(getParameterIndex(parameterName));
    }

    @Override
    public synchronized String getNString(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getNString(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Reader getNCharacterStream(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getNCharacterStream(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Reader getCharacterStream(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getCharacterStream(getParameterIndex(parameterName));
    }

    @Override
    public synchronized Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // A non-empty map is still refused by the index form, after the name has been resolved.
        return getObject(getParameterIndex(parameterName), map);
    }

    @Override
    public synchronized Date getDate(String parameterName, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getDate(getParameterIndex(parameterName), cal);
    }

    @Override
    public synchronized Time getTime(String parameterName, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        return getTime(getParameterIndex(parameterName), cal);
    }

    @Override
    public synchronized Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // The calendar shift, nanoseconds included, is done by the index form.
        return getTimestamp(getParameterIndex(parameterName), cal);
    }
}
