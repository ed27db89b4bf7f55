/*
 * Buffers one column batch of 64-bit integers in a long array that stores only non-null rows, with
 * the inherited bit set recording nulls by row number. The constructor flag chooses I64 or U64 for
 * the Slick column and routes compress and decompress to the signed or unsigned Slick routine.
 * Unsigned values are passed in as BigInteger, stored as a long through NumberUtils, and rebuilt
 * as a BigInteger on read.
 */
package com.brameto.client.protocol.slick.column;

import com.brameto.client.protocol.NumberUtils;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.slick.SlickColumn;
import com.brameto.slick.SlickUtil;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Implementation of {@link IColumnContainer} for signed Int64 and unsigned UInt64 columns
 */
public class Int64ColumnContainer extends DefaultColumnContainer
{
  private final boolean m_isSigned;
  private long[] m_primitiveArray = new long[INITIAL_SIZE];

  public Int64ColumnContainer(final boolean isSigned)
  {
    m_slickColumnType = isSigned ? SlickColumn.ColumnType.I64 : SlickColumn.ColumnType.U64;
    m_slickColumn = SlickUtil.createSlickColumn(m_slickColumnType);
    m_isSigned = isSigned;
  }

  @Override
  public void compress(final ResizableByteBuffer buff)
  {
    super.compress(buff);
    if (m_isSigned)
    {
      // Writes from the current buffer position, after the space that base compress reserved, and
      // moves the position to where the Slick column stopped.
      buff.position(m_slickColumn.compress(buff.getBuffer().array(), buff.position(), m_primitiveArray, m_numRows, m_isNulls));
    }
    else
    {
      buff.position(m_slickColumn.compressUnsigned(buff.getBuffer().array(), buff.position(), m_primitiveArray, m_numRows, m_isNulls));
    }
    // Resets the row counters so the same container can take the next batch; values left in the
    // array are overwritten by later puts.
    clear();
  }

  @Override
  public void decompress(final ResizableByteBuffer buff, final int rowCount)
  {
    super.decompress(buff, rowCount);
    if (m_isSigned)
    {
      buff.position(m_slickColumn.decompress(buff.getBuffer().array(), buff.position(), m_primitiveArray, rowCount, m_isNulls));
    }
    else
    {
      buff.position(m_slickColumn.decompressUnsigned(buff.getBuffer().array(), buff.position(), m_primitiveArray, rowCount, m_isNulls));
    }
  }

  @Override
  public void putSInt64(long toPut)
  {
    assert m_isSigned;
    super.appendRow();
    m_primitiveArray[m_arrayPos++] = toPut;
  }

  @Override
  public void putUInt64(BigInteger toPut)
  {
    assert !m_isSigned;
    super.appendRow();
    // appendRow must run first so the array has room at m_arrayPos; the value is stored there and
    // the slot index then advances.
    m_primitiveArray[m_arrayPos++] = NumberUtils.uInt64ToLong(toPut);
  }

  @Override
  public long getSInt64()
  {
    assert m_isSigned;
    assert !m_isNulls.get(m_currentRow);
    return m_primitiveArray[m_arrayPos];
  }

  @Override
  public BigInteger getUInt64()
  {
    assert !m_isSigned;
    assert !m_isNulls.get(m_currentRow);
    return NumberUtils.longToUInt64(m_primitiveArray[m_arrayPos]);
  }

  @Override
  public boolean isSigned()
  {
    return m_isSigned;
  }

  @Override
  protected void grow(final int neededLength)
  {
    final int newLength = calculateNewLength(m_primitiveArray.length, neededLength);

    if (newLength > m_primitiveArray.length)
    {
      m_primitiveArray = Arrays.copyOf(m_primitiveArray, newLength);
    }
  }
}
