/*
 * Answers JDBC result-set metadata questions by looking up a column in the list given at
 * construction and turning its DSI properties (searchable, nullable, updatable, type metadata,
 * lengths) into JDBC values. Every per-column method goes through getColumn, so all of them throw
 * INVALID_COLUMN_INDEX for a bad index or a null list. Lengths pass through clampToInt, and
 * display sizes pass through displaySize, which also turns ErrorException into SQLException.
 * getClassName and isNumericType switch on java.sql.Types codes. No field changes after
 * construction, so calls can come in any order.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.Searchable;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.Updatable;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * ResultSetMetaData over the list of columns of a result set.
 */
public class SResultSetMetaData implements ResultSetMetaData
{
    /**
     * The columns described, in result set order.
     */
    private final List<? extends IColumn> m_columns;

    /**
     * The logger.
     */
    protected final ILogger m_logger;

    /**
     * The warning listener of the owning statement or result set.
     */
    protected final IWarningListener m_warningListener;

    /**
     * Constructor.
     *
     * @param columns The columns of the result set.
     * @param logger The logger.
     * @param warningListener The warning listener.
     */
    public SResultSetMetaData(List<? extends IColumn> columns, ILogger logger, IWarningListener warningListener)
    {
        LogUtilities.logFunctionEntrance(logger, columns, logger, warningListener);
        // The list is kept by reference, not copied, so changes the caller later makes to it show
        // up in every later call.
        m_columns = columns;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    /**
     * Gets the column with the given 1-based index.
     *
     * @param column The 1-based column index.
     * @return The column.
     * @throws SQLException If the index is out of range.
     */
    protected IColumn getColumn(int column) throws SQLException
    {
        // A null list fails every index. With three columns, 0 and 4 fail and 1 to 3 pass.
        if (null == m_columns || 1 > column || m_columns.size() < column)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_INDEX,
                m_warningListener, ExceptionType.DEFAULT, String.valueOf(column));
        }
        // Turns the JDBC 1-based index into a list index, so column 1 reads element 0.
        return m_columns.get(column - 1);
    }

    @Override
    public int getColumnCount() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // A null list reports 0 columns here, even though every per-column call on it throws.
        return null == m_columns ? 0 : m_columns.size();
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        // The JDBC auto-increment flag is taken from the column's auto-unique property.
        return getColumn(column).isAutoUnique();
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        return getColumn(column).isCaseSensitive();
    }

    @Override
    public boolean isSearchable(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        Searchable searchable = getColumn(column).getSearchable();
        // A null searchable value and PREDICATE_NONE both give false. Every other searchable level
        // gives true.
        return null != searchable && Searchable.PREDICATE_NONE != searchable;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        // Called only to check the index, so a bad index still throws even though the answer is
        // fixed.
        getColumn(column);
        // No column type of the DSI layer is a money type.
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        // A column with no nullable value reports columnNullableUnknown.
        Nullable nullable = getColumn(column).getNullable();
        // The enum values are the JDBC constants: 0 no nulls, 1 nullable, 2 unknown.
        return null == nullable ? ResultSetMetaData.columnNullableUnknown : nullable.getIntValue();
    }

    @Override
    public boolean isSigned(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        TypeMetadata meta = getColumn(column).getTypeMetadata();
        // The type check comes first, so a non-numeric column such as CHAR reports false even when
        // its metadata says signed.
        return isNumericType(meta.getType()) && meta.isSigned();
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        return displaySize(getColumn(column));
    }

    @Override
    public String getColumnLabel(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        IColumn col = getColumn(column);
        // A null or empty label falls back to the name, which is not made empty here, so this can
        // return null where getColumnName returns "".
        String label = col.getLabel();
        // Without a label, the column name serves as the label.
        return (null == label || label.isEmpty()) ? col.getName() : label;
    }

    @Override
    public String getColumnName(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        // A null name is returned as "", as are the null schema, table and catalog names below.
        return nullToEmpty(getColumn(column).getName());
    }

    @Override
    public String getSchemaName(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        return nullToEmpty(getColumn(column).getSchemaName());
    }

    @Override
    public int getPrecision(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        IColumn col = getColumn(column);
        TypeMetadata meta = col.getTypeMetadata();
        // The precision depends on the type code. Character and binary types use the column
        // length, date and time types use the display size, and all others use the type metadata.
        switch (meta.getType())
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                // Character and binary columns report their length.
                return clampToInt(col.getColumnLength());
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // Date and time columns report the length of their character form.
                return displaySize(col);
            default:
                // Numeric and all other unlisted types report the precision from the type metadata
                // unchanged.
                return meta.getPrecision();
        }
    }

    @Override
    public int getScale(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        // The scale comes straight from the type metadata for every type, with no per-type
        // adjustment.
        return getColumn(column).getTypeMetadata().getScale();
    }

    @Override
    public String getTableName(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        return nullToEmpty(getColumn(column).getTableName());
    }

    @Override
    public String getCatalogName(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        return nullToEmpty(getColumn(column).getCatalogName());
    }

    @Override
    public int getColumnType(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        return getColumn(column).getTypeMetadata().getType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        return getColumn(column).getTypeMetadata().getTypeName();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        // True only for READ_ONLY. A null updatable value therefore counts as not read-only.
        return Updatable.READ_ONLY == getColumn(column).getUpdatable();
    }

    @Override
    public boolean isWritable(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        // Exact complement of isReadOnly, so any value other than READ_ONLY, including null,
        // reports writable.
        return Updatable.READ_ONLY != getColumn(column).getUpdatable();
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        // Read from the column's own flag, independently of the updatable value used by isReadOnly
        // and isWritable.
        return getColumn(column).isDefinitelyWritable();
    }

    @Override
    public String getColumnClassName(int column) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, column);
        TypeMetadata meta = getColumn(column).getTypeMetadata();
        // Uses the same mapping as the static getClassName, with the signed flag from the type
        // metadata.
        return getClassName(meta.getType(), meta.isSigned());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    /**
     * Gets the name of the Java class getObject returns for a SQL type.
     *
     * @param sqlType The SQL type code.
     * @param signed Whether the type is signed.
     * @return The fully qualified class name.
     */
    public static String getClassName(int sqlType, boolean signed)
    {
        // The signed flag matters only for INTEGER and BIGINT. An unsigned INTEGER can reach
        // 4294967295, beyond int, so it maps to Long, and an unsigned BIGINT can exceed long, so
        // it maps to BigInteger. TINYINT and SMALLINT always fit Integer.
        switch (sqlType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TINYINT:
            case Types.SMALLINT:
                return Integer.class.getName();
            case Types.INTEGER:
                return signed ? Integer.class.getName() : Long.class.getName();
            case Types.BIGINT:
                return signed ? Long.class.getName() : java.math.BigInteger.class.getName();
            case Types.REAL:
                return Float.class.getName();
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.DECIMAL:
            case Types.NUMERIC:
                return java.math.BigDecimal.class.getName();
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return String.class.getName();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return byte[].class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIME:
                return java.sql.Time.class.getName();
            case Types.TIMESTAMP:
                return java.sql.Timestamp.class.getName();
            case Types.ARRAY:
                return java.sql.Array.class.getName();
            case Types.BLOB:
                return java.sql.Blob.class.getName();
            case Types.CLOB:
                return java.sql.Clob.class.getName();
            default:
                // Any code not listed, for example Types.OTHER, maps to java.lang.Object.
                return Object.class.getName();
        }
    }

    /**
     * Whether a SQL type is numeric (the only types that can be signed).
     */
    private static boolean isNumericType(int sqlType)
    {
        // BIT and BOOLEAN are not counted as numeric, so isSigned is always false for them.
        switch (sqlType)
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gets the display size of a column as an int.
     */
    private int displaySize(IColumn column) throws SQLException
    {
        try
        {
            // The DSI display size is a long. It is narrowed the same way as column lengths.
            return clampToInt(column.getDisplaySize());
        }
        catch (ErrorException e)
        {
            // A failure reading the display size reaches the caller as a SQLException, through the
            // same listener and logger as other errors.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Narrows a length to int; lengths beyond int range report Integer.MAX_VALUE.
     */
    private static int clampToInt(long value)
    {
        // Clamps on both sides: -1 gives 0, 80 stays 80, and 3,000,000,000 gives 2147483647.
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, value));
    }

    private static String nullToEmpty(String value)
    {
        return null == value ? "" : value;
    }
}
