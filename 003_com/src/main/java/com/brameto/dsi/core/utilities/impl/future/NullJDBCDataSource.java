package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSource;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * {@link IJDBCDataSource} handler that is used for "null" columns or just if no
 * value for the data source is found.
 */
public class NullJDBCDataSource
    implements
        IJDBCDataSource
{

    /**
     * Because the class holds no state, this one shared instance can be reused wherever a null
     * column needs a source.
     */
    public final static NullJDBCDataSource INSTANCE = new NullJDBCDataSource();

    @Override
    public Object get ()
    {
        return null;
    }

    /**
     * The type map is ignored, since there is no value to map.
     */
    @Override
    public Object getObject (Map<String, Class<?>> type_map)
    {
        return null;
    }

    @Override
    public Object getObject ()
    {
        return null;
    }

    @Override
    public InputStream getAsciiStream ()
    {
        return null;
    }

    @Override
    public BigDecimal getBigDecimal ()
    {
        return null;
    }

    /**
     * The scale is ignored, since there is no value to scale.
     */
    @Override
    public BigDecimal getBigDecimal (int scale)
    {
        return null;
    }

    @Override
    public InputStream getBinaryStream ()
    {
        return null;
    }

    @Override
    public Blob getBlob ()
    {
        return null;
    }

    /**
     * Primitive getters cannot return null, so they return false or zero. Callers must check
     * wasNull to tell this apart from a real false or zero, as with a JDBC ResultSet.
     */
    @Override
    public boolean getBoolean ()
    {
        return false;
    }

    @Override
    public byte getByte ()
    {
        return (byte) 0;
    }

    @Override
    public byte[] getBytes ()
    {
        return null;
    }

    @Override
    public Reader getCharacterStream ()
    {
        return null;
    }

    @Override
    public Clob getClob ()
    {
        return null;
    }

    @Override
    public Date getDate ()
    {
        return null;
    }

    /**
     * The calendar is ignored, since there is no date to adjust.
     */
    @Override
    public Date getDate (Calendar utcCalendar)
    {
        return null;
    }

    @Override
    public double getDouble ()
    {
        return 0d;
    }

    @Override
    public float getFloat ()
    {
        return 0f;
    }

    @Override
    public int getInt ()
    {
        return 0;
    }

    @Override
    public IArray getArray ()
    {
        return null;
    }

    @Override
    public long getLong ()
    {
        return 0L;
    }

    @Override
    public Ref getRef ()
    {
        return null;
    }

    @Override
    public short getShort ()
    {
        return (short) 0;
    }

    @Override
    public String getString ()
    {
        return null;
    }

    @Override
    public Time getTime ()
    {
        return null;
    }

    @Override
    public Time getTime (Calendar utcCalendar)
    {
        return null;
    }

    @Override
    public Timestamp getTimestamp ()
    {
        return null;
    }

    @Override
    public Timestamp getTimestamp (Calendar utcCalendar)
    {
        return null;
    }

    @Override
    public InputStream getUnicodeStream ()
    {
        return null;
    }

    @Override
    public URL getURL ()
    {
        return null;
    }

    /**
     * Always true, which matches the null, zero or false that every other getter returns. A caller
     * checking this after any getter will treat the value as SQL NULL.
     */
    @Override
    public boolean wasNull ()
    {
        return true;
    }

    @Override
    public InputStream getAsInputStream ()
    {
        return null;
    }

    @Override
    public RowId getRowId ()
    {
        return null;
    }

    @Override
    public Reader getAsReader ()
    {
        return null;
    }

    @Override
    public NClob getNClob ()
    {
        return null;
    }

    @Override
    public SQLXML getSQLXML ()
    {
        return null;
    }

    @Override
    public String getNString ()
    {
        return null;
    }

    @Override
    public Reader getNCharacterStream ()
    {
        return null;
    }

    /**
     * Returns null whatever type is requested, so the caller gets the same answer for every target
     * class.
     */
    @Override
    public <T> T getObject (Class<T> type)
    {
        return null;
    }

}
