/*
 * Exposes column catalog metadata as a forward-only row cursor over data fetched once from a GPUdb
 * server. The constructor runs a single showTable request for every table and expands each table's
 * type schema into one ColumnInfo row per column, kept in the m_columns list. Callers step through
 * that list with moveToNextRow and read fields of the current row with getMetadata. Two static
 * helpers turn a GPUdb Type.Column into SQL type information: columnInfoFromGPUdb does the
 * mapping, and columnMetadataFromGPUdb reuses it to build result-set column metadata.
 */
package com.talrotix.jdbc.dataengine.metadata;

import com.gpudb.GPUdbException;
import com.gpudb.Type;
import com.gpudb.protocol.ShowTableResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.Searchable;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.dsi.dataengine.utilities.Updatable;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KiColumnsMetadataSource implements IMetadataSource {

    /**
     * False until the first moveToNextRow call, so that call starts at row 0 instead of advancing;
     * closeCursor sets it back to false.
     */
    private boolean m_isFetching = false;
    private int m_index = 0;
    /**
     * Filled only by initializeData during construction and never cleared, so closing and
     * reopening the cursor walks the same rows again.
     */
    private List<ColumnInfo> m_columns = new ArrayList<ColumnInfo>();
    private ILogger m_logger;

    /**
     * The constructor makes a server round trip. Any GPUdb or driver error is logged rather than
     * thrown, so the source can end up with no rows or only some of them.
     */
    public KiColumnsMetadataSource(ILogger logger, IConnection iConnection) {
        LogUtilities.logFunctionEntrance(logger, logger);
        m_logger = logger;
        initializeData(iConnection);
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);
        // Errors from closeCursor are logged and not rethrown, so close itself never fails.
        try {
            closeCursor();
        } catch (ErrorException e) {
            LogUtilities.logError(e, m_logger);
        }
    }

    @Override
    public void closeCursor() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Only the fetching flag is reset; m_index and the row list stay as they are until the
        // next moveToNextRow sets the index back to 0.
        m_isFetching = false;
    }

    /**
     * Reads one field of the row at m_index. Call it only after moveToNextRow has returned true,
     * because every case indexes m_columns directly. String cases pass back the boolean from
     * outputVarCharStringData, which slices the value by offset and maxSize; numeric cases always
     * return false.
     */
    @Override
    public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data)
            throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, columnTag, offset, maxSize);

        // Obtain the column information based on the MetadataSourceColumnTag.
        switch (columnTag) {
            case CATALOG_NAME: {
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_tableCatalog, data, offset,
                        maxSize);
            }
            case SCHEMA_NAME: {
                String schema = m_columns.get(m_index).m_tableSchema;
                // Tables with no collection name come back with an empty schema, so they are
                // reported under the fixed schema name ROOT.
                if (schema.isEmpty()) schema = "ROOT";
                return DSITypeUtilities.outputVarCharStringData(schema, data, offset, maxSize);
            }
            case TABLE_NAME: {
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_tableName, data, offset,
                        maxSize);
            }
            case COLUMN_NAME: {
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_columnName, data, offset,
                        maxSize);
            }
            case DATA_TYPE: {
                data.setSmallInt(m_columns.get(m_index).m_dataType);
                return false;
            }
            case DATA_TYPE_NAME: {
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_typeName, data, offset,
                        maxSize);
            }
            case COLUMN_SIZE: {
                data.setInteger(m_columns.get(m_index).m_columnSize);
                return false;
            }
            case BUFFER_LENGTH: {
                data.setInteger(m_columns.get(m_index).m_bufferLength);
                return false;
            }
            case DECIMAL_DIGITS: {
                // Only DECIMAL columns report a nonzero value here, taken from m_numPrecRadix.
                // columnInfoFromGPUdb sets that to 4 for decimals, so a decimal column reports 4
                // and every other type reports 0.
                data.setSmallInt(m_columns.get(m_index).m_dataType == Types.DECIMAL ? m_columns.get(m_index).m_numPrecRadix : 0);
                return false;
            }
            case NUM_PREC_RADIX: {
                data.setSmallInt(m_columns.get(m_index).m_numPrecRadix);
                return false;
            }
            case NULLABLE: {
                // Converts the boolean flag to 1 for nullable and 0 for not nullable.
                data.setSmallInt(m_columns.get(m_index).m_nullable ? 1 : 0);
                return false;
            }
            case REMARKS: {
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_remarks, data, offset,
                        maxSize);
            }
            case COLUMN_DEF: {
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_columnDef, data, offset,
                        maxSize);
            }
            case SQL_DATA_TYPE: {
                // The verbose type derived from the concise data type
                int sqlType = m_columns.get(m_index).m_dataType;
                // For example, a concise DATE or TIMESTAMP code is mapped by the library to its
                // verbose datetime form, while non-datetime codes are passed through by
                // TypeUtilities.
                data.setSmallInt(TypeUtilities.getVerboseTypeFromConciseType(sqlType));
                return false;
            }
            case SQL_DATETIME_SUB: {
                // The interval code for date/time types, otherwise NULL
                int sqlType = m_columns.get(m_index).m_dataType;
                short datetimeSub = TypeUtilities.getIntervalCodeFromConciseType(sqlType);
                // A zero interval code means the type is not a date/time type, so SQL NULL is
                // emitted instead of 0.
                if (0 == datetimeSub) {
                    data.setNull(Types.SMALLINT);
                } else {
                    data.setSmallInt(datetimeSub);
                }
                return false;
            }
            case CHAR_OCTET_LENGTH: {
                int sqlType = m_columns.get(m_index).m_dataType;
                // The stored octet length is reported only for character or binary types; numeric
                // and date/time types get SQL NULL even when a length such as 23 was stored for
                // them.
                if (TypeUtilities.isCharacterOrBinaryType(sqlType)) {
                    data.setInteger(m_columns.get(m_index).m_charOctetLength);
                } else {
                    data.setNull(Types.INTEGER);
                }
                return false;
            }
            case ORDINAL_POSITION: {
                // Ordinal positions are 1-based, assigned from the column index in initializeData.
                data.setInteger(m_columns.get(m_index).m_ordinalPosition);
                return false;
            }
            case IS_NULLABLE: {
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_nullable ? "YES" : "NO", data,
                        offset, maxSize);
            }
            case USER_DATA_TYPE: {
                // No user-defined types exist here, so this is always 0.
                data.setSmallInt(0);
                return false;
            }
            case IS_AUTOINCREMENT: {
                // columnInfoFromGPUdb leaves both m_isAutoIncrement and m_isGeneratedColumn at
                // their false defaults, so with the current mapping these two cases report No.
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_isAutoIncrement ? "Yes" : "No",
                        data, offset, maxSize);
            }
            case IS_GENERATEDCOLUMN: {
                return DSITypeUtilities.outputVarCharStringData(m_columns.get(m_index).m_isGeneratedColumn ? "Yes" : "No",
                        data, offset, maxSize);
            }
            default: {
                // Throw an error if the metadata column is not found.
                throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(),
                        new String[]{columnTag.toString()});
            }
        }
    }

    @Override
    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Checks whether a row exists after the current index. With 3 rows: index 1 gives 2 < 3,
        // which is true; index 2 gives 3 < 3, which is false.
        return m_index + 1 < m_columns.size();
    }

    @Override
    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);

        // Check the fetching state; if not already fetching, initialize
        // the index and set the state.
        if (m_isFetching) {
            m_index = m_index + 1;
        } else {
            m_isFetching = true;
            m_index = 0;
        }
        // Returns false on an empty list or once the index passes the last row; further calls keep
        // incrementing the index.
        return m_index < m_columns.size();
    }

    private void initializeData(IConnection iConnection) {
        LogUtilities.logFunctionEntrance(m_logger);

        try {
            // The cast requires the driver's own connection class; any other IConnection fails
            // with ClassCastException, which is not caught below.
            KiConnection connection = (KiConnection) iConnection;
            boolean supportsSchemas = connection.supportsDefaultSchema();

            // Fetch all tables and their type schemas
            LogUtilities.logInfo("#### showTable('*', {})", m_logger);
            // The "*" pattern asks for all tables, and passing null sends no options. The response
            // holds parallel lists (names, type labels, schemas, properties, additional info) that
            // are all read by the same index t.
            ShowTableResponse response = connection.gpudb().showTable("*", null);
            LogUtilities.logInfo("     showTable returned " + response.getTableNames().size() + " rows", m_logger);

            for (int t = 0; t < response.getTableNames().size(); t++) {
                // Skip entries without a usable type schema
                if (response.getTypeSchemas().get(t).isEmpty()) continue;
                if (response.getTypeSchemas().get(t).startsWith("<")) continue;

                // Builds the record type from the label, the schema text and the per-column
                // properties, so the column loop below sees each column's Java class and property
                // flags.
                Type type = new Type(response.getTypeLabels().get(t), response.getTypeSchemas().get(t),
                        response.getProperties().get(t));

                for (int c = 0; c < type.getColumnCount(); c++) {
                    // Strip off the schema name from supporting servers
                    String tableName = response.getTableNames().get(t);
                    // On servers that support a default schema, only the part after the last dot
                    // is kept; "sales.orders" becomes "orders". A name with no dot is left
                    // unchanged.
                    if (supportsSchemas) {
                        int f = tableName.lastIndexOf(".");
                        if (f >= 0) {
                            tableName = tableName.substring(f + 1);
                        }
                    }

                    // An unrecognized column class makes this throw ErrorException. That ends the
                    // whole loop, keeping only the rows added before it.
                    ColumnInfo columnInfo = columnInfoFromGPUdb(type.getColumn(c));
                    // Every row gets the same fixed catalog name.
                    columnInfo.m_tableCatalog = "Talrotix";
                    // The schema comes from the table's additional info under collection_names,
                    // with "" when the key is absent; getMetadata later turns "" into ROOT.
                    columnInfo.m_tableSchema = getOrDefault(response.getAdditionalInfo().get(t), "collection_names", "");
                    columnInfo.m_tableName = tableName;
                    columnInfo.m_ordinalPosition = c + 1;
                    m_columns.add(columnInfo);
                }
            }
        } catch (GPUdbException e) {
            // Failures are logged only, so construction still succeeds with whatever rows were
            // collected before the error.
            LogUtilities.logError("[GPUdb]showTable: " + e.getLocalizedMessage(), m_logger);
        } catch (ErrorException e) {
            LogUtilities.logError("Driver Error: " + e.getLocalizedMessage(), m_logger);
        }
    }

    /**
     * Returns the mapped value whenever the key is present, even if that value is null; def is
     * used only when the key is absent. The map itself must not be null.
     */
    public static String getOrDefault(Map<String, String> map, String key, String def) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return def;
        }
    }

    /**
     * Builds result-set column metadata from the same mapping used for catalog rows. Precision is
     * only set when m_decimalDigits is positive, and scale only for DECIMAL columns; otherwise the
     * defaults for the SQL type stay in place.
     */
    public static ColumnMetadata columnMetadataFromGPUdb(Type.Column col) throws ErrorException,
            NumericOverflowException {
        // Shares the catalog mapping so that result-set metadata and column catalog rows agree on
        // type, size and nullability.
        ColumnInfo ci = columnInfoFromGPUdb(col);

        TypeMetadata typeMeta = TypeMetadata.createTypeMetadata(ci.m_dataType);
        // Examples: an INTEGER column (10 digits) gets precision 10 and no scale. A decimal column
        // gets precision 20 and scale 4. VARCHAR, DATE and BYTES columns have 0 digits, so the
        // type's default precision is kept.
        if (ci.m_decimalDigits > 0) {
            typeMeta.setPrecision((short) ci.m_decimalDigits);
            if (ci.m_dataType == Types.DECIMAL) {
                typeMeta.setScale((short) ci.m_numPrecRadix);
            }
        }

        ColumnMetadata metadata = new ColumnMetadata(typeMeta);
        metadata.setAutoUnique(ci.m_isAutoIncrement);
        // Every column is marked case-insensitive and searchable, with updatability left unknown;
        // label and name are both the GPUdb column name.
        metadata.setCaseSensitive(false);
        metadata.setLabel(ci.m_columnName);
        metadata.setName(ci.m_columnName);
        metadata.setColumnLength(ci.m_columnSize);
        metadata.setNullable(ci.m_nullable ? Nullable.NULLABLE : Nullable.NO_NULLS);
        metadata.setSearchable(Searchable.SEARCHABLE);
        metadata.setUpdatable(Updatable.UNKNOWN);
        return metadata;
    }

    /**
     * Maps one GPUdb column to SQL type information. The Java class of the column chooses the
     * branch, and within a branch the column's properties choose the exact SQL type. Table,
     * schema, catalog and ordinal fields are left for the caller to fill.
     */
    public static ColumnInfo columnInfoFromGPUdb(Type.Column col) throws ErrorException {
        ColumnInfo columnInfo = new ColumnInfo();
        columnInfo.m_columnName = col.getName();
        // The column's full property collection is stored as text and reported as REMARKS.
        columnInfo.m_remarks = col.getProperties().toString();
        columnInfo.m_columnDef = "";
        columnInfo.m_nullable = col.isNullable();

        // The switch matches on the simple class name, such as String, Integer or Long, of the
        // Java type that GPUdb uses for the column.
        switch (col.getType().getSimpleName()) {
            case "String": {
                // Strings with no size property keep this large default length, and so do wkt
                // geometry columns, since their branch does not change it.
                long length = 1000000000L;
                // Properties are tested in a fixed order and the first match wins, so a column
                // flagged both date and char16 is reported as DATE with length 10.
                if (col.hasProperty("date")) {
                    length = 10;
                    columnInfo.m_dataType = Types.DATE;
                    columnInfo.m_typeName = "DATE";
                    columnInfo.m_decimalDigits = 0;
                    columnInfo.m_numPrecRadix = 0;
                } else if (col.hasProperty("time")) {
                    length = 12;
                    columnInfo.m_dataType = Types.TIME;
                    columnInfo.m_typeName = "TIME";
                    columnInfo.m_decimalDigits = 0;
                    columnInfo.m_numPrecRadix = 0;
                } else if (col.hasProperty("datetime")) {
                    length = 23;
                    columnInfo.m_dataType = Types.TIMESTAMP;
                    columnInfo.m_typeName = "DATETIME";
                    columnInfo.m_decimalDigits = 0;
                    columnInfo.m_numPrecRadix = 0;
                } else if (col.hasProperty("ipv4")) {
                    length = 15;
                    columnInfo.m_dataType = Types.VARCHAR;
                    columnInfo.m_typeName = "IPV4";
                    columnInfo.m_decimalDigits = 0;
                    columnInfo.m_numPrecRadix = 0;
                } else if (col.hasProperty("wkt")) {
                    columnInfo.m_dataType = Types.VARCHAR;
                    columnInfo.m_typeName = "GEOMETRY";
                    columnInfo.m_decimalDigits = 0;
                    columnInfo.m_numPrecRadix = 0;
                } else if (col.hasProperty("decimal")) {
                    // Decimals are reported with 20 digits and the value 4 in m_numPrecRadix,
                    // which later becomes both DECIMAL_DIGITS and the result-set scale.
                    length = 20;
                    columnInfo.m_dataType = Types.DECIMAL;
                    columnInfo.m_typeName = "DECIMAL";
                    columnInfo.m_decimalDigits = 20;
                    columnInfo.m_numPrecRadix = 4;
                } else if (col.hasProperty("ulong")) {
                    length = 20;
                    columnInfo.m_dataType = Types.BIGINT;
                    columnInfo.m_typeName = "UNSIGNED_BIGINT";
                    columnInfo.m_decimalDigits = 20;
                    columnInfo.m_numPrecRadix = 0;
                } else {
                    columnInfo.m_dataType = Types.VARCHAR;
                    columnInfo.m_typeName = "VARCHAR";
                    columnInfo.m_decimalDigits = 0;
                    columnInfo.m_numPrecRadix = 0;

                    // Fixed-width string properties cap the VARCHAR length. For example, char16
                    // gives length 16 for the buffer length, column size and octet length alike.
                    if (col.hasProperty("char1")) {
                        length = 1;
                    } else if (col.hasProperty("char2")) {
                        length = 2;
                    } else if (col.hasProperty("char4")) {
                        length = 4;
                    } else if (col.hasProperty("char8")) {
                        length = 8;
                    } else if (col.hasProperty("char16")) {
                        length = 16;
                    } else if (col.hasProperty("char32")) {
                        length = 32;
                    } else if (col.hasProperty("char64")) {
                        length = 64;
                    } else if (col.hasProperty("char128")) {
                        length = 128;
                    } else if (col.hasProperty("char256")) {
                        length = 256;
                    }
                }
                // A single length serves as buffer length, column size and octet length for every
                // String branch.
                columnInfo.m_bufferLength = length;
                columnInfo.m_columnSize = length;
                columnInfo.m_charOctetLength = length;
                break;
            }
            case "Integer": {
                // Integer columns default to INTEGER unless int8 or int16 narrows them. Each
                // branch stores the digit count (3, 5 or 10) in the column size, the digit count
                // and m_numPrecRadix alike.
                columnInfo.m_charOctetLength = 0;
                if (col.hasProperty("int8")) {
                    columnInfo.m_dataType = Types.TINYINT;
                    columnInfo.m_typeName = "INT8";
                    columnInfo.m_bufferLength = 1;
                    columnInfo.m_decimalDigits = 3;
                    columnInfo.m_columnSize = 3;
                    columnInfo.m_numPrecRadix = 3;
                } else if (col.hasProperty("int16")) {
                    columnInfo.m_dataType = Types.SMALLINT;
                    columnInfo.m_typeName = "INT16";
                    columnInfo.m_bufferLength = 2;
                    columnInfo.m_decimalDigits = 5;
                    columnInfo.m_columnSize = 5;
                    columnInfo.m_numPrecRadix = 5;
                } else {
                    columnInfo.m_dataType = Types.INTEGER;
                    columnInfo.m_typeName = "INTEGER";
                    columnInfo.m_bufferLength = 4;
                    columnInfo.m_decimalDigits = 10;
                    columnInfo.m_columnSize = 10;
                    columnInfo.m_numPrecRadix = 10;
                }
                break;
            }
            case "Long": {
                // A Long column flagged timestamp is reported as TIMESTAMP with display width 23;
                // any other Long is reported as BIGINT with 20 digits and an 8-byte buffer.
                if (col.hasProperty("timestamp")) {
                    columnInfo.m_dataType = Types.TIMESTAMP;
                    columnInfo.m_typeName = "TIMESTAMP";
                    columnInfo.m_decimalDigits = 0;
                    columnInfo.m_numPrecRadix = 0;
                    columnInfo.m_bufferLength = 23;
                    columnInfo.m_columnSize = 23;
                    columnInfo.m_charOctetLength = 23;
                } else {
                    columnInfo.m_dataType = Types.BIGINT;
                    columnInfo.m_typeName = "BIGINT";
                    columnInfo.m_bufferLength = 8;
                    columnInfo.m_columnSize = 20;
                    columnInfo.m_numPrecRadix = 20;
                    columnInfo.m_decimalDigits = 20;
                    columnInfo.m_charOctetLength = 0;
                }
                break;
            }
            case "Float": {
                // Float maps to REAL with a 4-byte buffer, 7 significant digits and a display size
                // of 8.
                columnInfo.m_dataType = Types.REAL;
                columnInfo.m_typeName = "REAL";
                columnInfo.m_bufferLength = 4;
                columnInfo.m_columnSize = 8;
                columnInfo.m_numPrecRadix = 7;
                columnInfo.m_decimalDigits = 7;
                columnInfo.m_charOctetLength = 0;
                break;
            }
            case "Double": {
                // Double maps to DOUBLE with an 8-byte buffer, 16 digits and a display size of 17.
                columnInfo.m_dataType = Types.DOUBLE;
                columnInfo.m_typeName = "DOUBLE";
                columnInfo.m_bufferLength = 8;
                columnInfo.m_columnSize = 17;
                columnInfo.m_decimalDigits = 16;
                columnInfo.m_numPrecRadix = 16;
                columnInfo.m_charOctetLength = 0;
                break;
            }
            case "ByteBuffer": {
                // Byte columns set only the type. Size, buffer length, digits and octet length
                // stay at 0, so BINARY columns report 0 for those fields.
                columnInfo.m_dataType = Types.BINARY;
                columnInfo.m_typeName = "BYTES";
                break;
            }
            default: {
                // Any other Java class is rejected with UNKNOWN_TYPE_ERR naming that class; during
                // catalog loading this ends the table scan.
                throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.UNKNOWN_TYPE_ERR.name(),
                        col.getType().getSimpleName());
            }
        }

        return columnInfo;
    }

    /**
     * Holds one catalog row: SQL type information from columnInfoFromGPUdb plus location fields
     * that initializeData adds. Its fields are public and are read directly by getMetadata.
     */
    private static class ColumnInfo {
        public String m_tableCatalog;
        public String m_tableSchema;
        public String m_tableName;
        public String m_columnName;
        public short m_dataType;
        public String m_typeName;
        public long m_columnSize;
        public long m_bufferLength;
        public int m_decimalDigits;
        /**
         * Holds a per-type digit value. getMetadata reports it as NUM_PREC_RADIX, and for DECIMAL
         * also as DECIMAL_DIGITS; columnMetadataFromGPUdb uses it as the decimal scale.
         */
        public int m_numPrecRadix;
        public boolean m_nullable;
        public String m_remarks;
        public String m_columnDef;
        public long m_charOctetLength;
        public int m_ordinalPosition;
        /**
         * No code in this class assigns these flags, so they keep these false initial values.
         */
        public boolean m_isAutoIncrement = false;
        public boolean m_isGeneratedColumn = false;
    }
}
