package com.brameto.client.dataengine;

import com.brameto.client.communication.Message;
import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.core.SCDriver;
import com.brameto.client.core.SCStatement;
import com.brameto.client.dataengine.cache.RowCache;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.EncodingType;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.RowsDiagRecord;
import com.brameto.client.protocol.slick.IDeslicker;
import com.brameto.client.protocol.slick.SlickUtils;
import com.brameto.dsi.dataengine.impl.DSISimpleResultSet;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.utilities.DataRetrievalUtilities;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

/**
 * Result set that reads rows from the server in chunks (messages) and decodes each chunk with two
 * deslickers: one for cell values and one for a per-cell flag byte that marks long data.
 */
public class SCResultSet extends DSISimpleResultSet
{

    /**
     * The statement that created this result set.
     */
    private final SCStatement m_statement;

    private final ProtocolTools m_protocol;
    private final IDeslicker m_dataDeslicker;
    private final IDeslicker m_flagsDeslicker;

    private final List<SCColumn> m_columns;


    /**
     * Reused buffers that hold the current row's values and flags; loadRow overwrites them in
     * place rather than allocating per row.
     */
    private final List<DataWrapper> m_currentRowData;
    private final List<DataWrapper> m_currentFlagData;

    /**
     * Whether the result set has its row count defined.
     */
    private boolean m_hasRowCount;

    /**
     * The row count of this result set, or {@code 0} if not defined.
     */
    private long m_rowCount;

    /**
     * Per-column long data handler for the current row; an entry is null when that cell's value is
     * held inline in m_currentRowData.
     */
    private LongData[] m_longData;
    private final RowCache m_rowCache;
    /**
     * Diagnostics parsed from each rows message, in row order; checkDiagnosticsOnCell consumes
     * them as the cursor advances.
     */
    private final Queue<RowsDiagRecord> m_rowsDiagRecordQueue = new ArrayDeque<RowsDiagRecord>();

    public SCResultSet(SCStatement in_parentStatement, List<SCColumn> in_columns, ResponseQueue in_responseQueue,
            Message in_firstRows, long in_rowCount)
                throws ErrorException
    {
        m_statement = in_parentStatement;
        m_protocol = m_statement.getProtocolTools();

        m_columns = in_columns;
        // will be filled by loadRow.
        m_longData = new LongData[m_columns.size()];
        m_rowCache = new RowCache(in_parentStatement, in_responseQueue, in_firstRows);

        m_currentRowData = SlickUtils.createDataWrappers(m_columns.size());
        m_currentFlagData = SlickUtils.createDataWrappers(m_columns.size());


        // Create a special SCColumn, used for every column, for reading the flags data.
        SCColumn scc = new SCColumn(TypeMetadata.createTypeMetadata(Types.TINYINT,false));
        // Every column shares the same TINYINT flag column, so the flags deslicker reads one flag
        // byte per column.
        List<SCColumn> meta = Collections.nCopies(m_columns.size(), scc);
        scc.setEncoding(EncodingType.getDefaultEncodingType());

        m_flagsDeslicker = m_protocol.getSlickFactory().createDeslicker(meta);
        // The data deslicker must be created before loadChunk, because parsing the first chunk
        // fills both deslickers.
        m_dataDeslicker = m_protocol.getSlickFactory().createDeslicker(m_columns);

        // Parse the first batch of data.
        loadChunk();
        // A negative count from the server means the row count is unknown; it is stored as 0 with
        // m_hasRowCount false.
        if(in_rowCount < 0)
        {
            m_hasRowCount = false;
            m_rowCount = 0;
        }
        else
        {
            m_hasRowCount = true;
            m_rowCount = in_rowCount;
        }

    }

    @Override
    protected void doCloseCursor() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        m_longData = null;
        m_rowCount = 0;
        m_hasRowCount = false;
        // The row and flag buffers are fixed-size lists and stay as they are; only the deslickers
        // are reset.
        m_dataDeslicker.clear();
        m_flagsDeslicker.clear();
    }

    @Override
    protected boolean doMoveToNextRow() throws ErrorException
    {
        // Try the rows already decoded first; only when the chunk is used up is the next message
        // fetched, and a new chunk's first row is then loaded.
        boolean moreRows = loadRow();
        while(!moreRows)
        {
            if(!loadChunk())
            {
                return false;
            }
            moreRows = loadRow();
        }
        return moreRows;
    }

    @Override
    public boolean getData(
        int column,
        long offset,
        long maxSize,
        DataWrapper retrievedData)
        throws ErrorException
    {
        // column is 0-based; maxSize of -1 means no limit.
        assert column < m_columns.size();
        assert null != retrievedData;
        assert offset >= 0;
        assert maxSize >= 0 || maxSize == -1;

        // check if the current row has diagnostics on the current cell.
        checkDiagnosticsOnCell(m_dataDeslicker.getCurrentRow(), column);

        // Long data cells are served by their own handler; maxSize is cast to int, so -1 stays -1.
        LongData longData = m_longData[column];
        if(null != longData)
        {
            return longData.retrieveData(retrievedData, offset, (int) maxSize);
        }

        DataWrapper currentCellData = m_currentRowData.get(column);

        // Offset 0 with no size limit means the whole value is wanted, so it can be copied without
        // slicing.
        boolean fullCopy = offset == 0 && maxSize == -1;

        if(currentCellData.isNull() || fullCopy)
        {
            // Short-cut if no special handling is required.  Additionally, in this case, we don't need to check
            // the data type.
            retrievedData.copyData(currentCellData);
            return false;
        }
        TypeMetadata typeMeta = m_columns.get(column).getTypeMetadata();

        Object positionedData;

        DataRetrievalUtilities.DataRetrievalStatus dataRetrievalStatus =
                new DataRetrievalUtilities.DataRetrievalStatus();

        // Partial reads are only supported for binary and character types; any other type with an
        // offset or size limit is an internal error.
        if(typeMeta.isBinaryType())
        {
            positionedData = DataRetrievalUtilities.retrieveBinaryData(
                    (byte[]) currentCellData.getObject(),
                    offset,
                    maxSize,
                    Integer.MAX_VALUE,
                    dataRetrievalStatus);
        }
        else
        {
            if(!typeMeta.isCharacterType())
            {
                ErrorException ee = SCDriver.s_SCExceptionBuilder.createGeneralException(
                        SCMessageKey.INTERNAL_ERROR.name());
                LogUtilities.logError(ee, m_statement.getLog());
                throw ee;
            }

            positionedData = DataRetrievalUtilities.retrieveCharData(
                    (String) currentCellData.getObject(),
                    offset,
                    maxSize,
                    Integer.MAX_VALUE,
                    dataRetrievalStatus);
        }
        try
        {
            retrievedData.setData(typeMeta.getType(), positionedData);
        }
        catch (IncorrectTypeException e)
        {
            ErrorException ee = SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.INTERNAL_ERROR.name(), e);
            LogUtilities.logError(ee, m_statement.getLog());
            throw ee;
        }

        // True tells the caller that more of the value remains beyond offset plus maxSize.
        return dataRetrievalStatus.hasMoreData;
    }

    @Override
    public boolean hasRowCount()
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        return m_hasRowCount;
    }

    @Override
    public long getRowCount() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        return m_rowCount;
    }

    @Override
    public ArrayList<IColumn> getSelectColumns()
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        return new ArrayList<IColumn>(m_columns);
    }


    @Override
    public boolean supportsHasMoreRows()
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        return false;
    }


    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        ErrorException ee = SCDriver.s_SCExceptionBuilder.createGeneralException(
                SCMessageKey.FUNC_NOT_SUPPORTED.name());
        LogUtilities.logError(ee, m_statement.getLog());
        throw ee;
    }



    /**
     * Returns false only when the row cache has no more messages; a message with zero rows still
     * returns true.
     */
    private boolean loadChunk() throws ErrorException
    {
        Message nextDataChunk = m_rowCache.getNextMessage();
        final boolean moreMessages = (null != nextDataChunk);
        if(moreMessages)
        {
            // Record whether the previous chunk carried flags before parsing replaces the
            // deslicker contents.
            boolean hadLongData = (m_flagsDeslicker.getNumRows() > 0);
            // Parse all the rows in the message into the deslickers.
            m_protocol.getProtocol().parseRowsResponse(
                    nextDataChunk,
                    m_dataDeslicker,
                    m_flagsDeslicker,
                    m_rowsDiagRecordQueue);
            // A chunk without flags never runs the per-column loop in loadRow, so stale long data
            // from the previous chunk must be cleared here.
            if(hadLongData && m_flagsDeslicker.getNumRows() == 0)
            {
                // clear out any left over long data from the last chunk.
                for(int i = 0; i < m_longData.length; ++i)
                {
                    m_longData[i] = null;
                }
            }
        }
        return moreMessages;
    }

    private boolean loadRow() throws ErrorException
    {
        boolean moreRows = m_dataDeslicker.move();
        if(!moreRows)
        {
            return false;
        }
        m_dataDeslicker.deslickRow(m_currentRowData);
        // Flags only exist for chunks that contain long data; when there are none, m_longData
        // keeps its cleared state.
        if(m_flagsDeslicker.move())
        {
            m_flagsDeslicker.deslickRow(m_currentFlagData);
            for(int i = 0; i < m_columns.size(); ++i)
            {
                if(isLongData(i))
                {
                    m_longData[i] = new LongData(
                            m_dataDeslicker.getCurrentRow(),
                            i,
                            m_statement,
                            m_columns.get(i)
                            );
                }
                else
                {
                    m_longData[i] = null;
                }
            }
        }

        // check for any warnings or errors on this row.
        checkDiagnosticsOnRow(m_dataDeslicker.getCurrentRow());
        return true;
    }

    /**
     * This checks to see if the given row had any row-level warnings or errors in it, by calling
     * {@link #checkDiagnosticsOnCell(long, int)} with column {@code -1}.
     *
     * @param in_rowNum The row in which to check for warnings or errors.
     * @throws ErrorException when there is an error in the results.
     */
    private void checkDiagnosticsOnRow( long in_rowNum)
        throws ErrorException
    {
        checkDiagnosticsOnCell(in_rowNum, -1);

    }
    /**
     * This checks to see if the given cell of the given row had any warnings or errors in it.
     *
     * <p>If it does, then a warning is posted on the statement and/or this method may throw the
     * appropriate {@link ErrorException}.
     * </p>
     *
     * @param in_rowNum The row in which to check for warnings or errors.
     * @param in_colNum The column in which to check for warnings or errors.
     * @throws ErrorException when there is an error in the results.
     */
    private void checkDiagnosticsOnCell(final long in_rowNum, final int in_colNum) throws ErrorException
    {
        // The queue is ordered by row, and the cursor only moves forward. Example: head at row 3
        // while reading row 5 is dropped here.
        if(m_rowsDiagRecordQueue.isEmpty())
        {
            return;
        }
        // Every stale record before the cursor is dropped before the current cell is checked.
        while(!m_rowsDiagRecordQueue.isEmpty()
                && m_rowsDiagRecordQueue.peek().getRelativeRow() < in_rowNum)
        {
            // if the head of the queue is less than the current cursor, remove it.
            m_rowsDiagRecordQueue.poll();
        }
        RowsDiagRecord rdr = m_rowsDiagRecordQueue.peek();
        if(null == rdr)
        {
            return;
        }
        // Column -1 matches row-level records. A matching record stays in the queue, so reading
        // the same cell again posts its warning again.
        if(rdr.getRelativeRow() == in_rowNum && rdr.getColumn() == in_colNum)
        {
            // if the head of the queue matches the current cursor, check for the error.
            rdr.getRecord().postWarning(m_statement.getWarningListener());
            if(rdr.getRecord().m_isError)
            {
                ErrorException ee = rdr.getRecord().generateException();
                LogUtilities.logError(ee, m_statement.getLog());
                throw ee;
            }
        }
    }

    /**
     * Flag values are read only while the current chunk has flag rows. Any nonzero flag byte means
     * the cell is long data.
     */
    private boolean isLongData(int column) throws ErrorException
    {
        if(m_flagsDeslicker.getNumRows() == 0)
        {
            return false;
        }

        try
        {
            return m_currentFlagData.get(column).getTinyInt().shortValue() != 0;
        }
        catch(IncorrectTypeException e)
        {
            ErrorException ee = SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.INTERNAL_ERROR.name(), e);
            LogUtilities.logError(ee, m_statement.getLog());
            throw ee;
        }
    }


}
