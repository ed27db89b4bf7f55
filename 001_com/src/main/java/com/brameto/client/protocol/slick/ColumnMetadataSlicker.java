/*
 * Converts a serialized block of column-description rows into SCColumn objects. The static block
 * builds a fixed 32-column layout once, and every instance shares it. The constructor asks the
 * slick factory for a deslicker over that layout. deslickObjs has the serializer run the buffer
 * through that deslicker, then walks the rows with move and deslickRow into a reused set of
 * DataWrapper slots. Each row becomes a TypeMetadata plus an SCColumn whose fields are taken from
 * fixed positions; the layout's placeholder positions are carried but never read here.
 */
package com.brameto.client.protocol.slick;

import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.EncodingType;
import com.brameto.client.protocol.ISerializer;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.Searchable;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.Updatable;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ColumnMetadataSlicker implements ISlickParser<SCColumn>
{
    // Indexes of the column metadata columns that are read.
    private static final int COL_SIZE           = 0;
    private static final int COL_SEARCH         = 1;
    private static final int COL_LABEL          = 2;
    private static final int COL_NAME           = 3;
    private static final int COL_TABLE          = 4;
    private static final int COL_SCHEMA         = 5;
    private static final int COL_CATALOG        = 6;
    private static final int COL_UPDATE         = 7;
    private static final int COL_UNIQUE         = 8;
    private static final int COL_CASE           = 9;
    /**
     * Jumps from 9 to 11 because position 10 of the layout is a placeholder that is not read.
     */
    private static final int COL_NULL           = 11;
    /**
     * Each value must equal the position of the matching entry in COL_METADATA_COLS; positions 12
     * to 16, between COL_NULL and this one, are placeholders.
     */
    private static final int TYPE_LENGTH        = 17;
    private static final int TYPE_NAME          = 20;
    private static final int TYPE_PRECISION     = 22;
    private static final int TYPE_SCALE         = 23;
    private static final int TYPE_SQL           = 24;
    private static final int TYPE_UNSIGNED      = 27;
    private static final int TYPE_ENCODING      = 29;

    /**
     * The order of this list defines which wire column each index constant refers to, so inserting
     * or removing an entry shifts every later index and the constants must be renumbered with it.
     */
    private static final List<SCColumn> COL_METADATA_COLS;

    /**
     * Holds one wrapper per layout column and belongs to this instance. deslickRow refills it for
     * every row, so each row's values are copied into the SCColumn before the next row is read.
     * DeslickerV1 asserts that this size equals the layout size.
     */
    private final List<DataWrapper> DATA_WRAPPERS = SlickUtils.createDataWrappers(COL_METADATA_COLS.size());
    private final ISerializer m_serializer;
    private final IDeslicker m_deslicker;

    /*
     * Statically initialize the SCColumns for column metadata.
     * These only need to be created once.
     */
    static
    {
        // A static initializer cannot throw a checked exception, so a failure here is rethrown
        // unchecked and the JVM reports it as ExceptionInInitializerError, leaving the class
        // unusable.
        try
        {
            // Holds 32 entries in wire order, placeholders included. INTEGER, BIGINT and BOOLEAN
            // entries pass true as a second argument, while VARCHAR entries use the one-argument
            // form.
            COL_METADATA_COLS = Collections.unmodifiableList(SlickUtils.createSCColumns(Arrays.asList(
                // COL_SIZE
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // COL_SEARCH
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // COL_LABEL
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // COL_NAME
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // COL_TABLE
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // COL_SCHEMA
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // COL_CATALOG
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // COL_UPDATE
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // COL_UNIQUE
                TypeMetadata.createTypeMetadata(java.sql.Types.BOOLEAN, true),
                // COL_CASE
                TypeMetadata.createTypeMetadata(java.sql.Types.BOOLEAN, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.BOOLEAN, true),
                // COL_NULL
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // TYPE_LENGTH
                TypeMetadata.createTypeMetadata(java.sql.Types.BIGINT, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // TYPE_NAME
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                // TYPE_PRECISION
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // TYPE_SCALE
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // TYPE_SQL
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.BOOLEAN, true),
                // TYPE_UNSIGNED
                TypeMetadata.createTypeMetadata(java.sql.Types.BOOLEAN, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // TYPE_ENCODING
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                // unused
                TypeMetadata.createTypeMetadata(java.sql.Types.BIGINT, true))));
        }
        catch (ErrorException e)
        {
            throw new RuntimeException(e);
        }
    };

    public ColumnMetadataSlicker (ISerializer serializer, ISlickFactory slickFactory) throws ErrorException
    {
        m_serializer = serializer;
        // The deslicker is built over the same list that sizes DATA_WRAPPERS, which keeps the
        // column counts of the two equal.
        m_deslicker = slickFactory.createDeslicker(COL_METADATA_COLS);
    }

    @Override
    public List<SCColumn> deslickObjs(ResizableByteBuffer buff) throws ErrorException
    {
        // The serializer must process buff with this deslicker before any row is read; getNumRows
        // is read only afterwards and presizes the result list.
        m_serializer.deserializeDeslick(buff, m_deslicker);

        List<SCColumn> sccList = new ArrayList<SCColumn>(m_deslicker.getNumRows());

        try
        {
            // move returns false once all rows have been visited, so a block with zero rows yields
            // an empty list.
            while (m_deslicker.move())
            {
                m_deslicker.deslickRow(DATA_WRAPPERS);

                // Several values are narrowed here. The SQL type, precision and scale go through
                // shortValue, and the BIGINT length goes through intValue, so a length of
                // 4294967296 would become 0. The signed flag is the inverse of TYPE_UNSIGNED.
                TypeMetadata tm = new TypeMetadata(
                        DATA_WRAPPERS.get(TYPE_SQL).getInteger().shortValue(),
                        DATA_WRAPPERS.get(TYPE_NAME).getVarChar(),
                        DATA_WRAPPERS.get(TYPE_PRECISION).getInteger().shortValue(),
                        DATA_WRAPPERS.get(TYPE_SCALE).getInteger().shortValue(),
                        DATA_WRAPPERS.get(TYPE_LENGTH).getBigIntAsLong().intValue(),
                        !DATA_WRAPPERS.get(TYPE_UNSIGNED).getBoolean());

                SCColumn scc = new SCColumn(tm);
                scc.setColumnLength(DATA_WRAPPERS.get(COL_SIZE).getInteger());
                // Searchable, Updatable and Nullable are looked up from the integer codes stored
                // in their columns, and encoding is looked up the same way through EncodingType.
                scc.setSearchable(Searchable.getEnumByValue(DATA_WRAPPERS.get(COL_SEARCH).getInteger()));
                scc.setLabel(DATA_WRAPPERS.get(COL_LABEL).getVarChar());
                scc.setName(DATA_WRAPPERS.get(COL_NAME).getVarChar());
                scc.setTableName(DATA_WRAPPERS.get(COL_TABLE).getVarChar());
                scc.setSchemaName(DATA_WRAPPERS.get(COL_SCHEMA).getVarChar());
                scc.setCatalogName(DATA_WRAPPERS.get(COL_CATALOG).getVarChar());
                scc.setUpdatable(Updatable.getEnumByValue(DATA_WRAPPERS.get(COL_UPDATE).getInteger()));
                scc.setAutoUnique(DATA_WRAPPERS.get(COL_UNIQUE).getBoolean());
                scc.setCaseSensitive(DATA_WRAPPERS.get(COL_CASE).getBoolean());
                scc.setNullable(Nullable.getEnumByValue(DATA_WRAPPERS.get(COL_NULL).getInteger()));
                scc.setEncoding(EncodingType.getEncoding(DATA_WRAPPERS.get(TYPE_ENCODING).getInteger()));

                // Each row yields exactly one SCColumn, and the list keeps the row order of the
                // block.
                sccList.add(scc);
            }
        }
        catch (IncorrectTypeException e)
        {
            // Both a wrapper that holds a different type than the getter expects and a numeric
            // overflow are reported as the same internal error, with the cause attached.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        catch (NumericOverflowException e)
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        return sccList;
    }
}
