/*
 * Holds one batch of variable-length values as a dense array of byte arrays, one entry per
 * non-null row, with nulls kept only in the inherited bit set. Strings are encoded to bytes with
 * the column's charset on put and decoded with it on get, so both kinds share the same storage.
 * Rows are appended through the inherited appendRow, written out and reset by compress, and loaded
 * by decompress before reading with move.
 */
package com.brameto.client.protocol.slick.column;

import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.slick.SlickColumn;
import com.brameto.slick.SlickUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Implementation of {@link IColumnContainer} for Binary and String columns
 */
public class BinaryColumnContainer extends DefaultColumnContainer
{
  private final long m_maxColLength;
  private final Charset m_charset;
  private byte[][] m_primitiveArray = new byte[INITIAL_SIZE][];

  public BinaryColumnContainer(final SCColumn scc)
  {
    m_slickColumnType = SlickColumn.ColumnType.ETC;
    m_slickColumn = SlickUtil.createSlickColumn(m_slickColumnType);
    long colLength = scc.getColumnLength();
    // A length of zero or less means no limit for the put assertion: 0 becomes Long.MAX_VALUE,
    // while 255 stays 255.
    m_maxColLength =  colLength <= 0 ? Long.MAX_VALUE : colLength;

    m_charset = scc.getEncoding().getCharset();
  }

  @Override
  public void compress(final ResizableByteBuffer buff)
  {
    // The base compress is not called because the space to reserve depends on the stored byte
    // arrays, so it is sized from them rather than from the column type alone.
    buff.allow(SlickUtil.Presize(m_primitiveArray, m_numRows, m_isNulls));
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
  public void putString(final String toPut)
  {
    final byte[] encodeByte = toPut.getBytes(m_charset);
    putBinary(encodeByte);
  }

  @Override
  public void putBinary(final byte[] toPut)
  {
    assert toPut.length <= m_maxColLength;
    super.appendRow();
    m_primitiveArray[m_arrayPos++] = toPut;
  }

  @Override
  public String getString()
  {
    return new String(getBinary(), m_charset);
  }

  @Override
  public byte[] getBinary()
  {
    assert !m_isNulls.get(m_currentRow);
    return m_primitiveArray[m_arrayPos];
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
