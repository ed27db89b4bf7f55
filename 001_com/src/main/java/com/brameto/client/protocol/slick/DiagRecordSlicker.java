/*
 * Converts a serialized block of diagnostic rows into DiagRecord objects. The static block builds
 * a fixed six-column layout once, and the constructor gets a deslicker for that layout from the
 * slick factory. deslickObjs lets the serializer run the buffer through the deslicker, then walks
 * its rows into reused DataWrapper slots and passes the six values of each row to
 * SlickUtils.getDiagRecord.
 */
package com.brameto.client.protocol.slick;

import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.DiagRecord;
import com.brameto.client.protocol.ISerializer;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DiagRecordSlicker implements ISlickParser<DiagRecord>
{
    // Indexes of the diagnostic record columns.
    private static final int    DIAG_ROW = 0;
    private static final int    DIAG_COL = 1;
    private static final int    DIAG_SEVERITY = 2;
    private static final int    DIAG_ERROR  = 3;
    private static final int    DIAG_SQLSTATE = 4;
    private static final int DIAG_MESSAGE = 5;

    /**
     * Entry order must match the index constants: a BIGINT, three INTEGER columns, then two
     * VARCHAR columns.
     */
    private static final List<SCColumn> DIAG_COLS;

    /**
     * Refilled for every row and sized to the six-column layout the deslicker is built over.
     */
    private final List<DataWrapper> DATA_WRAPPERS = SlickUtils.createDataWrappers(DIAG_COLS.size());
    private final ISerializer m_serializer;
    private final IDeslicker m_deslicker;

    static
    {
        try
        {
            DIAG_COLS = Collections.unmodifiableList(SlickUtils.createSCColumns(Arrays.asList(
                    TypeMetadata.createTypeMetadata(java.sql.Types.BIGINT, true),
                    TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                    TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                    TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true),
                    TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR),
                    TypeMetadata.createTypeMetadata(java.sql.Types.VARCHAR))));
        }
        catch (ErrorException e)
        {
            // A static initializer cannot throw a checked exception, so a failure surfaces as
            // ExceptionInInitializerError when the class loads.
            throw new RuntimeException(e);
        }
    };

    public DiagRecordSlicker(ISerializer serializer, ISlickFactory slickFactory) throws ErrorException
    {
        m_serializer = serializer;
        m_deslicker = slickFactory.createDeslicker(DIAG_COLS);
    }

    @Override
    public List<DiagRecord> deslickObjs(ResizableByteBuffer buff) throws ErrorException
    {
        // Rows are available only after the serializer has run the buffer through the deslicker;
        // the row count then presizes the list.
        m_serializer.deserializeDeslick(buff, m_deslicker);

        List<DiagRecord> diagRecords = new ArrayList<DiagRecord>(m_deslicker.getNumRows());
        try
        {
            while (m_deslicker.move())
            {
                m_deslicker.deslickRow(DATA_WRAPPERS);

                // The wrapper values are passed by position, so the argument order here must
                // follow the index constants.
                DiagRecord dr = SlickUtils.getDiagRecord(DATA_WRAPPERS.get(DIAG_ROW).getBigIntAsLong(),
                        DATA_WRAPPERS.get(DIAG_COL).getInteger(),
                        DATA_WRAPPERS.get(DIAG_SEVERITY).getInteger(),
                        DATA_WRAPPERS.get(DIAG_ERROR).getInteger(),
                        DATA_WRAPPERS.get(DIAG_SQLSTATE).getVarChar(),
                        DATA_WRAPPERS.get(DIAG_MESSAGE).getVarChar());
                diagRecords.add(dr);
            }
        }
        catch (IncorrectTypeException e)
        {
            // A wrapper holding a type other than the one the getter expects becomes an internal
            // error, with the original exception attached as its cause.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        return diagRecords;
    }
}
