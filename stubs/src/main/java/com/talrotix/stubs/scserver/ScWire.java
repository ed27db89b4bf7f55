// Stand-in for the encoding half of the client/server driver's protocol server (the server can't be
// had here): the messages the client only decodes (COLS, INFO, ROWS, LOGIN, GET/SET replies), written
// with the client's own serializer, slick factory and column containers.
package com.talrotix.stubs.scserver;

import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.RazorVariantKey;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.client.protocol.SerializerV3;
import com.brameto.client.protocol.slick.IEnslicker;
import com.brameto.client.protocol.slick.SlickUtils;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The protocol version the server answers with, and the encoders on top of its serializer. */
final class ScWire extends SerializerV3
{
    static final String VERSION = "5.0";
    static final ProtocolTools TOOLS = new ProtocolTools(VERSION, null);

    /** COLS: 32 columns (I integer, V varchar, B boolean, L bigint), as the client's column slicker reads them. */
    static final List<SCColumn> COLS = columns("IIVVVVVIBBBIVIIIILVVVVIIIIBBIIIL");
    /** INFO: row, column, severity, native error, SQLSTATE, message. */
    static final List<SCColumn> DIAG = columns("LIIIVV");

    ScWire()
    {
        super(TOOLS);
    }

    static List<SCColumn> columns(String spec)
    {
        List<TypeMetadata> tms = new ArrayList<TypeMetadata>();
        try
        {
            for (char c : spec.toCharArray())
            {
                int type = (c == 'I') ? Types.INTEGER : (c == 'L') ? Types.BIGINT : (c == 'B') ? Types.BOOLEAN : Types.VARCHAR;
                tms.add((type == Types.VARCHAR) ? TypeMetadata.createTypeMetadata(type) : TypeMetadata.createTypeMetadata(type, true));
            }
        }
        catch (ErrorException e)
        {
            throw new IllegalStateException(e);
        }
        return SlickUtils.createSCColumns(tms);
    }

    /** One slick block of the given rows (an empty block when there are none). */
    void slick(ResizableByteBuffer b, List<SCColumn> cols, List<List<DataWrapper>> rows) throws ErrorException
    {
        IEnslicker e = TOOLS.getSlickFactory().createEnslicker(cols);
        for (List<DataWrapper> row : rows)
        {
            e.enslickRow(row);
        }
        serializeEnslick(b, e);
    }

    /** The column a DSI column travels as: its own type when the protocol carries it, else VARCHAR. */
    static SCColumn wireColumn(TypeMetadata tm) throws ErrorException
    {
        int type = tm.getType();
        TypeMetadata w = Razor.RAZOR_SUPPORTED_TYPES.contains(type)
            ? new TypeMetadata((short) type, tm.getTypeName(), tm.getPrecision(), tm.getScale(), tm.getIntervalPrecision(),
                isInteger(type) ? tm.isSigned() : true)
            : new TypeMetadata((short) Types.VARCHAR, tm.getTypeName(), tm.getPrecision(), (short) 0, 0, true);
        return SlickUtils.createSCColumns(Arrays.asList(w)).get(0);
    }

    private static boolean isInteger(int type)
    {
        return type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER || type == Types.BIGINT;
    }

    /** A cell as the wire column takes it: unchanged, or its string form when the type was narrowed to VARCHAR. */
    static DataWrapper value(DataWrapper dw, SCColumn wire)
    {
        if (dw.isNull())
        {
            return null;
        }
        if (wire.getTypeMetadata().getType() == Types.VARCHAR && dw.getType() != Types.VARCHAR)
        {
            DataWrapper s = new DataWrapper();
            s.setVarChar(dw.getObject().toString());
            return s;
        }
        return dw;
    }

    static DataWrapper str(String s)
    {
        DataWrapper dw = new DataWrapper();
        dw.setVarChar(s);
        return dw;
    }

    static DataWrapper integer(long v)
    {
        DataWrapper dw = new DataWrapper();
        dw.setInteger(v);
        return dw;
    }

    static DataWrapper bool(boolean v)
    {
        DataWrapper dw = new DataWrapper();
        dw.setBoolean(v);
        return dw;
    }

    static DataWrapper bigint(long v)
    {
        DataWrapper dw = new DataWrapper();
        dw.setBigInt(v);
        return dw;
    }

    /** COLS: one row per column; 'wire' gives the type each column travels as. */
    void cols(ResizableByteBuffer b, List<? extends IColumn> cols, List<SCColumn> wire) throws ErrorException
    {
        List<List<DataWrapper>> rows = new ArrayList<List<DataWrapper>>();
        for (int i = 0; i < cols.size(); i++)
        {
            IColumn c = cols.get(i);
            TypeMetadata tm = wire.get(i).getTypeMetadata();
            DataWrapper[] r = new DataWrapper[32];
            r[0] = integer(c.getColumnLength());
            r[1] = integer(c.getSearchable().getIntValue());
            r[2] = str(orEmpty(c.getLabel()));
            r[3] = str(orEmpty(c.getName()));
            r[4] = str(orEmpty(c.getTableName()));
            r[5] = str(orEmpty(c.getSchemaName()));
            r[6] = str(orEmpty(c.getCatalogName()));
            r[7] = integer(c.getUpdatable().getIntValue());
            r[8] = bool(c.isAutoUnique());
            r[9] = bool(c.isCaseSensitive());
            r[11] = integer(c.getNullable().getIntValue());
            r[17] = bigint(tm.getIntervalPrecision());
            r[20] = str(orEmpty(tm.getTypeName()));
            r[22] = integer(tm.getPrecision());
            r[23] = integer(tm.getScale());
            r[24] = integer(tm.getType());
            r[27] = bool(!tm.isSigned());
            r[29] = integer(0);
            rows.add(Arrays.asList(r));
        }
        slick(b, COLS, rows);
    }

    private static String orEmpty(String s)
    {
        return (null == s) ? "" : s;
    }

    /** One INFO record: severity 'E' or 'W'. */
    static List<DataWrapper> diag(boolean error, String state, String message, int nativeCode, long row, int col)
    {
        return Arrays.asList(bigint(row), integer(col), integer(error ? 69 : 87), integer(nativeCode),
            str(null == state ? "HY000" : state), str(orEmpty(message)));
    }

    /** LOGIN reply: string keys, byte array values; the count is twice the entries. */
    void strByteArrMap(ResizableByteBuffer b, Map<String, byte[]> map)
    {
        b.putVarUInt64(map.size() * 2L);
        for (Map.Entry<String, byte[]> e : map.entrySet())
        {
            serializeString(b, e.getKey());
            serializeByteArray(b, e.getValue());
        }
    }

    /** GET key list: key, custom flag (revision 2 and later), known flag (revision 3). */
    List<RazorVariantKey> keyList(ResizableByteBuffer b, int revision)
    {
        long n = b.getVarUInt64();
        List<RazorVariantKey> keys = new ArrayList<RazorVariantKey>();
        for (long i = 0; i < n; i++)
        {
            int key = b.getVarSInt32();
            boolean custom = (revision >= 2) && b.getVarBoolean();
            boolean known = (revision < 3) || b.getVarBoolean();
            keys.add(new RazorVariantKey(key, custom, known));
        }
        return keys;
    }

    /** GET/SET reply: a null value goes out as 'X', other types the serializer lacks as 'W' strings. */
    void attrMap(ResizableByteBuffer b, Map<RazorVariantKey, Variant> map, int revision) throws ErrorException
    {
        b.putVarUInt64(map.size() * 2L);
        for (Map.Entry<RazorVariantKey, Variant> e : map.entrySet())
        {
            b.putVarSInt32(e.getKey().m_key);
            if (revision >= 2)
            {
                b.putVarBoolean(e.getKey().m_isCustom);
            }
            if (revision >= 3)
            {
                b.putVarBoolean(e.getKey().m_isKnown);
            }
            Variant v = e.getValue();
            if (null == v || Variant.TYPE_NULL == v.getType())
            {
                b.putVarUInt32(Razor.ATTR_DATA_TYPE_NULL);
            }
            else if (Variant.TYPE_STRING == v.getType() || Variant.TYPE_BOOLEAN == v.getType())
            {
                b.putVarUInt32(Razor.ATTR_DATA_TYPE_WSTRING);
                serializeString(b, v.getString());
            }
            else
            {
                serializeAttribute(b, v);
            }
        }
    }
}
