package com.brameto.client.dataengine;

import com.brameto.client.communication.Message;
import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.core.SCDriver;
import com.brameto.client.core.SCStatement;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The LongData class represents a very long data value occupying a single field
 * of a result row. It can retrieve the long data part by part, up to the end of its data.
 */
public class LongData
{
    /**
     * The minimum request size. It is 64K.
     */
    final private static int MIN_REQUEST_SIZE = 64 * 1024;

    /**
     * The maximum request size. It is 64M.
     */
    final private static int MAX_REQUEST_SIZE = 64 * 1024 * 1024;

    /**
     * The SCStatement object.
     */
    final private SCStatement m_statement;

    /**
     * The protocolTools object.
     */
    final private ProtocolTools m_protocol;

    /**
     * The current column index.
     */
    final private int m_column;

    /**
     * The current row index.
     */
    final private long m_row;

    /**
     * The column used to get target type and encoding used to decode.
     */
    final private SCColumn m_scColumn;

    /**
     * The start position of the next fetch.
     */
    private long m_chunkStartPos = 0;

    /**
     * A flag to indicate if the data chunk is at the end.
     */
    private boolean m_isLastChunk = false;

    /**
     * The ResponseQueue of the pending fetch.
     */
    private ResponseQueue m_chunkResponse;

    /**
     * The retrieved data.
     */
    private ByteBuffer m_retrievedData;

    /**
     * Initialize a LongData object.
     *
     * @param in_row    The row index
     * @param in_column The column index.
     * @param in_statement  The statement.
     * @param in_scColumn  The column.
     *
     * @throws ErrorException  if error occurs.
     */
    public LongData(long in_row, int in_column, SCStatement in_statement, SCColumn in_scColumn) throws ErrorException
    {
        // The column supplies both the target type and the charset used later to decode fetched
        // bytes.
        m_scColumn = in_scColumn;
        m_statement = in_statement;
        m_row = in_row;
        // The protocol tools are cached once and reused for every need request and data response.
        m_protocol = in_statement.getProtocolTools();

        // The long data column is 1 based.
        m_column = in_column + 1;
        // Issue the initial need request to the server.
        fetchLongData(MIN_REQUEST_SIZE);
    }

    /**
     * Retrieve data from the long data.
     *
     * Data left over from a previous call is used before any new chunk is fetched from the server.
     *
     * If the data has been retrieved completely, the input data object is not updated and this function
     * returns false.
     *
     * Only binary and character target types are supported; any other type results in an exception.
     *
     * The offset must continue where the previous call ended; only a restart from offset 0 is allowed.
     *
     * @param in_data    The data holder.
     * @param in_offset  The offset, the absolute index from the beginning of the data.
     * @param in_maxSize The maximum size of the retrieved data, or -1 for all remaining data.
     *
     * @return                       Whether more data remains to be retrieved.
     * @throws ErrorException        if error occurs.
     */
    public boolean retrieveData(DataWrapper in_data, long in_offset, int in_maxSize) throws ErrorException
    {
        // The caller's offset is absolute; internally, positions are tracked in server bytes
        // through m_chunkStartPos minus the unread bytes left in m_retrievedData.
        LogUtilities.logFunctionEntrance(m_statement.getLog());

        // -1 (unlimited) means all remaining data is requested.
        boolean retrieveAll = in_maxSize == -1;
        // A size of 0 is allowed and returns empty data without reaching the no-more-data check
        // below.
        assert (in_offset >= 0 && (in_maxSize >= 0 || retrieveAll));

        // For character columns the caller's offset and size are halved before they are compared
        // with the server's byte positions, so an offset of 10 is treated as 5.
        TypeMetadata typeMeta = m_scColumn.getTypeMetadata();

        // For character data, the offset and the maximum size are halved.
        if (typeMeta.isCharacterType())
        {
            // Integer division truncates, so an odd offset such as 7 is treated as 3.
            in_offset /= 2;
            if (!retrieveAll)
            {
                // This halves only a real limit, because halving the -1 unlimited marker would
                // turn it into 0.
                in_maxSize /= 2;
            }
        }

        // A request from offset 0 that doesn't match the current position restarts the retrieval from the
        // beginning of the data.
        if (in_offset == 0 && m_retrievedData != null && m_chunkStartPos - m_retrievedData.remaining() != in_offset)
        {
            // Every piece of state is cleared before the new fetch, because fetchLongData asserts
            // there is no pending response and that the last chunk has not been reached.
            m_retrievedData = null;
            m_isLastChunk = false;
            m_chunkStartPos = 0;
            m_chunkResponse = null;
            // This statement re-fetches the long data chunk from the beginning of the whole data.
            fetchLongData(MIN_REQUEST_SIZE);
        }

        // The no-more-data check only applies when a positive size is asked for, so a request with
        // -1 or 0 at the end still falls through and returns empty data.
        if (m_retrievedData == null && m_isLastChunk && in_maxSize > 0)
        {
            // No more data.
            return false;
        }

        // Otherwise the offset must continue where the previous call ended, as seeking is not supported.
        if (m_retrievedData != null && m_chunkStartPos - m_retrievedData.remaining() != in_offset)
        {
            // Any offset that does not equal the current read position is rejected, including a
            // jump forward, because only sequential reads and a restart from 0 are supported.
            ErrorException ee = SCDriver.s_SCExceptionBuilder.createGeneralException(
                SCMessageKey.UNABLE_RETRIEVE_DATA.name());
            LogUtilities.logError("The offset must be continuous and can't seek.", m_statement.getLog());
            throw ee;
        }

        /*
         * Fetch chunks until in_maxSize is covered or the end of the data is reached. If all data is requested,
         * keep fetching as long as data is available.
         */
        ByteBuffer fetchedData = fetchAndCombineChunks(in_maxSize);

        /*
         * Convert the fetched bytes to the column's type and update the caller's data.
         */
        Object toPut;
        // Conversion happens only after the bytes have been consumed, so a type error below still
        // advances the read position.
        if (typeMeta.isBinaryType())
        {
            // The backing array can be used directly only when the buffer covers the whole array;
            // a slice that shares a larger array has to be copied.
            if (fetchedData.arrayOffset() == 0 && fetchedData.position() == 0
                && fetchedData.limit() == fetchedData.array().length)
            {
                /*
                 * We have a ByteBuffer that can be directly converted to a byte array which fits exactly the required
                 * size.
                 */
                toPut = fetchedData.array();
            }
            else
            {
                /*
                 * In this situation we have a ByteBuffer that does not span its whole backing array (a slice). This
                 * would result in a byte array which contains additional bytes at the beginning or end. In this
                 * situation the length of the array is amended to fit the ByteBuffer's required size.
                 */
                toPut = ByteBuffer.allocate(fetchedData.remaining()).put(fetchedData).array();
            }
        }
        else if (typeMeta.isCharacterType())
        {
            // The decode uses arrayOffset, so it reads the correct range of a slice that shares
            // its array with m_retrievedData.
            toPut = new String(fetchedData.array(), fetchedData.arrayOffset(), fetchedData.remaining(),
                m_scColumn.getEncoding().getCharset());
        }
        else
        {
            // Any type that is neither binary nor character fails here, after the server data has
            // already been read.
            ErrorException ee = SCDriver.s_SCExceptionBuilder.createGeneralException(
                SCMessageKey.INCORRECT_TYPE.name());
            LogUtilities.logError("Long data can only be either Binary type or Char type.", m_statement.getLog());
            throw ee;
        }

        // The value is stored under the column's own type, and a mismatch is turned into a driver
        // error that keeps the original cause.
        try
        {
            in_data.setData(typeMeta.getType(), toPut);
        }
        catch (IncorrectTypeException e)
        {
            ErrorException ee = SCDriver.s_SCExceptionBuilder.createGeneralException(
                SCMessageKey.INCORRECT_TYPE.name(), e);
            LogUtilities.logError(e, m_statement.getLog());
            throw ee;
        }

        /*
         * More data remains if the server has more chunks, or the local buffer hasn't been used up yet.
         */
        return !m_isLastChunk || m_retrievedData.remaining() > 0;
    }

    /**
     * Fetches the data stored by the server, combining the various chunks necessary if there is not enough data to
     * finish this request in one chunk.
     *
     * @param in_maxSize The maximum size of the retrieved data.
     *
     * @return A ByteBuffer containing the next chunk of data.
     * @throws ErrorException if error occurs.
     */
    private ByteBuffer fetchAndCombineChunks(int in_maxSize) throws ErrorException
    {
        /*
         * If there is a chunk that hasn't been fetched from the server yet, issue a fetch before proceeding to make
         * sure that the data is buffered locally.
         */
        if (m_retrievedData == null && !m_isLastChunk)
        {
            m_retrievedData = parseAndFetch(in_maxSize);
        }

        // -1 (unlimited) means all remaining data is requested.
        boolean retrieveAll = in_maxSize == -1;

        // Chunks are gathered first and then copied once into a buffer of the exact size, which
        // avoids repeated resizing.
        ByteBuffer combinedData;
        // If we need more data than the remaining buffer, we need to combine previous buffer(s).
        if (!m_isLastChunk && (retrieveAll || m_retrievedData.remaining() < in_maxSize))
        {
            // We'll fetch at least the remaining in m_retrievedData.
            int retrievedSize = m_retrievedData.remaining();
            // The partly read buffer goes first, so its unread bytes keep their place at the front
            // of the result.
            Queue<ByteBuffer> chunkList = new ArrayDeque<ByteBuffer>();
            chunkList.add(m_retrievedData);

            // Every parse sends the next need request straight away unless it was the last chunk,
            // so one request is always in flight.
            do
            {
                // Calculate how much data we need for this fetch. In case of unlimited, fetch whole chunk.
                int maxSize = retrieveAll ? in_maxSize : in_maxSize - retrievedSize;
                // The requested amount shrinks as data arrives; for example, 100000 wanted with
                // 30000 held asks for 70000, and clampRetrievalSize raises anything below 64K.
                m_retrievedData = parseAndFetch(maxSize);

                // Store the new chunk.
                chunkList.add(m_retrievedData);
                // The retrieved total can exceed in_maxSize because a chunk may hold more than was
                // needed; the surplus stays unread in the last chunk.
                retrievedSize += m_retrievedData.remaining();
            }
            // While we haven't retrieved enough chunks, or unlimited, or haven't run out of data, fetch more.
            while (!m_isLastChunk && (retrievedSize < in_maxSize || retrieveAll));

            // Allocate a buffer at the right size to store the fetched chunks.
            combinedData = ByteBuffer.allocate(retrievedSize);

            // Now combine the list into one ByteBuffer. m_retrievedData ends up as the last polled chunk.
            int bytesToCopy = 0;
            // The copy stops at retrievedSize, so the last polled chunk keeps its unread bytes and
            // becomes m_retrievedData for the next call.
            while (retrievedSize > 0)
            {
                m_retrievedData = chunkList.poll();
                bytesToCopy = Math.min(retrievedSize, m_retrievedData.remaining());
                combinedData.put(m_retrievedData.array(),
                        m_retrievedData.position(), bytesToCopy);

                // The position is moved forward by hand because put(array, offset, length) does
                // not change the source buffer.
                m_retrievedData.position(m_retrievedData.position() + bytesToCopy);
                retrievedSize -= bytesToCopy;
            }
            // flip sets the position back to 0, so the binary branch can usually hand over the
            // array directly.
            combinedData.flip();
        }
        // The last chunk was reached, or the buffer holds enough data.
        else
        {
            /*
             * combinedData is an alias of m_retrievedData array so no array copies are made in these operations.
             */
            int totalSize = retrieveAll ? m_retrievedData.remaining() : Math.min(in_maxSize, m_retrievedData.remaining());
            // The slice shares storage with m_retrievedData, and its limit sets how much of it is
            // returned.
            combinedData = m_retrievedData.slice();
            combinedData.limit(combinedData.position() + totalSize);

            /*
             * Move the m_retrievedData position to the updated position in the array.
             */
            m_retrievedData.position(m_retrievedData.position() + totalSize);
            /*
             * It is safe to return the alias as whenever we return this array, it isn't changed. If a new fetch is
             * needed, a new m_retrievedData will be created as opposed to achieved by updating an existing buffer.
             */
        }
        return combinedData;
    }

    /**
     * Parses the response to the need request issued by the previous call to fetchLongData().
     *
     * @return              The part of user data fetched by the need request.
     *
     * @throws ErrorException if error occurs.
     */
    private ByteBuffer parseLongData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        // The caller must have sent a need request first, because each response matches exactly
        // one request.
        assert (m_chunkResponse != null);

        /*
         * Wait for the DATA response to the pending need request.
         */
        Message dataResponse = new ResponseQueue.DefaultLoop<Message>()
        {

            // The first DATA message ends the wait and is returned as it is.
            @Override
            protected Message conditionTrue(Message m) throws ErrorException
            {
                return m;
            }
        }.loop(m_chunkResponse, Razor.OpCode.DATA, m_statement.getProtocolTools().getProtocol(),
            m_statement.getWarningListener());

        assert (dataResponse != null);

        // This flag controls whether parseAndFetch sends another need request.
        m_isLastChunk = m_protocol.getProtocol().parseDataResponse(dataResponse);

        // Get the result data, and update this long data object for future use.
        ByteBuffer retrievedData = dataResponse.getBuffer().getBuffer();

        // The next request starts right after the bytes received, whether or not they have been
        // consumed yet.
        m_chunkStartPos += retrievedData.remaining();
        // Clearing the pending response is what allows the next fetchLongData call to pass its
        // assertion.
        m_chunkResponse = null;

        return retrievedData;
    }

    /**
     * Limits the max size of a single data fetch by limiting it to MIN_REQUEST_SIZE at lower end and
     * MAX_REQUEST_SIZE at the upper end.
     *
     * @param in_maxSize The maximum size of the retrieved data.
     *
     * @return The max size of a single data fetch.
     */
    private long clampRetrievalSize(long in_maxSize)
    {
        // -1 means unlimited, so the largest single request of 64M is used.
        if (in_maxSize == -1)
        {
            /*
             * The maximum amount to retrieve at a time.
             */
            return MAX_REQUEST_SIZE;
        }

        // Small requests are raised to 64K to keep round trips few, even if that fetches more than
        // the caller needs.
        if (in_maxSize < MIN_REQUEST_SIZE)
        {
            /*
             * The minimum buffer amount to retrieve at a time.
             */
            return MIN_REQUEST_SIZE;
        }

        // The maximum is 64M, well within the int range used by the callers.
        return Math.min(MAX_REQUEST_SIZE, in_maxSize);
    }

    /**
     * Sends a need request to the server for a chunk of long data starting
     * at m_chunkStartPos (which is a position inside the long data), with maximum
     * length in_maxSize.
     *
     * @param   in_maxSize  The maximum size of the retrieved data.
     *
     * @throws ErrorException if error occurs.
     */
    private void fetchLongData(int in_maxSize) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());

        // Only one need request may be pending at a time.
        assert (m_chunkResponse == null);
        // A request after the last chunk would ask for data past the end.
        assert (!m_isLastChunk);

        // The message is flipped before sending so that its position reads from the start of what
        // was written.
        ResizableByteBuffer buff = new ResizableByteBuffer();
        m_protocol.getProtocol().writeNeedMessage(buff, m_statement.getHandle(), m_row, m_column, m_chunkStartPos,
            clampRetrievalSize(in_maxSize));
        buff.flip();

        // The returned queue is stored and later read by parseLongData.
        m_chunkResponse = m_statement.sendRequest(buff, Razor.OpCode.NEED, true);
    }

    //Parses the long data from the previous fetch and then fetches the next
    //chunk if it is not the last chunk.
    private ByteBuffer parseAndFetch(int in_maxSize) throws ErrorException
    {
        // Parsing first updates m_isLastChunk and m_chunkStartPos, and the next request depends on
        // both.
        ByteBuffer retrievedData = parseLongData();
        if (!m_isLastChunk)
        {
            // Sending the next request ahead of time means the data is already on its way before
            // the caller asks for it.
            fetchLongData(in_maxSize);
        }

        // The returned buffer is never changed later, so callers may alias its array.
        return retrievedData;
    }
}
