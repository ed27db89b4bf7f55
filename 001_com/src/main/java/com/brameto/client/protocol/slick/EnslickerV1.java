/*
 * Encodes rows into a column-wise block. For each column, every cell is spread over a list of
 * containers whose count depends on the column type: 1 for most types, 18 for decimals, 3 for
 * dates, 4 for times, 7 for timestamps and 5 for GUIDs. Callers add rows with enslickRow, then
 * call extract, which writes the row count followed by each column's containers in order and
 * resets the count.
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
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Enslick using slick version 1: the exact inverse of {@link DeslickerV1}. Each value is split
 * over its column's containers (the layouts of SlickFactoryV1); a NULL is null in every one.
 */
public class EnslickerV1 implements IEnslicker
{
    /** Number of 32-bit magnitude words of a DECIMAL/NUMERIC. */
    private static final int DECIMAL_WORDS = 14;

    /**
     * Element i of the metadata matches element i of the container lists.
     */
    private final List<SCColumn> m_columnMetadata;
    /**
     * The container lists are stored as given, not copied; entry i belongs to column i of
     * m_columnMetadata.
     */
    private final List<List<IColumnContainer>> m_columnContainers;

    /** Rows added since the last extract. */
    private int m_numRows = 0;

    public EnslickerV1(List<SCColumn> columnMetadata, List<List<IColumnContainer>> columnContainers)
    {
        // These checks only run when assertions are enabled; otherwise mismatched sizes show up
        // later as index errors.
        assert columnMetadata != null;
        assert columnContainers != null;
        assert columnMetadata.size() == columnContainers.size();

        m_columnMetadata = columnMetadata;
        m_columnContainers = columnContainers;
    }

    @Override
    public int getNumRows()
    {
        // This counts only rows that finished every column, because the count is incremented at
        // the end of enslickRow.
        return m_numRows;
    }

    @Override
    public void extract(ResizableByteBuffer buff)
    {
        // The count comes before any column data, which is the order that IDeslicker.load expects.
        buff.putVarUInt32(m_numRows);
        // Each container clears itself once compressed, so the next block starts empty.
        for (List<IColumnContainer> iccs : m_columnContainers)
        {
            for (IColumnContainer icc : iccs)
            {
                // Containers are written column by column, then container by container, so the
                // reader must use the same order.
                icc.compress(buff);
            }
        }
        // Resetting the count makes extract start a new block, matching the containers clearing
        // themselves.
        m_numRows = 0;
    }

    @Override
    public void enslickRow(List<DataWrapper> data) throws ErrorException
    {
        // Each row must have exactly one wrapper per column, in the same order as the metadata.
        assert m_columnMetadata.size() == data.size();

        for (int i = 0; i < m_columnMetadata.size(); i++)
        {
            DataWrapper dataWrapper = data.get(i);
            TypeMetadata typeMetadata = m_columnMetadata.get(i).getTypeMetadata();
            List<IColumnContainer> columnContainers = m_columnContainers.get(i);

            // A NULL is written to every container of the column, so all containers keep the same
            // number of cells.
            if ((null == dataWrapper) || dataWrapper.isNull())
            {
                for (IColumnContainer icc : columnContainers)
                {
                    icc.putNull();
                }
                continue;
            }

            try
            {
                // The SQL type picks both the getter and how many containers are filled.
                switch (typeMetadata.getType())
                {
                    case Types.BIT:
                    case Types.BOOLEAN:
                        columnContainers.get(0).putBoolean(dataWrapper.getBoolean());
                        break;
                    case Types.REAL:
                        columnContainers.get(0).putFloat(dataWrapper.getReal());
                        break;
                    case Types.DOUBLE:
                    case Types.FLOAT:
                        columnContainers.get(0).putDouble(dataWrapper.getDouble());
                        break;
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                        putBigDecimal(dataWrapper.getDecimal(), columnContainers);
                        break;
                    case Types.BIGINT:
                        // A signed BIGINT fits in a long; the unsigned form is read through
                        // getBigInt so that values above the long range are kept.
                        if (typeMetadata.isSigned())
                        {
                            columnContainers.get(0).putSInt64(dataWrapper.getBigIntAsLong());
                        }
                        else
                        {
                            columnContainers.get(0).putUInt64(dataWrapper.getBigInt());
                        }
                        break;
                    case Types.INTEGER:
                        if (typeMetadata.isSigned())
                        {
                            columnContainers.get(0).putSInt32(dataWrapper.getInteger());
                        }
                        else
                        {
                            // An unsigned INTEGER can exceed the int range, so it is read as a
                            // long.
                            columnContainers.get(0).putUInt32(dataWrapper.getBigIntAsLong());
                        }
                        break;
                    case Types.SMALLINT:
                        if (typeMetadata.isSigned())
                        {
                            columnContainers.get(0).putSInt16(dataWrapper.getSmallInt());
                        }
                        else
                        {
                            // Unsigned SMALLINT and TINYINT values are read through the next wider
                            // getter, so their full range fits.
                            columnContainers.get(0).putUInt16(dataWrapper.getInteger());
                        }
                        break;
                    case Types.TINYINT:
                        if (typeMetadata.isSigned())
                        {
                            columnContainers.get(0).putSInt8(dataWrapper.getTinyInt().byteValue());
                        }
                        else
                        {
                            columnContainers.get(0).putUInt8(dataWrapper.getTinyInt());
                        }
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
                        // Strings and binaries share one case group, and the metadata's binary
                        // flag, not the SQL type, decides which is written.
                        if (typeMetadata.isBinaryType())
                        {
                            columnContainers.get(0).putBinary(dataWrapper.getBinary());
                        }
                        else
                        {
                            columnContainers.get(0).putString(dataWrapper.getVarChar());
                        }
                        break;
                    case Types.DATE:
                        putDate(dataWrapper.getDate(), columnContainers);
                        break;
                    case Types.TIME:
                        putTime(dataWrapper.getTime(), columnContainers);
                        break;
                    case Types.TIMESTAMP:
                        putTimestamp(dataWrapper.getTimestamp(), columnContainers);
                        break;
                    case -11: // GUID
                        putGuid(dataWrapper.getGuid(), columnContainers);
                        break;
                    default:
                        // Types not listed, such as arrays, are refused with the column's type
                        // name.
                        throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                            SCMessageKey.INCORRECT_TYPE.name(), typeMetadata.getTypeName());
                }
            }
            catch (IncorrectTypeException e)
            {
                // A wrapper that holds a different type than the column raises this error. Earlier
                // columns of the row already hold their cells, and the row count is not increased.
                throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.INCORRECT_TYPE.name(), typeMetadata.getTypeName(), e);
            }
        }
        // The count only goes up once every column has taken its cell.
        ++m_numRows;
    }

    /**
     * Splits a decimal into its 14 magnitude words (least significant first, unused ones 0), word
     * count, sign, overflow (0) and negated scale.
     */
    private static void putBigDecimal(BigDecimal value, List<IColumnContainer> iColumnContainers)
        throws ErrorException
    {
        // The 18 containers are 14 magnitude words followed by the word count, sign, overflow and
        // scale.
        assert iColumnContainers.size() == DECIMAL_WORDS + 4;

        // The sign is stored separately, so only the absolute value of the unscaled integer is
        // split.
        BigInteger magnitude = value.unscaledValue().abs();
        // This is the word count rounded up. For example, 123.45 has unscaled value 12345, which
        // is 14 bits, and (14+31)/32 = 1. Zero has a bit length of 0, giving 0 words.
        int numberOfWords = (magnitude.bitLength() + Integer.SIZE - 1) / Integer.SIZE;
        if (numberOfWords > DECIMAL_WORDS)
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                SCMessageKey.INVALID_SLICK_DATA.name(), new String[] {"Decimal out of range: " + value});
        }

        for (int i = 0; i < DECIMAL_WORDS; i++)
        {
            // Word i is bits 32i to 32i+31. Shifting past the bit length gives 0, so unused words
            // become 0, and the mask keeps each word unsigned.
            iColumnContainers.get(i).putUInt32(magnitude.shiftRight(i * Integer.SIZE).longValue() & 0xFFFFFFFFL);
        }
        iColumnContainers.get(DECIMAL_WORDS).putUInt16(numberOfWords);
        // The sign is stored as -1, 0 or 1.
        iColumnContainers.get(DECIMAL_WORDS + 1).putSInt8((byte) value.signum());
        iColumnContainers.get(DECIMAL_WORDS + 2).putSInt8((byte) 0);
        // The scale is stored negated; for example, 123.45 has a scale of 2 and is stored as -2.
        iColumnContainers.get(DECIMAL_WORDS + 3).putSInt32(-value.scale());
    }

    /**
     * Year, 1-based month and day, in the default time zone (as DataWrapper.setDate reads them).
     */
    private static void putDate(java.sql.Date value, List<IColumnContainer> iColumnContainers)
    {
        // Calendar.getInstance uses the default time zone and locale, so the fields are local to
        // this machine.
        assert iColumnContainers.size() == 3;
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        iColumnContainers.get(0).putSInt16((short) cal.get(Calendar.YEAR));
        // Calendar months start at 0, so January becomes 1.
        iColumnContainers.get(1).putUInt16(cal.get(Calendar.MONTH) + 1);
        iColumnContainers.get(2).putUInt16(cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Hour, minute, second and the fraction in nanoseconds, in the default time zone.
     */
    private static void putTime(java.sql.Time value, List<IColumnContainer> iColumnContainers)
    {
        // There are four containers: hour, minute, second and fraction.
        assert iColumnContainers.size() == 4;
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        iColumnContainers.get(0).putUInt16(cal.get(Calendar.HOUR_OF_DAY));
        iColumnContainers.get(1).putUInt16(cal.get(Calendar.MINUTE));
        iColumnContainers.get(2).putUInt16(cal.get(Calendar.SECOND));
        // A Time only carries milliseconds, so the fraction is always a whole multiple of 1000000.
        // For example, 250 ms is written as 250000000.
        iColumnContainers.get(3).putUInt32(cal.get(Calendar.MILLISECOND) * 1000000L);
    }

    /**
     * Year, 1-based month, day, hour, minute, second and nanoseconds, in the default time zone.
     */
    private static void putTimestamp(java.sql.Timestamp value, List<IColumnContainer> iColumnContainers)
    {
        // There are seven containers: the date fields, the time fields and the nanoseconds.
        assert iColumnContainers.size() == 7;
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        iColumnContainers.get(0).putSInt16((short) cal.get(Calendar.YEAR));
        iColumnContainers.get(1).putUInt16(cal.get(Calendar.MONTH) + 1);
        iColumnContainers.get(2).putUInt16(cal.get(Calendar.DAY_OF_MONTH));
        iColumnContainers.get(3).putUInt16(cal.get(Calendar.HOUR_OF_DAY));
        iColumnContainers.get(4).putUInt16(cal.get(Calendar.MINUTE));
        iColumnContainers.get(5).putUInt16(cal.get(Calendar.SECOND));
        // Unlike putTime, the full nanosecond fraction comes straight from the Timestamp, not from
        // the calendar's milliseconds.
        iColumnContainers.get(6).putUInt32(value.getNanos());
    }

    /**
     * The high half as 32 + 16 + 16 bits, the low half as 8 big-endian bytes, and the valid flag.
     */
    private static void putGuid(UUID value, List<IColumnContainer> iColumnContainers)
    {
        // There are five containers: three parts of the high half, the eight low bytes, and the
        // flag.
        assert iColumnContainers.size() == 5;
        long mostSig = value.getMostSignificantBits();
        // The unsigned shift keeps the top 32 bits as a non-negative long. For example,
        // 00112233-4455-6677-8899-aabbccddeeff gives 0x00112233, then 0x4455 and 0x6677 on the
        // next two lines.
        iColumnContainers.get(0).putUInt32(mostSig >>> 32);
        iColumnContainers.get(1).putUInt16((int) ((mostSig >>> 16) & 0xFFFF));
        iColumnContainers.get(2).putUInt16((int) (mostSig & 0xFFFF));
        // For the same example, the low half is written as the bytes 88 99 aa bb cc dd ee ff.
        iColumnContainers.get(3).putBinary(
            ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(value.getLeastSignificantBits()).array());
        // The flag is always 1 here, because NULL GUIDs never reach this method; they are handled
        // by putNull.
        iColumnContainers.get(4).putUInt8((short) 1);
    }
}
