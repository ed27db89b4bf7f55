package com.brameto.client.protocol.slick;

import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.DiagRecord;
import com.brameto.client.protocol.ISerializer;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.client.protocol.RowsDiagRecord;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads only; rows diag records are parsed from a slick and never formatted here.
 */
public class RowsDiagRecordSlicker implements ISlickParser<RowsDiagRecord>
{
    /**
     * Each index must equal the column's position in ROW_DIAG_COLS.
     */
    private final static int SLICK_ROW = 0;
    private final static int SLICK_COL = 1;
    private final static int DIAG_ROW = 2;
    private final static int DIAG_COL = 3;
    private final static int DIAG_SEVERITY = 4;
    private final static int DIAG_ERROR = 5;
    private final static int DIAG_SQLSTATE = 6;
    private final static int DIAG_MESSAGE = 7;

    // Static final collection that details the structure of a RowsDiagRecord slick in terms of its columns and their
    // metadata.
    private final static List<SCColumn> ROW_DIAG_COLS;
    /**
     * The type order here is the column order on the wire and must match the index constants.
     */
    static
    {
        // Each rows diag record slick has 8 columns.
        // Col 0 = SLICK_ROW : Integer
        // Col 1 = SLICK_COL : Small Int
        // Col 2 = DIAG_ROW : BigInt
        // Col 3 = DIAG_COL : Integer
        // Col 4 = DIAG_SEVERITY : Integer
        // Col 5 = DIAG_ERROR : Integer
        // Col 6 = DIAG_SQLSTATE : Character
        // Col 7 = DIAG_MESSAGE : Character
        // Each column uses the default encoding.
        try
        {
            ArrayList<TypeMetadata> tmList = new ArrayList<TypeMetadata>();
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, false));
            tmList.add(TypeMetadata.createTypeMetadata(Types.SMALLINT, false));
            tmList.add(TypeMetadata.createTypeMetadata(Types.BIGINT,  true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.INTEGER, true));
            tmList.add(TypeMetadata.createTypeMetadata(Types.VARCHAR));
            tmList.add(TypeMetadata.createTypeMetadata(Types.VARCHAR));

            ROW_DIAG_COLS = Collections.unmodifiableList(SlickUtils.createSCColumns(tmList));
        }
        catch (ErrorException e)
        {
            throw new RuntimeException(e);
        }
    }

    // Constant list of DataWrappers that this class uses to read in and write out data from Slick column containers.
    private final List<DataWrapper> DATA_WRAPPERS;

    /**
     * The shared wrapper list and deslicker make an instance unsuitable for concurrent use.
     */
    private final ISerializer m_serializer;
    private final IDeslicker m_deslicker;

    public RowsDiagRecordSlicker(ISerializer serializer, ISlickFactory slickFactory) throws ErrorException
    {
        DATA_WRAPPERS = SlickUtils.createDataWrappers(ROW_DIAG_COLS.size());

        m_serializer = serializer;
        m_deslicker = slickFactory.createDeslicker(ROW_DIAG_COLS);
    }

    /**
     * Deslicks the objects in the buffer and returns them
     * @return list of objs
     */
    @Override
    public List<RowsDiagRecord> deslickObjs(ResizableByteBuffer buff) throws ErrorException
    {
        // Deserialize the slick from the buffer into the deslicker.
        m_serializer.deserializeDeslick(buff, m_deslicker);

        List<RowsDiagRecord> rowDiagRecords = new ArrayList<RowsDiagRecord>(m_deslicker.getNumRows());
        try
        {
            while (m_deslicker.move())
            {
                m_deslicker.deslickRow(DATA_WRAPPERS);

                // Severity must be 69 or 87, or getDiagRecord throws an internal error.
                DiagRecord dr = SlickUtils.getDiagRecord(DATA_WRAPPERS.get(DIAG_ROW).getBigIntAsLong(),
                                                         DATA_WRAPPERS.get(DIAG_COL).getInteger(),
                                                         DATA_WRAPPERS.get(DIAG_SEVERITY).getInteger(),
                                                         DATA_WRAPPERS.get(DIAG_ERROR).getInteger(),
                                                         DATA_WRAPPERS.get(DIAG_SQLSTATE).getVarChar(),
                                                         DATA_WRAPPERS.get(DIAG_MESSAGE).getVarChar());

                // A null slick column becomes -1; the slick row is read without a null check.
                DataWrapper slickColDw = DATA_WRAPPERS.get(SLICK_COL);
                int slickCol = -1;
                if (!slickColDw.isNull())
                {
                    slickCol = slickColDw.getSmallInt();
                }
                RowsDiagRecord rdr = new RowsDiagRecord(DATA_WRAPPERS.get(SLICK_ROW).getInteger(), slickCol, dr);
                rowDiagRecords.add(rdr);
            }
        }
        catch (IncorrectTypeException e)
        {
            // Should not happen with our internal query.
            throw SCDriver.s_SCExceptionBuilder
                    .createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }

        // Records stay in the order the rows were sent.
        return rowDiagRecords;
    }
}
