/*
 * Declares a typed, row-by-row column batch: put methods append a row, and compress and decompress
 * move the batch to or from a buffer. After loading, move steps a cursor that the get and isNull
 * methods read. DefaultColumnContainer throws UnsupportedOperationException for typed accessors
 * that a subclass does not override.
 */
package com.brameto.client.protocol.slick.column;

import com.brameto.client.protocol.ResizableByteBuffer;

import java.math.BigInteger;

/**
 * Interface to expose all data manipulation methods available for column
 */
public interface IColumnContainer
{
  //compression, decompression and movement
  void compress(ResizableByteBuffer buff);

  void decompress(ResizableByteBuffer buff, int rowCount);

  /**
   * Returns false once the cursor passes the last row.
   */
  boolean move();

  void clear();

  //container data manipulation methods

  void putBoolean(boolean toPut);

  void putFloat(float toPut);

  void putDouble(double toPut);

  void putSInt8(byte toPut);

  void putUInt8(short toPut);

  void putSInt16(short toPut);

  void putUInt16(int toPut);

  void putSInt32(int toPut);

  void putUInt32(long toPut);

  void putSInt64(long toPut);

  void putUInt64(BigInteger toPut);

  void putString(String toPut);

  void putBinary(byte[] toPut);

  void putNull();

  boolean getBoolean();

  float getFloat();

  double getDouble();

  byte getSInt8();

  short getUInt8();

  short getSInt16();

  int getUInt16();

  int getSInt32();

  long getUInt32();

  long getSInt64();

  BigInteger getUInt64();

  String getString();

  byte[] getBinary();

  boolean isNull();

  boolean isSigned();

  int numRows();
}
