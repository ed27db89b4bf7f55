/*
 * Round-trips rows through the V1 slick encoding. One factory makes an enslicker that buffers rows
 * for a column list, the serializer writes each buffered batch as a block into one shared buffer,
 * and a deslicker made for the same columns reads the blocks back in write order. The enslicker is
 * reused for a second block, and each block is expected to hold exactly two rows, so serializing
 * must take up the rows added since the previous block. Every column type appears in a full value
 * row and in an all-null row; a separate two-column block covers a zero decimal and an empty
 * string.
 */
package com.brameto.client.protocol.slick;

import static org.junit.Assert.*;

import com.brameto.client.protocol.ISerializer;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.core.impl.DSILogger;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** A slick block written by EnslickerV1 reads back through DeslickerV1, cell for cell. */
public class EnslickerV1Test
{
    @Test
    public void blocksOfEveryColumnTypeWithNullsReadBackAsWritten() throws Exception
    {
        // TINYINT and BIGINT each appear with both flag values. The rows below give the true
        // variants negative extremes and the false variants values above the signed maximum, such
        // as 200 and 2^64-1. The last column is given only as the bare code -11 and is filled
        // through setGuid below.
        List<TypeMetadata> types = Arrays.asList(
            TypeMetadata.createTypeMetadata(Types.BOOLEAN),
            TypeMetadata.createTypeMetadata(Types.TINYINT, true),
            TypeMetadata.createTypeMetadata(Types.TINYINT, false),
            TypeMetadata.createTypeMetadata(Types.SMALLINT, true),
            TypeMetadata.createTypeMetadata(Types.INTEGER, false),
            TypeMetadata.createTypeMetadata(Types.BIGINT, true),
            TypeMetadata.createTypeMetadata(Types.BIGINT, false),
            TypeMetadata.createTypeMetadata(Types.REAL),
            TypeMetadata.createTypeMetadata(Types.DOUBLE),
            TypeMetadata.createTypeMetadata(Types.DECIMAL),
            TypeMetadata.createTypeMetadata(Types.VARCHAR),
            TypeMetadata.createTypeMetadata(Types.VARBINARY),
            TypeMetadata.createTypeMetadata(Types.DATE),
            TypeMetadata.createTypeMetadata(Types.TIME),
            TypeMetadata.createTypeMetadata(Types.TIMESTAMP),
            TypeMetadata.createTypeMetadata(-11));
        List<DataWrapper> values = SlickUtils.createDataWrappers(types.size());
        values.get(0).setBoolean(true);
        values.get(1).setTinyInt((short) -100);
        values.get(2).setTinyInt((short) 200);
        values.get(3).setSmallInt(-30000);
        // 4000000000 is larger than Integer.MAX_VALUE, so this INTEGER cell is set through a long.
        values.get(4).setInteger(4000000000L);
        values.get(5).setBigInt(Long.MIN_VALUE);
        values.get(6).setBigInt(new BigInteger("18446744073709551615"));
        values.get(7).setReal(1.5f);
        values.get(8).setDouble(Math.PI);
        values.get(9).setDecimal(new BigDecimal("-12345678901234567890123.456"));
        // The non-ASCII characters check that character data survives conversion to bytes and
        // back.
        values.get(10).setVarChar("gr\u00fc\u00df \u65e5\u672c");
        values.get(11).setVarBinary(new byte[] {0, -1, 42});
        values.get(12).setDate(2024, 1, 29);
        values.get(13).setTime(13, 45, 30, 123000000);
        values.get(14).setTimestamp(1999, 11, 31, 23, 59, 58, 123456789);
        values.get(15).setGuid(UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0"));
        // A list of plain nulls, one per column, is the all-null row; the comparison below expects
        // each of these cells to read back as a null object.
        List<DataWrapper> nulls = new ArrayList<DataWrapper>();
        for (int i = 0; i < types.size(); ++i)
        {
            nulls.add(null);
        }
        // These two edge values get their own enslicker and block, because the column list differs
        // from the main one.
        List<DataWrapper> zeros = SlickUtils.createDataWrappers(2);
        zeros.get(0).setDecimal(BigDecimal.ZERO);
        zeros.get(1).setVarChar("");

        ISerializer serializer = new ProtocolTools("1.0", new DSILogger("EnslickerV1Test.log")).getSerializer();
        SlickFactoryV1 factory = new SlickFactoryV1();
        // The enslicker and the deslicker are built from the same column list; if the order or the
        // types differ, the cells read back misaligned.
        IEnslicker enslicker = factory.createEnslicker(SlickUtils.createSCColumns(types));
        IEnslicker zeroEnslicker = factory.createEnslicker(
            SlickUtils.createSCColumns(Arrays.asList(types.get(9), types.get(10))));

        // Two blocks from one enslicker, then another block: each block's size is exact.
        ResizableByteBuffer buff = new ResizableByteBuffer();
        enslicker.enslickRow(values);
        enslicker.enslickRow(nulls);
        // Writes the two buffered rows as one block, and the block must contain only those rows,
        // since the next block is expected to hold exactly the next two.
        serializer.serializeEnslick(buff, enslicker);
        enslicker.enslickRow(nulls);
        enslicker.enslickRow(values);
        serializer.serializeEnslick(buff, enslicker);
        zeroEnslicker.enslickRow(zeros);
        serializer.serializeEnslick(buff, zeroEnslicker);
        // Flipping makes the written region readable from its start, so the first read meets the
        // first block.
        buff.flip();

        IDeslicker deslicker = factory.createDeslicker(SlickUtils.createSCColumns(types));
        List<DataWrapper> read = SlickUtils.createDataWrappers(types.size());
        // Each expected block is the pair of rows in the order they were written: values then
        // nulls, then nulls then values.
        for (List<List<DataWrapper>> block : Arrays.asList(Arrays.asList(values, nulls), Arrays.asList(nulls, values)))
        {
            // Each call consumes one block from the buffer, and getNumRows then counts only that
            // block's rows, so the one deslicker walks the blocks in order.
            serializer.deserializeDeslick(buff, deslicker);
            assertEquals(2, deslicker.getNumRows());
            for (List<DataWrapper> expected : block)
            {
                assertTrue(deslicker.move());
                // deslickRow overwrites the same read wrappers on every row, so each cell is
                // checked before the next move.
                deslicker.deslickRow(read);
                for (int i = 0; i < types.size(); ++i)
                {
                    String column = "column " + i;
                    assertEquals(column, types.get(i).getType(), read.get(i).getType());
                    // A null expected element stands for SQL NULL: the read wrapper must give a
                    // null object but still carry the column's type, which the line above checks.
                    Object want = (null == expected.get(i)) ? null : expected.get(i).getObject();
                    // assertEquals compares arrays by identity, so byte[] cells need
                    // assertArrayEquals.
                    if (want instanceof byte[])
                    {
                        assertArrayEquals(column, (byte[]) want, (byte[]) read.get(i).getObject());
                    }
                    else
                    {
                        assertEquals(column, want, read.get(i).getObject());
                    }
                }
            }
            assertFalse(deslicker.move());
        }

        IDeslicker zeroDeslicker = factory.createDeslicker(
            SlickUtils.createSCColumns(Arrays.asList(types.get(9), types.get(10))));
        serializer.deserializeDeslick(buff, zeroDeslicker);
        assertTrue(zeroDeslicker.move());
        // A two-element view of the read list matches the two columns of this deslicker.
        zeroDeslicker.deslickRow(read.subList(0, 2));
        // compareTo is used rather than equals, because BigDecimal.equals also compares scale, and
        // a zero may come back with a different scale.
        assertEquals(0, BigDecimal.ZERO.compareTo(read.get(0).getDecimal()));
        assertEquals("", read.get(1).getVarChar());
        // An empty remainder shows that each block's size was exact and that the three blocks lay
        // back to back.
        assertFalse(buff.hasRemaining());
    }
}
