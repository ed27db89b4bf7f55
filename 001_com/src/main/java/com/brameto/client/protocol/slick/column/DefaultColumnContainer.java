package com.brameto.client.protocol.slick.column;

import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.slick.SlickColumn;
import com.brameto.slick.SlickUtil;

import java.math.BigInteger;
import java.util.BitSet;

/**
 * Abstract class with common implementation for IColumnContainer interface
 * Provides protected methods and field for the child classes
 * Common data fields are:
 * m_slickColumnType - type of the column this container encapsulates, corresponds to one of
 *                    ColumnType enumerated class
 * m_slickColumn - Slick's implementation of the column of the type specified by m_slickColumnType
 * m_isNulls - technical structure used to store null information for the column row data
 */
public abstract class DefaultColumnContainer implements IColumnContainer
{
  /**
   * Starting capacity of both the value arrays and the null bitmap.
   */
  protected static final int INITIAL_SIZE = 32;
  /**
   * Each growth multiplies capacity by 1.5, for example 32 to 48 to 72.
   */
  protected static final double GROWTH_FACTOR = 1.5;

  protected SlickColumn.ColumnType m_slickColumnType;
  protected SlickColumn m_slickColumn;
  protected final BitSet m_isNulls = new BitSet(INITIAL_SIZE);
  /**
   * -1 means before the first row; both move() and appendRow() increment it before use.
   */
  protected int m_currentRow = -1;
  protected int m_numRows = 0;
  /**
   * Index into the value array. Null rows take no slot, so this equals the number of non-null rows
   * before the current one.
   */
  protected int m_arrayPos = 0;

  /**
   * Default method for container compression that needs to be overwritten
   * @param buff - destination buffer
   * Compresses column's presize information into the buffer
   */
  @Override
  public void compress(final ResizableByteBuffer buff)
  {
    buff.allow(SlickUtil.Presize(m_slickColumnType, m_numRows, m_isNulls));
  }

  /**
   * @param buff - buffer containing the data
   * @param rowCount - row count of the expected decompressed data
   * Default decompress method that resets and sets up the container and needs to be overwritten
   */
  @Override
  public void decompress(final ResizableByteBuffer buff, final int rowCount)
  {
    // Resets the row state before sizing the arrays, so decoded rows start at index 0.
    clear();
    grow(rowCount);
    // Leaves m_currentRow at -1, so the first move() lands on row 0.
    m_numRows = rowCount;
  }

  @Override
  public boolean move()
  {
    // On exhaustion the cursor is pinned at m_numRows, so repeated calls keep returning false.
    if (m_currentRow + 1 >= m_numRows)
    {
      m_currentRow = m_numRows;
      return false;
    }

    // Skips a value slot only when leaving a non-null row, because null rows have no slot in the
    // value array.
    if (m_currentRow >= 0 && !m_isNulls.get(m_currentRow))
    {
      m_arrayPos++;
    }

    m_currentRow++;

    return true;
  }

  @Override
  public void clear()
  {
    m_isNulls.clear();
    m_currentRow = -1;
    m_numRows = 0;
    m_arrayPos = 0;
  }

  // Following methods should be overridden child classes one by one accordingly to the column type they represent

  @Override
  public void putBoolean(boolean toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putFloat(final float toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putDouble(final double toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putSInt8(final byte toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putUInt8(short toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putSInt16(final short toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putUInt16(final int toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putSInt32(final int toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putUInt32(final long toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putSInt64(final long toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putUInt64(final BigInteger toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putString(final String toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putBinary(final byte[] toPut)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putNull()
  {
    appendRow();
    // Marks the row as null without storing a value, so m_arrayPos stays put.
    m_isNulls.set(m_currentRow);
  }

  @Override
  public boolean getBoolean()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public float getFloat()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public double getDouble()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public byte getSInt8()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public short getUInt8()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public short getSInt16()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getUInt16()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getSInt32()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getUInt32()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getSInt64()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public BigInteger getUInt64()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getString()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public byte[] getBinary()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isNull()
  {
    // Only meaningful after move() or put* has set m_currentRow to a valid row.
    return m_isNulls.get(m_currentRow);
  }

  @Override
  public boolean isSigned()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public int numRows()
  {
    return m_numRows;
  }

  /**
   * Protected method to increase the capacity of the primitive type array
   * @param neededLength - needed length of the increased array
   */
  protected abstract void grow(int neededLength);

  /**
   * Returns a length of at least neededLength. For example, current 32 and needed 40 give 48,
   * while current 32 and needed 100 give 100.
   */
  protected int calculateNewLength(final int currentLength, final int neededLength)
  {
    // When the needed length is below the current length, the size is unchanged and no copy is
    // made.
    if (neededLength < currentLength)
    {
      return currentLength;
    } else
    {
      int newLength = (int) (currentLength * GROWTH_FACTOR);
      if (neededLength > newLength)
      {
        newLength = neededLength;
      }
      return newLength;
    }
  }

  /**
   * Adds a row at the end and makes sure one more value slot exists. Callers then write at
   * m_arrayPos and increment it.
   */
  protected void appendRow()
  {
    m_currentRow++;
    m_numRows = m_currentRow + 1;

    // Grows to m_arrayPos + 1 rather than to the row count, since nulls use no slot.
    this.grow(m_arrayPos + 1);
  }
}
