/*
 * Buffers one column batch of byte-wide values: signed Int8 when the constructor flag is true, and
 * either unsigned UInt8 or boolean when it is false. Non-null rows fill a byte array in order and
 * nulls only set a bit, so put and get index the array through m_arrayPos rather than the row
 * number. The flag also picks I08 or U08 and the signed or unsigned Slick call in compress and
 * decompress.
 */
package com.brameto.client.protocol.slick.column;

import com.brameto.client.protocol.NumberUtils;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.slick.SlickColumn;
import com.brameto.slick.SlickUtil;

import java.util.Arrays;

/**
 * Implementation of {@link IColumnContainer} for boolean, Int8 and unsigned UInt8 columns
 */
public class Int8ColumnContainer extends DefaultColumnContainer
{
  private final boolean m_isSigned;
  private byte[] m_primitiveArray = new byte[INITIAL_SIZE];

  public Int8ColumnContainer(final boolean isSigned)
  {
    m_slickColumnType = isSigned ? SlickColumn.ColumnType.I08 : SlickColumn.ColumnType.U08;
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
  public void putBoolean(final boolean toPut)
  {
    // Booleans share the unsigned U08 layout and are stored as 1 for true and 0 for false.
    assert !m_isSigned;
    super.appendRow();
    m_primitiveArray[m_arrayPos++] = (byte) (toPut ? 1 : 0);
  }

  @Override
  public void putSInt8(final byte toPut)
  {
    assert m_isSigned;
    super.appendRow();
    m_primitiveArray[m_arrayPos++] = toPut;
  }

  @Override
  public void putUInt8(final short toPut)
  {
    assert !m_isSigned;
    super.appendRow();
    // The short is narrowed to one byte with NumberUtils, and getUInt8 widens it back to a short.
    m_primitiveArray[m_arrayPos++] = NumberUtils.uInt8ToByte(toPut);
  }

  @Override
  public boolean getBoolean()
  {
    assert !m_isSigned;
    assert !m_isNulls.get(m_currentRow);
    // Any non-zero byte reads as true, not only the 1 that putBoolean stores.
    return m_primitiveArray[m_arrayPos] != 0;
  }

  @Override
  public byte getSInt8()
  {
    assert m_isSigned;
    assert !m_isNulls.get(m_currentRow);
    return m_primitiveArray[m_arrayPos];
  }

  @Override
  public short getUInt8()
  {
    assert !m_isSigned;
    assert !m_isNulls.get(m_currentRow);
    return NumberUtils.byteToUInt8(m_primitiveArray[m_arrayPos]);
  }

  @Override
  public boolean isSigned()
  {
    return m_isSigned;
  }

  @Override
  protected void grow(final int neededLength)
  {
    // appendRow also calls grow with m_arrayPos + 1, so a null row still requests one spare slot
    // without filling it.
    final int newLength = calculateNewLength(m_primitiveArray.length, neededLength);

    if (newLength > m_primitiveArray.length)
    {
      m_primitiveArray = Arrays.copyOf(m_primitiveArray, newLength);
    }
  }
}
