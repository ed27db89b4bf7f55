/*
 * Buffers one column batch of double values, storing only non-null rows back to back in a
 * primitive array while the inherited bit set marks nulls by row number. Values are appended with
 * putDouble and written to a buffer by compress, which then clears the batch. After decompress,
 * call move before each getDouble to read the values back.
 */
package com.brameto.client.protocol.slick.column;

import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.slick.SlickColumn;
import com.brameto.slick.SlickUtil;

import java.util.Arrays;

/**
 * Implementation of {@link IColumnContainer} for Double columns
 */
public class DoubleColumnContainer extends DefaultColumnContainer
{
  private double[] m_primitiveArray = new double[INITIAL_SIZE];

  public DoubleColumnContainer()
  {
    m_slickColumnType = SlickColumn.ColumnType.DBL;
    m_slickColumn = SlickUtil.createSlickColumn(m_slickColumnType);
  }

  @Override
  public void compress(final ResizableByteBuffer buff)
  {
    super.compress(buff);
    buff.position(m_slickColumn.compress(buff.getBuffer().array(), buff.position(), m_primitiveArray, m_numRows, m_isNulls));
    clear();
  }

  @Override
  public void decompress(final ResizableByteBuffer buff, final int rowCount)
  {
    super.decompress(buff, rowCount);
    buff.position(m_slickColumn.decompress(buff.getBuffer().array(), buff.position(), m_primitiveArray, rowCount, m_isNulls));
  }

  @Override
  public void putDouble(double toPut)
  {
    super.appendRow();
    m_primitiveArray[m_arrayPos++] = toPut;
  }

  @Override
  public double getDouble()
  {
    assert !m_isNulls.get(m_currentRow);
    return m_primitiveArray[m_arrayPos];
  }

  @Override
  protected void grow(final int neededLength)
  {
    // Growth example: with 32 slots, storing the 32nd value asks for 32, which is not below the
    // current length, so the array grows to 48.
    final int newLength = calculateNewLength(m_primitiveArray.length, neededLength);

    if (newLength > m_primitiveArray.length)
    {
      m_primitiveArray = Arrays.copyOf(m_primitiveArray, newLength);
    }
  }
}
