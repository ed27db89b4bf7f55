/*
 * Buffers one column batch of 32-bit integers, signed or unsigned per the constructor flag,
 * packing non-null rows into an int array while nulls live only in the inherited bit set. Unsigned
 * values arrive as long and pass through NumberUtils into the int array, and getUInt32 converts
 * them back to long. The flag also selects the I32 or U32 Slick column and the matching compress
 * or decompress call, and the batch is cleared after compress.
 */
package com.brameto.client.protocol.slick.column;

import com.brameto.client.protocol.NumberUtils;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.slick.SlickColumn;
import com.brameto.slick.SlickUtil;

import java.util.Arrays;

/**
 * Implementation of {@link IColumnContainer} for signed Int32 and unsigned UInt32 columns
 */
public class Int32ColumnContainer extends DefaultColumnContainer
{
  private final boolean m_isSigned;
  private int[] m_primitiveArray = new int[INITIAL_SIZE];

  public Int32ColumnContainer(final boolean isSigned)
  {
    m_slickColumnType = isSigned ? SlickColumn.ColumnType.I32 : SlickColumn.ColumnType.U32;
    m_slickColumn = SlickUtil.createSlickColumn(m_slickColumnType);
    m_isSigned = isSigned;
  }

  @Override
  public void compress(final ResizableByteBuffer buff)
  {
    super.compress(buff);
    if (m_isSigned)
    {
      buff.position(m_slickColumn.compress(buff.getBuffer().array(), buff.position(), m_primitiveArray, m_numRows, m_isNulls));
    }
    else
    {
      buff.position(m_slickColumn.compressUnsigned(buff.getBuffer().array(), buff.position(), m_primitiveArray, m_numRows, m_isNulls));
    }
    clear();
  }

  @Override
  public void decompress(final ResizableByteBuffer buff, final int rowCount)
  {
    // The base call resets the cursor and nulls and grows the array to at least rowCount before
    // the Slick column fills it; for example, 100 rows into 32 slots gives max(48, 100) = 100.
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
  public void putSInt32(int toPut)
  {
    assert m_isSigned;
    super.appendRow();
    m_primitiveArray[m_arrayPos++] = toPut;
  }

  @Override
  public void putUInt32(long toPut)
  {
    // Guards the unsigned path, so putUInt32 and getUInt32 are meant only for a U32 container.
    assert !m_isSigned;
    super.appendRow();
    m_primitiveArray[m_arrayPos++] = NumberUtils.uInt32ToInt(toPut);

  }

  @Override
  public int getSInt32()
  {
    assert m_isSigned;
    assert !m_isNulls.get(m_currentRow);
    return m_primitiveArray[m_arrayPos];
  }

  @Override
  public long getUInt32()
  {
    assert !m_isSigned;
    assert !m_isNulls.get(m_currentRow);
    return NumberUtils.intToUInt32(m_primitiveArray[m_arrayPos]);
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
