package com.brameto.client.protocol.slick;

import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.EncodingType;
import com.brameto.client.protocol.IClientProtocol;
import com.brameto.client.protocol.ISerializer;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.client.protocol.TDWType;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class handles the parsing and formatting of slicks for Parameter Metadata objects.
 */
public class ParameterMetadataSlicker implements ISlickParser<ParameterMetadata>, ISlickFormatter<ParameterMetadata, IClientProtocol.PARAM_STATE>
{
    /**
     * Index constants are declared out of numeric order, but each must equal its column's position
     * in ARG_METADATA_COLS; renumbering one without reordering the list misreads every row.
     */
    private final static int PARAM_NUM = 0;
    private final static int PARAM_TYPE = 1;
    private final static int PARAM_NAME = 2;
    private final static int PARAM_CASE_SENSITIVE = 3;
    private final static int PARAM_NULLABLE = 4;
    private final static int TYPE_LENGTH = 10;
    private final static int TYPE_NAME = 13;
    private final static int TYPE_LOCAL_NAME = 14;
    private final static int TYPE_PRECISION = 15;
    private final static int TYPE_SCALE = 16;
    private final static int TYPE_SQL = 17;
    private final static int TYPE_UNSIGNED = 20;
    private final static int TYPE_TDW_TYPE = 21;
    private final static int TYPE_ENCODING = 22;
    private final static int TYPE_CREATE_PARAMS = 5;
    private final static int TYPE_DATA_SOURCE_TYPE = 6;
    private final static int TYPE_DISPLAY_SIZE = 7;
    private final static int TYPE_DATA_TYPE_VER = 8;
    private final static int TYPE_INTERVAL_CODE = 9;
    private final static int TYPE_LITERAL_PREFIX = 11;
    private final static int TYPE_LITERAL_SUFFIX = 12;
    private final static int TYPE_VERBOSE_TYPE = 18;
    private final static int TYPE_FIXED_PREC_SCALE = 19;
    private final static int TYPE_NUM_PREC_RADIX = 23;
    private final static int TYPE_OCTET_LENGTH = 24;

    // Static final collection that details the structure of an ParameterMetadata slick in terms of its columns and their
    // metadata.
    private final static List<SCColumn> ARG_METADATA_COLS;
    /**
     * Builds the fixed 25-column layout once per class load; both the enslicker and deslicker are
     * created from it, so writer and reader always agree on shape.
     */
    static
    {
        // Each metadata slick has 25 columns.
        // Col 0 - PARAM_NUM : Small Int
        // Col 1 - PARAM_TYPE : Integer
        // Col 2 - PARAM_NAME : Character
        // Col 3 - PARAM_CASE_SENSITIVE : Boolean
        // Col 4 - PARAM_NULLABLE : Integer
        // Col 5 - TYPE_CREATE_PARAMS : Character
        // Col 6 - TYPE_DATA_SOURCE_TYPE : Small Int
        // Col 7 - TYPE_DISPLAY_SIZE : Integer
        // Col 8 - TYPE_DATA_TYPE_VER : Small Int
        // Col 9 - TYPE_INTERVAL_CODE : Small Int
        // Col 10 - TYPE_LENGTH : Big Int
        // Col 11 - TYPE_LITERAL_PREFIX : Character
        // Col 12 - TYPE_LITERAL_SUFFIX : Character
        // Col 13 - TYPE_NAME : Character
        // Col 14 - TYPE_LOCAL_NAME : Character
        // Col 15 - TYPE_PRECISION : Small Int
        // Col 16 - TYPE_SCALE : Small Int
        // Col 17 - TYPE_SQL : Small Int
        // Col 18 - TYPE_VERBOSE_TYPE : Small Int
        // Col 19 - TYPE_FIXED_PREC_SCALE : Boolean
        // Col 20 - TYPE_UNSIGNED : Boolean
        // Col 21 - TYPE_TDW_TYPE : Integer
        // Col 22 - TYPE_ENCODING : Integer
        // Col 23 - TYPE_NUM_PREC_RADIX : Integer
        // Col 24 - TYPE_OCTET_LENGTH : BigInt
        // Each column uses the default encoding.
        try
        {
            // Entry order is the wire column order and must match the index constants above; the
            // boolean argument is the signedness used to pick signed or unsigned integer
            // containers.
            ArrayList<TypeMetadata> tmList = new ArrayList<TypeMetadata>();
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, false));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.VARCHAR));
            tmList.add(TypeMetadata.createTypeMetadata(Types.BOOLEAN, false));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.VARCHAR));
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, false));
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.BIGINT,  false));
            tmList.add(TypeMetadata.createTypeMetadata(Types.VARCHAR));
            tmList.add(TypeMetadata.createTypeMetadata(Types.VARCHAR));
            tmList.add(TypeMetadata.createTypeMetadata(Types.VARCHAR));
            tmList.add(TypeMetadata.createTypeMetadata(Types.VARCHAR));
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.BOOLEAN, false));
            tmList.add(TypeMetadata.createTypeMetadata(Types.BOOLEAN, false));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.BIGINT, true));

            // The list is made unmodifiable because one instance is shared by every slicker and
            // handed to the slick factory.
            ARG_METADATA_COLS = Collections.unmodifiableList(SlickUtils.createSCColumns(tmList));
        }
        catch (ErrorException e)
        {
            // A layout failure here is a programming error, so it surfaces as an unchecked
            // exception and the class fails to initialize.
            throw new RuntimeException(e);
        }
    };

    // Constant list of DataWrappers that this class uses to read in and write out data from Slick column containers.
    private final List<DataWrapper> DATA_WRAPPERS;

    /**
     * One wrapper list, enslicker and deslicker per instance are reused for every row and call, so
     * an instance must not be used by two threads at once.
     */
    private final ISerializer m_serializer;
    private final IEnslicker m_enslicker;
    private final IDeslicker m_deslicker;

    public ParameterMetadataSlicker(ISerializer serializer, ISlickFactory slickFactory) throws ErrorException
    {
        // One wrapper per column, so DATA_WRAPPERS.get(i) lines up with column i of the slick.
        DATA_WRAPPERS = SlickUtils.createDataWrappers(ARG_METADATA_COLS.size());

        m_serializer = serializer;
        m_enslicker = slickFactory.createEnslicker(ARG_METADATA_COLS);
        m_deslicker = slickFactory.createDeslicker(ARG_METADATA_COLS);
    }

    /* @see com.brameto.client.protocol.slick.ISlickParser#deslickObjs(com.brameto.client.protocol.ResizableByteBuffer) */
    @Override
    public List<ParameterMetadata> deslickObjs(ResizableByteBuffer buff) throws ErrorException
    {
        // Deserialize the slick from the buffer into the deslicker.
        m_serializer.deserializeDeslick(buff, m_deslicker);

        // Row count sizes the list up front; move() still decides how many rows are actually read.
        List<ParameterMetadata> pmList = new ArrayList<ParameterMetadata>(m_deslicker.getNumRows());
        try
        {
            while (m_deslicker.move())
            {
                // Deslick the row and extract the metadata.
                m_deslicker.deslickRow(DATA_WRAPPERS);

                // The wire flag means unsigned, so it is negated to get the signed argument
                // createTypeMetadata expects.
                ParameterType pt = ParameterType.getEnumByValue(DATA_WRAPPERS.get(PARAM_TYPE).getInteger());
                short sqlType = DATA_WRAPPERS.get(TYPE_SQL).getSmallInt();
                TypeMetadata tm = TypeMetadata.createTypeMetadata(sqlType, !DATA_WRAPPERS.get(TYPE_UNSIGNED).getBoolean());

                tm.setTypeName(DATA_WRAPPERS.get(TYPE_NAME).getVarChar());
                tm.setPrecision(DATA_WRAPPERS.get(TYPE_PRECISION).getSmallInt());
                tm.setScale(DATA_WRAPPERS.get(TYPE_SCALE).getSmallInt());

                // TYPE_LENGTH is shared: for non-character, non-binary types it carries interval
                // precision, otherwise the column length; compressObjs writes it the same way.
                if (!tm.isCharacterOrBinaryType())
                {
                    // The 64-bit length is narrowed with intValue(), so values above
                    // Integer.MAX_VALUE wrap.
                    tm.setIntervalPrecision(DATA_WRAPPERS.get(TYPE_LENGTH).getBigIntAsLong().intValue());
                }

                // Column length stays 0 for types whose TYPE_LENGTH held interval precision
                // instead.
                long colLen = 0L;
                if (tm.isCharacterOrBinaryType())
                {
                    colLen = DATA_WRAPPERS.get(TYPE_LENGTH).getBigIntAsLong();
                }
                ParameterMetadata pm = new ParameterMetadata(
                        DATA_WRAPPERS.get(PARAM_NUM).getSmallInt(),
                        pt,
                        tm,
                        colLen,
                        DATA_WRAPPERS.get(PARAM_NAME).getVarChar(),
                        DATA_WRAPPERS.get(PARAM_CASE_SENSITIVE).getBoolean(),
                        Nullable.getEnumByValue(DATA_WRAPPERS.get(PARAM_NULLABLE).getInteger()));

                // Rows keep slick order, so the list index matches row position, not necessarily
                // parameter number.
                pmList.add(pm);
            }
        }
        catch (IncorrectTypeException e)
        {
            // Should not happen with our internal query.
            throw SCDriver.s_SCExceptionBuilder
                    .createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }

        return pmList;
    }

    /* @see com.brameto.client.protocol.slick.ISlickFormatter#compressObjs(
     * com.brameto.client.protocol.ResizableByteBuffer, java.util.List) */
    @Override
    public IClientProtocol.PARAM_STATE compressObjs(ResizableByteBuffer buff, List<ParameterMetadata> objs)
        throws ErrorException
    {
        // These flags are accumulated across all parameters and reduced to one PARAM_STATE; an
        // empty list yields NONE.
        boolean hasInput = false;
        boolean hasOutput = false;

        // Loop through the ParameterMetadata objects and write the metadata to the slick. Also determine if there are
        // input or output parameters.
        for (ParameterMetadata pm : objs)
        {
            DATA_WRAPPERS.get(PARAM_NUM).setSmallInt(pm.getParameterNumber());

            ParameterType type = pm.getParameterType();

            DATA_WRAPPERS.get(PARAM_TYPE).setInteger(type.getIntValue());

            // INPUT_OUTPUT sets both flags, and RETURN_VALUE counts as output only.
            if (!hasInput && (ParameterType.INPUT == type || ParameterType.INPUT_OUTPUT == type))
            {
                hasInput = true;
            }
            if (!hasOutput && (ParameterType.OUTPUT == type
                    || ParameterType.INPUT_OUTPUT == type
                    || ParameterType.RETURN_VALUE == type))
            {
                hasOutput = true;
            }
            TypeMetadata tm = pm.getTypeMetadata();
            if (!tm.isCharacterOrBinaryType())
            {
                // Mirrors deslickObjs: non-character, non-binary types send interval precision in
                // TYPE_LENGTH.
                DATA_WRAPPERS.get(TYPE_LENGTH).setBigInt(tm.getIntervalPrecision());

            }
            else
            {
                DATA_WRAPPERS.get(TYPE_LENGTH).setBigInt(pm.getColumnLength());
            }

            // Get the verbose type and SQL type for the TypeMetadata.
            DATA_WRAPPERS.get(TYPE_SQL).setSmallInt(tm.getType());
            DATA_WRAPPERS.get(TYPE_VERBOSE_TYPE).setSmallInt(TypeUtilities.getVerboseTypeFromConciseType(tm.getType()));

            // Put the type name for the TypeMetadata.
            DATA_WRAPPERS.get(TYPE_NAME).setVarChar(tm.getTypeName());
            // The local name is sent as the same value as the type name.
            DATA_WRAPPERS.get(TYPE_LOCAL_NAME).setVarChar(tm.getTypeName());

            // Set column size, decimal digits
            DATA_WRAPPERS.get(TYPE_PRECISION).setSmallInt(tm.getPrecision());
            DATA_WRAPPERS.get(TYPE_SCALE).setSmallInt(tm.getScale());

            DATA_WRAPPERS.get(TYPE_DISPLAY_SIZE).setInteger(TypeUtilities.getDisplaySize(tm, pm.getColumnLength()));

            // TDW_TYPE and TDW_UNSIGNED
            DATA_WRAPPERS.get(TYPE_UNSIGNED).setBoolean(!tm.isSigned());
            // The unsigned flag is the inverse of isSigned, matching the negation applied when
            // reading.
            DATA_WRAPPERS.get(TYPE_TDW_TYPE).setInteger(TDWType.getEnumByValue(tm).getIntValue());

            // Encoding type
            DATA_WRAPPERS.get(TYPE_ENCODING).setInteger(EncodingType.getDefaultEncodingType().ordinal());

            // The octet length is set equal to the column length.
            DATA_WRAPPERS.get(TYPE_OCTET_LENGTH).setBigInt(pm.getColumnLength());

            // Set the name, case sensitivity and is nullable parameters.
            DATA_WRAPPERS.get(PARAM_NAME).setVarChar(pm.getName());
            DATA_WRAPPERS.get(PARAM_CASE_SENSITIVE).setBoolean(pm.isCaseSensitive());
            // Every wrapper is set on every row, because the wrappers are reused and any unset
            // column would carry the previous row's value.
            DATA_WRAPPERS.get(PARAM_NULLABLE).setInteger(pm.getNullable().getIntValue());

            // The remaining parameters get fixed defaults or values derived from the SQL type.
            DATA_WRAPPERS.get(TYPE_CREATE_PARAMS).setVarChar("");
            DATA_WRAPPERS.get(TYPE_DATA_SOURCE_TYPE).setSmallInt(0);
            DATA_WRAPPERS.get(TYPE_DATA_TYPE_VER).setSmallInt(1);
            DATA_WRAPPERS.get(TYPE_INTERVAL_CODE).setSmallInt(TypeUtilities.getIntervalCodeFromConciseType(tm.getType()));
            DATA_WRAPPERS.get(TYPE_LITERAL_PREFIX).setVarChar("");
            DATA_WRAPPERS.get(TYPE_LITERAL_SUFFIX).setVarChar("");
            DATA_WRAPPERS.get(TYPE_FIXED_PREC_SCALE).setBoolean(false);
            DATA_WRAPPERS.get(TYPE_NUM_PREC_RADIX).setInteger(TypeUtilities.getNumPrecRadix(tm.getType()));

            // Write the row to the enslicker.
            m_enslicker.enslickRow(DATA_WRAPPERS);

            pm.getParameterType();
        }
        // Rows are only buffered until here; nothing is written to buff if an earlier row throws.
        m_serializer.serializeEnslick(buff, m_enslicker);

        return parseState(hasInput, hasOutput);
    }

    /*
     * Helper method for parsing out the parameter state from whether or not there are input and output parameters.
     */
    private IClientProtocol.PARAM_STATE parseState(boolean hasInput, boolean hasOutput)
    {
        // Order of checks gives: neither is NONE, output only is OUTPUT, input only is INPUT, both
        // is INPUT_OUTPUT.
        if (!hasInput && !hasOutput)
        {
            return IClientProtocol.PARAM_STATE.NONE;
        }

        if (!hasInput)
        {
            return IClientProtocol.PARAM_STATE.OUTPUT;
        }

        if (!hasOutput)
        {
            return IClientProtocol.PARAM_STATE.INPUT;
        }

        return IClientProtocol.PARAM_STATE.INPUT_OUTPUT;
    }
}
