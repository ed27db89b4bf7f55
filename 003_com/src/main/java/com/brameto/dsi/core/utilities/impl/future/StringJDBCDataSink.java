/*
 * Turns each JDBC setter into either a string or a character reader and hands it to one of two
 * abstract hooks, doSetString and doSetReader, which subclasses implement to store the value.
 * Integers, floats and booleans become text through standard Java formatting, while binary data
 * and streams go through NonTrivialJDBCConversions helpers. Date and time values are formatted
 * against a calendar that falls back to getLocalCalendarForConversions. Null inputs either reach
 * doSetString(null) directly or pass through setNull, which rejects some SQL types before storing
 * a null string.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Converting sink that implements Sql_String.
 */
public abstract class StringJDBCDataSink extends ConvertingJDBCDataSink
{

    /**
     * StringJDBCDataSink constructor
     * @param warningListener The warning listener to be told about conversion notices
     */
    public StringJDBCDataSink(IWarningListener warningListener)
    {
        super(warningListener);
    }

    /**
     * Overridden to dispatch to doSetString or doSetReader.
     * {@inheritDoc}
     */
    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException 
    {
        // A null argument takes the string path and is stored as a null string. Any type other
        // than String or Reader is refused, so an Integer passed here throws
        // IncorrectTypeException instead of being converted.
        if(toSet == null || toSet instanceof String)
        {
            doSetString((String)toSet);
        }
        else if(toSet instanceof Reader)
        {
            doSetReader((Reader)toSet);
        }
        else
        {
            throw new IncorrectTypeException();
        }
    }

    /**
     * doSetString
     * @param value The value to set in the column.
     * @throws ErrorException 
     */
    protected abstract void doSetString(String value) throws ErrorException;
    
    /**
     * doSetReader
     * @param reader the reader to read from.
     * @throws ErrorException 
     */
    protected abstract void doSetReader(Reader reader) throws ErrorException;
    
    
    //BEGIN JDBC IMPLEMENTATION

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setReader(Reader toSet) throws IncorrectTypeException, ConversionFailed, ErrorException 
    {
        // A null reader is passed through unchanged; no setNull type check applies on this path.
        doSetReader(toSet);
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setBinaryStream(InputStream x, int length) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        // The length is widened to long and forwarded. Together with the long overload below,
        // every binary-stream setter ends in the single-argument form.
        setBinaryStream(x, (long)length);
    }
    
    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setArray(IJDBCArray x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        if(x == null)
        {
            setNull(Types.ARRAY);
        }
        else
        {
            // The stored text is whatever this array object's toString produces.
            doSetString(x.toString());
        }
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setBinaryStream(InputStream x, long length) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        //length is not used to optimize the stream, so just forward this to single arg method
        setBinaryStream(x);
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setBinaryStream(InputStream x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        // A null stream becomes a null reader handed straight to doSetReader, bypassing setNull.
        doSetReader(x == null ? null : new NonTrivialJDBCConversions.HexStringReader(x, false));
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setBoolean(boolean x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Booleans are stored as the digits 1 and 0, not as the words true and false.
        doSetString(x ? "1" : "0");
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setBytes(byte[] x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        if(x == null)
        {
            // Types.BINARY is outside the range that setNull rejects, so a null array ends in
            // doSetString(null).
            setNull(Types.BINARY);
        }
        else
        {
            doSetString(NonTrivialJDBCConversions.bytesToHex(x));
        }
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        doSetString(Short.toString(x));
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        doSetString(Integer.toString(x));
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        doSetString(Long.toString(x));
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        // Float.toString may use exponent form, so 1.0E10f gives "1.0E10", and it prints the
        // shortest decimal that identifies the float, so 0.1f gives "0.1".
        doSetString(Float.toString(x));
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        doSetString(Double.toString(x));
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setBigDecimal(BigDecimal x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        // toPlainString avoids exponent notation, so new BigDecimal("1E+3") is stored as "1000". A
        // null BigDecimal goes straight to doSetString(null) without passing through setNull.
        doSetString(x == null ? null : x.toPlainString());
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        doSetString(x);
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setDate(Date x, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        if(x == null)
        {
            setNull(Types.DATE);
        }
        else
        {
            if(cal == null)
            {
                // Without a caller calendar the date is formatted against
                // getLocalCalendarForConversions. setTime and setTimestamp use the same fallback.
                cal = getLocalCalendarForConversions();
            }
            doSetString(NonTrivialJDBCConversions.dateToString(x, cal));
        }
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setTime(Time x, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        if(x == null)
        {
            setNull(Types.TIME);
        }
        else
        {
            if(cal == null)
            {
                cal = getLocalCalendarForConversions();
            }
            doSetString(NonTrivialJDBCConversions.timeToString(x, cal, 3));
            
        }
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setTimestamp(Timestamp x, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        if(x == null)
        {
            setNull(Types.TIMESTAMP);
        }
        else
        {
            if(cal == null)
            {
                cal = getLocalCalendarForConversions();
            }
            
            doSetString(NonTrivialJDBCConversions.timestampToString(x, cal, 9));
        }
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setCharacterStream(Reader reader) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        // This takes the same path as setReader, so a null reader reaches doSetReader directly.
        doSetReader(reader);
    }

    /**
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException 
    {
        // Worked cases: Types.CLOB (2005), Types.BLOB (2004), Types.DISTINCT (2001) and Types.REF
        // (2006) fall inside the range and are not excluded, so they throw. Types.ARRAY (2003) is
        // excluded, so setArray(null) stores a null string. Types.VARCHAR (12) lies outside the
        // range and stores null. DATALINK is rejected on its own test.
        if( (sqlType > 1999 && sqlType < 2007 &&  // is one of the JDBC object types (2000-2006)
                sqlType != Types.ARRAY && sqlType != Types.STRUCT && sqlType != Types.JAVA_OBJECT) // but not one we support on this column
             || Types.DATALINK == sqlType )
        {  
            throw new IncorrectTypeException();
        }
        else
        {
            // Every accepted type stores a null string, including DATE, TIME, TIMESTAMP and
            // BINARY, which the setters above pass for null arguments.
            doSetString(null);
        }
    }

}
