/*
 * Decodes one chunk of column-oriented slick data and then serves it row by row. Each logical
 * column is backed by a list of IColumnContainer objects: one for most types, and several for
 * dates, times, timestamps, GUIDs and decimals. load reads the row count and has every container
 * decompress its part of the chunk. move advances all containers together, and deslickRow
 * reassembles each column's container values into the caller's DataWrapper according to the
 * column's JDBC type. Calls go load, then move, then deslickRow for each row; clear resets only
 * the row counters.
 */
package com.brameto.client.protocol.slick;

import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.client.protocol.slick.column.IColumnContainer;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Types;
import java.util.List;
import java.util.UUID;

/**
 * Deslick using slick version 1.
 */
public class DeslickerV1 implements IDeslicker
{
    /**
     * The type of column i decides how the containers at index i of m_columnContainers are
     * combined; the constructor asserts that both lists have the same length.
     */
    private final List<SCColumn> m_columnMetadata;
    private final List<List<IColumnContainer>> m_columnContainers;
    /**
     * Set by load and zeroed by clear; load keeps it within 0 to Integer.MAX_VALUE.
     */
    private int m_numRows;
    /**
     * -1 means the cursor is before the first row; once the rows are exhausted, move sets it to
     * m_numRows.
     */
    private int m_currentRow = -1;

    /**
     * Keeps references to both lists rather than copies of them.
     */
    public DeslickerV1(List<SCColumn> columnMetadata, List<List<IColumnContainer>> columnContainers)
    {
        assert columnMetadata != null;
        assert columnContainers != null;
        assert columnMetadata.size() == columnContainers.size();

        m_columnMetadata = columnMetadata;
        m_columnContainers = columnContainers;
    }

    @Override
    public boolean move()
    {
        // With no columns there is nothing to advance, and the row index is left unchanged.
        if (m_columnContainers.isEmpty())
        {
            return false;
        }

        // Trace for 2 rows: the first two calls take m_currentRow from -1 to 0 to 1. The third
        // call sees 1 + 1 >= 2, parks the index at 2 and returns false, and any later call returns
        // false too.
        if (m_currentRow + 1 >= m_numRows)
        {
            m_currentRow = m_numRows;
            return false;
        }


        boolean moved = true;
        // Every container of every column steps forward once, so the columns that span several
        // containers stay on the same row.
        for (List<IColumnContainer> iccs : m_columnContainers)
        {
            for (IColumnContainer icc : iccs)
            {
                moved &= icc.move();
            }
        }

        assert moved;

        ++m_currentRow;

        assert m_currentRow < m_numRows;

        // The result is the AND of all the container moves.
        return moved;
    }
    /**
     * Must be called after move().
     */
    @Override
    public void deslickRow( List<DataWrapper> data) throws ErrorException
    {
        // data needs one wrapper per column, and every wrapper is overwritten, either with a value
        // or with a typed null.
        assert m_columnMetadata.size() == data.size();

        for (int i = 0; i < m_columnMetadata.size(); i++)
        {
            DataWrapper dataWrapper =  data.get(i);
            TypeMetadata typeMetadata = m_columnMetadata.get(i).getTypeMetadata();
            List<IColumnContainer> columnContainers = m_columnContainers.get(i);

            // A column is null only when each of its containers reports null; the scan stops at
            // the first container that is not null.
            boolean allNull = true;
            for (IColumnContainer icc : columnContainers)
            {
                allNull &= icc.isNull();
                if (!allNull)
                {
                    break;
                }
            }

            if (allNull)
            {
                // The null still carries the column's JDBC type, so the wrapper's type matches the
                // column in both branches.
                dataWrapper.setNull(typeMetadata.getType());
            }
            else
            {
                try
                {
                    // Character and binary types share one path because getBinary tells them apart
                    // itself; any type not listed raises an internal error.
                    switch (typeMetadata.getType())
                    {
                        case Types.BIT:
                        case Types.BOOLEAN:
                            getBoolean(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.REAL:
                            getFloat(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.DOUBLE:
                        case Types.FLOAT:
                            getDouble(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.NUMERIC:
                        case Types.DECIMAL:
                            getBigDecimal(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.BIGINT:
                            getInt64(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.INTEGER:
                            getInt32(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.SMALLINT:
                            getInt16(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.TINYINT:
                            getInt8(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.BINARY:
                        case Types.LONGVARBINARY:
                        case Types.VARBINARY:
                        case Types.ROWID:
                        case Types.LONGVARCHAR:
                        case Types.CHAR:
                        case Types.VARCHAR:
                        case Types.NVARCHAR:
                        case -10: // wide long varchar
                            getBinary(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.DATE:
                            getDate(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.TIME:
                            getTime(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case Types.TIMESTAMP:
                            getTimestamp(typeMetadata, columnContainers, dataWrapper);
                            break;
                        case -11: // GUID
                            getGuid(typeMetadata, columnContainers, dataWrapper);
                            break;
                        default:
                            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name());
                    }
                }
                catch (IncorrectTypeException e)
                {
                    // This should never happen.
                    throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
                }
            }
        }
    }

    @Override
    public int getCurrentRow()
    {
        return m_currentRow;
    }

    @Override
    public int getNumRows()
    {
        return m_numRows;
    }

    @Override
    public void load(ResizableByteBuffer chunk) throws ErrorException
    {
        // The row count comes first in the chunk, ahead of all container data.
        long rows = chunk.getVarUInt32();

        // getVarUInt32 yields a long, so a value such as 3000000000 is rejected here instead of
        // turning negative in the int cast below.
        if (! (0 <= rows && rows <= Integer.MAX_VALUE))
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INVALID_SLICK_DATA.name(),
                    new String[]{"Invalid number of rows: " + rows});
        }

        m_numRows = (int) rows;

        // Resetting the index lets the same deslicker read a newly loaded chunk from its first
        // row.
        m_currentRow = -1;

        // All containers read from the same chunk, column by column and in list order within each
        // column, so this order must match the layout of the chunk.
        for (List<IColumnContainer> iccs : m_columnContainers)
        {
            for (IColumnContainer icc : iccs)
            {
                icc.decompress(chunk, m_numRows);
            }
        }
    }

    @Override
    public void clear()
    {
        // The containers keep their data, but with zero rows move returns false until the next
        // load.
        m_numRows = 0;
        m_currentRow = -1;
    }

    /**
     * Reads the current row's value from the column's single container and stores it under the
     * column's own type code, so BIT and BOOLEAN each keep their own type.
     */
    private void getBoolean(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 1;
        IColumnContainer container = iColumnContainers.get(0);

        boolean toPut = container.getBoolean();

        dataWrapper.setData(typeMetadata.getType(), toPut);

        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getDouble(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        // DOUBLE and FLOAT both arrive as a Java double and are stored under the column's type
        // code.
        assert iColumnContainers.size() == 1;
        IColumnContainer container = iColumnContainers.get(0);

        double toPut = container.getDouble();
        dataWrapper.setData(typeMetadata.getType(), toPut);

        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getFloat(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 1;
        IColumnContainer container = iColumnContainers.get(0);

        // REAL is stored through setReal rather than setData; the assertion then checks that the
        // wrapper ended up with the column's type.
        dataWrapper.setReal(container.getFloat());

        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getInt8(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 1;
        IColumnContainer container = iColumnContainers.get(0);

        // isSigned picks which container getter is used, but both results go into setTinyInt; the
        // signed byte is widened to short first.
        if (typeMetadata.isSigned())
        {
            dataWrapper.setTinyInt((short) container.getSInt8());
        }
        else
        {
            dataWrapper.setTinyInt(container.getUInt8());
        }


        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getInt16(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 1;
        IColumnContainer container = iColumnContainers.get(0);

        if (typeMetadata.isSigned())
        {
            // As with the 8-, 32- and 64-bit paths, signedness only selects the getter, and the
            // wrapper setter is the same for both branches.
            dataWrapper.setSmallInt(container.getSInt16());
        }
        else
        {
            dataWrapper.setSmallInt(container.getUInt16());
        }


        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getInt32(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 1;
        IColumnContainer container = iColumnContainers.get(0);

        if (typeMetadata.isSigned())
        {
            dataWrapper.setInteger(container.getSInt32());
        }
        else
        {
            dataWrapper.setInteger(container.getUInt32());
        }


        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getInt64(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 1;
        IColumnContainer container = iColumnContainers.get(0);

        if (typeMetadata.isSigned())
        {
            dataWrapper.setBigInt(container.getSInt64());
        }
        else
        {
            dataWrapper.setBigInt(container.getUInt64());
        }


        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getDate(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        // The three containers hold year, month and day.
        assert iColumnContainers.size() == 3;

        IColumnContainer yearContainer = iColumnContainers.get(0);
        IColumnContainer monthContainer = iColumnContainers.get(1);
        IColumnContainer dayContainer = iColumnContainers.get(2);

        // The wire month is reduced by one before setDate, so a stored 1 is passed as 0. The year
        // is read signed, while month and day are read unsigned.
        dataWrapper.setDate(yearContainer.getSInt16(), monthContainer.getUInt16() - 1,dayContainer.getUInt16());

        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getTime(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 4;

        IColumnContainer hourContainer = iColumnContainers.get(0);
        IColumnContainer minuteContainer = iColumnContainers.get(1);
        IColumnContainer secondContainer = iColumnContainers.get(2);
        IColumnContainer msContainer = iColumnContainers.get(3);

        // The fourth container is read as an unsigned 32-bit long and narrowed to int for setTime.
        dataWrapper.setTime(hourContainer.getUInt16(), minuteContainer.getUInt16(),
                secondContainer.getUInt16(), (int)msContainer.getUInt32());

        assert typeMetadata.getType() == dataWrapper.getType();
    }

    private void getTimestamp(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 7;
        
        IColumnContainer yearContainer = iColumnContainers.get(0);
        IColumnContainer monthContainer = iColumnContainers.get(1);
        IColumnContainer dayContainer = iColumnContainers.get(2);
        IColumnContainer hourContainer = iColumnContainers.get(3);
        IColumnContainer minuteContainer = iColumnContainers.get(4);
        IColumnContainer secondContainer = iColumnContainers.get(5);
        IColumnContainer msContainer = iColumnContainers.get(6);

        // Applies the same month adjustment as getDate. The seventh container's unsigned 32-bit
        // value is narrowed to int.
        dataWrapper.setTimestamp(yearContainer.getSInt16(), monthContainer.getUInt16() - 1 ,
                dayContainer.getUInt16(), hourContainer.getUInt16(),
                minuteContainer.getUInt16(), secondContainer.getUInt16(), (int)msContainer.getUInt32());

        assert typeMetadata.getType() == dataWrapper.getType();


    }

    private void getGuid(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 5;

        IColumnContainer data1Container = iColumnContainers.get(0);
        IColumnContainer data2Container = iColumnContainers.get(1);
        IColumnContainer data3Container = iColumnContainers.get(2);
        IColumnContainer data4Container = iColumnContainers.get(3);
        IColumnContainer isValidContainer = iColumnContainers.get(4);

        // The fifth container is a validity flag that is only checked by this assertion.
        assert isValidContainer.getBoolean();

        // Packs the high 64 bits from three parts; for example, 0x12345678, 0x9ABC and 0xDEF0 give
        // 0x123456789ABCDEF0.
        long mostSig = data1Container.getUInt32() << 32;
        mostSig |= (long) data2Container.getUInt16() << 16;
        mostSig |= (long)data3Container.getUInt16();
        // The low 64 bits are the first eight bytes of the binary part, read big-endian. With
        // fewer than eight bytes, getLong throws BufferUnderflowException.
        ByteBuffer buff = ByteBuffer.wrap(data4Container.getBinary()).order(ByteOrder.BIG_ENDIAN);
        long leastSig = buff.getLong();

        dataWrapper.setGuid(new UUID(mostSig, leastSig));

        assert typeMetadata.getType() == dataWrapper.getType();

    }

    private void getBinary(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 1;
        IColumnContainer container = iColumnContainers.get(0);

        // Binary JDBC types store the raw bytes, and character types store a String from the same
        // container.
        if (typeMetadata.isBinaryType())
        {
            dataWrapper.setData(typeMetadata.getType(), container.getBinary());
        }
        else if (typeMetadata.isCharacterType())
        {
            dataWrapper.setData(typeMetadata.getType(), container.getString());
        }

        assert typeMetadata.getType() == dataWrapper.getType();
    }


    private void getBigDecimal(TypeMetadata typeMetadata, List<IColumnContainer> iColumnContainers, DataWrapper dataWrapper) throws IncorrectTypeException
    {
        assert iColumnContainers.size() == 18;

        // The 18 containers are laid out as follows: indexes 0 to 13 hold 32-bit magnitude words,
        // least significant first, followed by the word count, the sign, an overflow flag and the
        // scale.
        IColumnContainer wordCountContainer = iColumnContainers.get(14);
        IColumnContainer signContainer = iColumnContainers.get(15);
        IColumnContainer overflowContainer = iColumnContainers.get(16);
        IColumnContainer scaleContainer = iColumnContainers.get(17);

        assert overflowContainer.getSInt8() == 0;

        int wordSize = Integer.SIZE / Byte.SIZE;  // 4 bytes per word

        // Only the first numberOfWords word containers are read; for example, 2 words give a
        // 9-byte array once the leading zero byte is added.
        int numberOfWords = wordCountContainer.getUInt16();
        int sign  = signContainer.getSInt8();
        int buffSize = numberOfWords * wordSize;
        // The wire scale is negated, so an unscaled 12345 with a wire scale of -2 gets BigDecimal
        // scale 2, which is 123.45.
        int scale = -scaleContainer.getSInt32();

        // +1 is added to ensure the BigInteger thinks this is a positive.
        // buff is padded at the front with a 0 byte to ensure this.
        ByteBuffer buff = ByteBuffer.allocate(buffSize + 1).order(ByteOrder.BIG_ENDIAN).put((byte)0);

        // loop backwards since the words are stored least significant first.
        for (int i = numberOfWords - 1; i >= 0; i--)
        {
            IColumnContainer word = iColumnContainers.get(i);
            // Writing from the highest index down puts the most significant word first, which is
            // the big-endian order that BigInteger's byte-array constructor reads.
            buff.putInt((int)word.getUInt32());
        }

        // Because of the leading zero byte, a single word of 0xFFFFFFFF reads as 4294967295 rather
        // than -1.
        BigInteger bi = new BigInteger(buff.array());

        BigDecimal bd = new BigDecimal(bi, scale);

        // The magnitude is never negative, so the sign is applied last: a negative sign byte
        // negates the value, and zero or positive leaves it unchanged.
        if (sign < 0)
        {
            bd = bd.negate();
        }

        // setData receives the column's type, so NUMERIC and DECIMAL each keep their own code.
        dataWrapper.setData(typeMetadata.getType(), bd);

        assert typeMetadata.getType() == dataWrapper.getType();


    }

}
