package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.IntervalConverter;
import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSource;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.dataengine.utilities.DSIMonthSpan;
import com.brameto.dsi.dataengine.utilities.DSITimeSpan;
import com.brameto.dsi.dataengine.utilities.SqlTypeWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An {@link IJDBCDataSource} that provides conversion logic (e.g. from String to numeric types) placed
 * in one location for reuse by several implementations of {@link IJDBCExecution}.
 */
public abstract class ConvertingJDBCDataSource implements IJDBCDataSource
{
    /**
     * CharSet instance for encoding to US-ASCII.
     */
    protected static final Charset s_asciiCharSet = Charset.forName("US-ASCII");
    /**
     * CharSet instance for encoding to UTF-16.
     */
    protected static final Charset s_utf16CharSet = Charset.forName("UTF-16");
    
    /**
     * An {@link InputStream} that converts data from an {@link Reader} to the specified encoding.  Characters that
     * cannot be encoded cause an exception to be thrown while reading.
     */
    public static class ReaderInputStream extends InputStream
    {
        /**
         * The wrapped stream.
         */
        private Reader m_wrapped;
        
        /**
         * The buffer for byte output.  This buffer is always in read mode or empty before any methods are called 
         * or return (i.e. if it has data left, it is in the readable mode, and if it is empty, it will still be in read mode
         * like a call to flip() was just called on it.
         */
        private final ByteBuffer m_byteBuf = ByteBuffer.allocate(1024);

        /**
         * The buffer for character input.  This buffer is always in read mode before any methods are called or return
         * (i.e. it has data left, it is in the readable mode, and if it is empty, it will still be in read mode
         * like a call to flip() was just called on it.
         */
        private final CharBuffer m_charBuf = CharBuffer.allocate(512);
        
        /**
         * The encoder for converting from character to byte.  
         */
        private final CharsetEncoder m_encoder;
        
        /**
         * True iff there is more data to read from m_wrapped.
         */
        private boolean m_readerHasMore = true;
        
        /**
         * True iff the encoding has completed (without errors).
         */
        private boolean m_decoderFinished = false;
                
        /**
         * Constructs a new {@link ReaderInputStream} that wraps the given {@link Reader} and performs conversions
         * using the provided character set.
         * @param toWrap the Reader to wrap.
         * @param charSet the character encoding to use.
         */
        public ReaderInputStream(Reader toWrap, Charset charSet)
        {
            if(toWrap == null)
                throw new NullPointerException();
            
            m_wrapped = toWrap;
            m_encoder = charSet.newEncoder();
            // Put buffers in the correct read/write mode for the start.
            m_byteBuf.flip();
            m_charBuf.flip();

            // The "UTF-16" encoder writes a byte order mark, which is skipped here.
            if(s_utf16CharSet.equals(charSet))
            {
                // Initialize the internal buffer so that we have some data, and then consume any BOM that we find.
                try
                {
                    // The buffer is primed here so a byte order mark can be checked before the
                    // first read. An IOException is wrapped because the constructor declares no
                    // checked exceptions.
                    getMoreConvertedData();
                }
                catch(IOException e)
                {
                    throw new RuntimeException(e);
                }
                // Fewer than two bytes cannot hold a mark, so nothing is skipped in that case.
                if(m_byteBuf.remaining() >= 2)
                {
                    // At this point we have some amount of data in the buffer, and we can check for a BOM.
                    byte highByte = (byte)0xFF;
                    byte lowByte = (byte)0xFE;
                    // Absolute gets leave the position alone, so the bytes stay readable unless
                    // they turn out to be a mark.
                    byte firstByte = m_byteBuf.get(m_byteBuf.position());
                    byte secondByte = m_byteBuf.get(m_byteBuf.position() + 1);
                    // Both byte orders are accepted, so the mark is dropped whichever order the
                    // encoder chose.
                    if((firstByte == highByte && secondByte == lowByte) ||
                       (firstByte == lowByte && secondByte == highByte))
                    {
                        // Advance the position past the BOM.
                        m_byteBuf.position(m_byteBuf.position() + 2);
                    }
                }
            }
        }
        
        /**
         * Checks to see if the stream has been closed.  If it has, throws an IOException.
         * @throws IOException on error. 
         */
        private void checkIfClosed() throws IOException
        {
            if(m_wrapped == null)
                throw new IOException("Stream is closed!");
        }
        
        /**
         * Gets more converted data from the Reader.  It is highly recommended to only call this method when
         * the m_byteBuf is empty.
         * @throws IOException on error.
         */
        private void getMoreConvertedData() throws IOException
        {
            // Encoding below rewinds the byte buffer and writes from index 0. Any bytes still
            // unread would be overwritten, so callers only come here once the buffer is drained.
            assert !m_byteBuf.hasRemaining();

            // After the final flush, calls return with the buffer still empty. That is how
            // hasMoreToReturn detects end of stream.
            if(m_decoderFinished)
                return; // We're done, there is no more data to read out of the bytebuffer. 
            
            // Read as much data from the reader as we can/have left.
            if(m_readerHasMore && m_charBuf.remaining() < m_charBuf.capacity())
            {
                // Chars left over from an earlier call (such as half of a surrogate pair) are
                // moved to the front and kept, and new chars are read in after them.
                m_charBuf.compact();
                
                // A read of -1 is the only end signal. A short read just leaves fewer chars to
                // encode.
                if(-1 == m_wrapped.read(m_charBuf))
                    m_readerHasMore = false;
                
                // Flipping puts the char buffer back in read mode for the encoder, as the field
                // comment requires.
                m_charBuf.flip();
            }
            
            // Start encoding in earnest.
            
            // Reset the ByteBuffer to have the position and limit that the encoder expects.
            m_byteBuf.limit(m_byteBuf.capacity());
            m_byteBuf.rewind();
            
            // endOfInput is true only once the reader has returned -1. An overflow result is not
            // an error: unencoded chars remain in m_charBuf for the next call.
            CoderResult result = m_encoder.encode(m_charBuf, m_byteBuf, !m_readerHasMore);
            
            if(result.isError())
            {
                // Malformed or unmappable characters throw here (e.g. a non-ASCII char when
                // encoding to US-ASCII), so the failure surfaces during a read.
                result.throwException();
            }
            
            // Switch the buffer back to read mode.
            m_byteBuf.flip();
            
            // Make sure we don't have any extra data hanging out in there, if we are done reading from the
            // charBuffer, and there is nothing more to read.
            if(!m_charBuf.hasRemaining() && !m_readerHasMore)
            {
                m_encoder.flush(m_byteBuf);
                // Once set, later calls encode nothing more.
                m_decoderFinished = true;
            }
        }
        
        /**
         * Converts the toConvert argument to a number in the range 0-255.
         * @param toConvert the byte to convert.
         * @return an equivalent number between 0 and 255 for the toConvert argument.
         */
        private int byteToInt(byte toConvert)
        {
            // Bytes are mapped to 0..255 so that -1 stays a distinct end marker. For example, byte
            // -1 becomes 255 and byte -128 becomes 128.
            return toConvert >= 0 ? (int) toConvert : toConvert + 256;
        }
        
        /**
         * Checks to see if there is more data that we can return to the calling method.  If there
         * isn't and we have more data to read from the Reader, we will call {@link #getMoreConvertedData()}.
         * @return true iff at least one byte is available.
         * @throws IOException on error reading or encoding data.
         */
        private boolean hasMoreToReturn() throws IOException
        {
            // Refilling only when empty keeps the precondition of getMoreConvertedData.
            if(!m_byteBuf.hasRemaining())
            {
                // No more data in the buffer, so get more and see if there still isn't any left
                // (i.e. we have reached the end of the stream) or error.
                getMoreConvertedData();
                // Still empty after a refill means the end of the stream has been reached.
                if(!m_byteBuf.hasRemaining())
                {
                    return false;
                }
            }
            
            return true;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int read() throws IOException
        {
            // A closed stream throws even if bytes are still buffered.
            checkIfClosed();
            
            if(!hasMoreToReturn())
                return -1;

            return byteToInt(m_byteBuf.get());
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            assert b != null;
            assert off >= 0;
            assert len >= 0;
            assert off + len <= b.length;
            
            checkIfClosed();
            
            // This follows the InputStream contract: a zero-length read returns 0, even at end of
            // stream.
            if(len == 0) // Return 0 immediately if the length is zero.
                return 0;
            
            if(!hasMoreToReturn())
                return -1;
            
            // There is at least one byte to read.
            int toGet = Math.min(m_byteBuf.remaining(), len);
            m_byteBuf.get(b, off, toGet);
            
            return toGet;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void close() throws IOException
        {
            // Closing twice is harmless. m_wrapped becomes null, which makes checkIfClosed reject
            // later reads.
            if(m_wrapped != null)
            {
                m_wrapped.close();
                m_wrapped = null;
            }
        }
    }
    
    /**
     * Interface for the value getter.
     */
    public interface Getter
    {
        /**
         * Gets the data described by this {@link Getter} from the provided {@link ConvertingJDBCDataSource}.
         * @param source the source to get the data from.
         * @return the value from the source, as the correct object type.
         * @throws ErrorException on error retrieving data.
         * @throws IncorrectTypeException if the original type of the data is not supported by this method calls 
         *                                implementation.
         * @throws ConversionFailed if the data couldn't be converted to the requested type.
         * @throws UnsupportedException if this method call is not supported to retrieve this data by this {@link IJDBCDataSource}
         * @throws SQLException on error retrieving data.
         */
        Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed, UnsupportedException,
            SQLException;
    }
    
    /**
     * Wraps the given {@link ISqlDataSource} in an {@link IJDBCDataSource} appropriate to the given SqlType.
     * If the given source already implements {@link IJDBCDataSource}, it is returned as is.
     * @param source the {@link ISqlDataSource} to wrap.
     * @param meta the {@link TypeMetadata} for the given source.
     * @param warningListener the listener to use to report conversion statuses.
     * @return a JDBC data source object supporting the given column type.
     * @throws UnsupportedException if the given column type is unsupported.
     */
    public static IJDBCDataSource wrapSqlDataSourceIfNecessary(ISqlDataSource source, TypeMetadata meta, IWarningListener warningListener)
        throws UnsupportedException
    {
        if(source == null)
            throw new NullPointerException();
            
        // A source that is already a JDBC source is returned without consulting meta.
        if(source instanceof IJDBCDataSource)
            return (IJDBCDataSource) source;
        
        // The adapter is chosen by the type code in meta. For several codes, the signedness in
        // meta also picks between two adapters.
        switch(meta.getType())
        {
            case -5:
                // Adapters need a separate class for signed/unsigned.
                if(meta.isSigned())
                    return new SignedBigIntJDBCDataSourceAdapter(source, warningListener);
                else
                    return new UnsignedBigIntJDBCDataSourceAdapter(source, warningListener);
            
            case -4:
            case -3:
            case -2: 
                return new BinaryJDBCDataSourceAdapter(source, warningListener);
            
            case -7:
            case 16:
                return new BitBooleanJDBCDataSourceAdapter(source, warningListener);
                
            case -6:
                // Adapters need a separate class for signed/unsigned.
                if(meta.isSigned())
                    return new SignedTinyIntJDBCDataSourceAdapter(source, warningListener);
                else
                    return new UnsignedTinyIntJDBCDataSourceAdapter(source, warningListener);
                
            case 4:
                // Adapters need a separate class for signed/unsigned.
                if(meta.isSigned())
                    return new SignedIntJDBCDataSourceAdapter(source, warningListener);
                else
                    return new UnsignedIntJDBCDataSourceAdapter(source, warningListener);
                
            case 5:
                // Adapters need a separate class for signed/unsigned.
                if(meta.isSigned())
                    return new SignedSmallIntJDBCDataSourceAdapter(source, warningListener);
                else
                    return new UnsignedSmallIntJDBCDataSourceAdapter(source, warningListener);
                
            case 2:
            case 3:
                return new DecimalJDBCDataSourceAdapter(source, warningListener);
            
            case 7:
                return new FloatJDBCDataSourceAdapter(source, warningListener);
                
            case 6:
            case 8:
                return new DoubleJDBCDataSourceAdapter(source, warningListener);
            
            case -10:
            case -9:
            case -8:
            case -1:
            case 1:
            case 12:
                return new StringJDBCDataSourceAdapter(source, warningListener);
                
            case 103:
            case 104:
            case 105:
            case 106:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
                return new TimeSpanJDBCDataSourceAdapter(source, meta, warningListener);
                
            case 101:
            case 102:
            case 107:
                return new MonthSpanJDBCDataSourceAdapter(source, meta, warningListener);
                
            case -11:
                return new GuidJDBCDataSourceAdapter(source, warningListener);
                
            case 91:
                return new DateJDBCDataSourceAdapter(source, warningListener);
            
            case 92:
                return new TimeJDBCDataSourceAdapter(source, meta, warningListener);
                
            case 93:
                return new TimestampJDBCDataSourceAdapter(source, meta, warningListener);
                
            case 2003:
                return new ArrayJDBCDataSourceAdapter(source, warningListener);
                
            // Codes not listed here cannot be wrapped and are reported as unsupported.
            default:
                throw new UnsupportedException();
        }
    }
    
    /**
     * Initially false. Set to true when null results are fetched. Set to false when non-null results are fetched.
     */
    private boolean m_wasNull = false;
    
    /**
     * Warning listener to use if a warning is caused by retrieving data.
     */
    private final IWarningListener m_warningListener;
    
    /**
     * A gregorian calendar that may be used for temporary date conversions.
     */
    private GregorianCalendar m_tempCalendar = null;
    
    /**
     * The listener to handle conversions.
     */
    private final NonTrivialJDBCConversions.SimpleListener m_listener = new NonTrivialJDBCConversions.SimpleListener();
    
    /**
     * A map from {@link Class} instances to the getter methods and associated type that will be used to get the correct
     * type from the object.  This map defines the types that will be supported by {@link #getObject(Class)}.
     */
    private static final Map<Class<?>, Getter> s_objectGetterMap;
    
    // Initialize the static getter map.
    static
    {
        // Class objects are looked up by identity, so only the exact class passed to
        // getObject(Class) matches. Subclasses and interfaces get no entry of their own.
        s_objectGetterMap = new IdentityHashMap<Class<?>, Getter>();
        
        // Java basic types.
        s_objectGetterMap.put(Boolean.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                boolean result = source.getBoolean();
                // A primitive getter cannot return null. wasNull is read afterwards so that a null
                // value becomes null rather than false or 0.
                return source.wasNull() ? null : Boolean.valueOf(result);
            }
        });
        // Primitive types share the getter of their boxed type.
        s_objectGetterMap.put(boolean.class, s_objectGetterMap.get(Boolean.class));
        s_objectGetterMap.put(Byte.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                byte result = source.getByte();
                return source.wasNull() ? null : Byte.valueOf(result);
            }
        });
        s_objectGetterMap.put(byte.class, s_objectGetterMap.get(Byte.class));
        s_objectGetterMap.put(Short.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                short result = source.getShort();
                return source.wasNull() ? null : Short.valueOf(result);
            }
        });
        s_objectGetterMap.put(short.class, s_objectGetterMap.get(Short.class));
        s_objectGetterMap.put(Integer.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                int result = source.getInt();
                return source.wasNull() ? null : Integer.valueOf(result);
            }
        });
        s_objectGetterMap.put(int.class, s_objectGetterMap.get(Integer.class));
        s_objectGetterMap.put(Long.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                long result = source.getLong();
                return source.wasNull() ? null : Long.valueOf(result);
            }
        });
        s_objectGetterMap.put(long.class, s_objectGetterMap.get(Long.class));
        s_objectGetterMap.put(Float.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                float result = source.getFloat();
                return source.wasNull() ? null : Float.valueOf(result);
            }
        });
        s_objectGetterMap.put(float.class, s_objectGetterMap.get(Float.class));
        s_objectGetterMap.put(Double.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                double result = source.getDouble();
                return source.wasNull() ? null : Double.valueOf(result);
            }
        });
        s_objectGetterMap.put(double.class, s_objectGetterMap.get(Double.class));
        s_objectGetterMap.put(BigInteger.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                BigDecimal value = source.getBigDecimal();
                // toBigInteger drops the fraction without a truncation callback. For example, 12.9
                // becomes 12 and -12.9 becomes -12.
                return value == null ? null : value.toBigInteger();
            }
        });
        s_objectGetterMap.put(BigDecimal.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                return source.getBigDecimal();
            }
        });
        
        s_objectGetterMap.put(byte[].class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                return source.getBytes();
            }
        });
        s_objectGetterMap.put(String.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                return source.getString();
            }
        });
        
        // Time types.
        s_objectGetterMap.put(Date.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                return source.getDate();
            }
        });
        s_objectGetterMap.put(Time.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                return source.getTime();
            }
        });
        s_objectGetterMap.put(Timestamp.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                return source.getTimestamp();
            }
        });
        
        // Object and other problem types.
        s_objectGetterMap.put(Object.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                return source.getObject();
            }
        });
        
        s_objectGetterMap.put(Array.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getArray();
            }
        });
        s_objectGetterMap.put(Blob.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getBlob();
            }
        });
        s_objectGetterMap.put(Clob.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getClob();
            }
        });
        s_objectGetterMap.put(Array.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getArray();
            }
        });
        s_objectGetterMap.put(Ref.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getRef();
            }
        });
        s_objectGetterMap.put(URL.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getURL();
            }
        });
        s_objectGetterMap.put(NClob.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getNClob();
            }
        });
        s_objectGetterMap.put(RowId.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getRowId();
            }
        });
        s_objectGetterMap.put(SQLXML.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                UnsupportedException, SQLException
            {
                return source.getSQLXML();
            }
        });
        
        // These getters need to be able to get the appropriate time types in a system independent manner.
        // So we have to go via reflection for these classes.
        Class<?> zoneIdClass;
        Class<?> instantClass;
        Class<?> localDateClass;
        Class<?> localTimeClass;
        Class<?> localDateTimeClass;
        Class<?> offsetDateTimeClass;
        Class<?> zonedDateTimeClass;
        try
        {
            // java.time is reached by reflection. If any of these classes is missing,
            // ClassNotFoundException skips every getter in this block, while the getters after the
            // block are still registered.
            zoneIdClass = Class.forName("java.time.ZoneId");
            instantClass = Class.forName("java.time.Instant");
            localDateClass = Class.forName("java.time.LocalDate");
            localTimeClass = Class.forName("java.time.LocalTime");
            localDateTimeClass = Class.forName("java.time.LocalDateTime");
            offsetDateTimeClass = Class.forName("java.time.OffsetDateTime");
            zonedDateTimeClass = Class.forName("java.time.ZonedDateTime");
            
            s_objectGetterMap.put(instantClass, new Getter() 
            {
                // The method is looked up when this getter is built inside the static initializer.
                // A NoSuchMethodException is caught below and rethrown as a RuntimeException,
                // which fails class initialization.
                final Method m_toInstant = Timestamp.class.getDeclaredMethod("toInstant");
                @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                    UnsupportedException, SQLException
                {
                    Timestamp ts = source.getTimestamp();
                    try
                    {
                        return ts == null? null : m_toInstant.invoke(ts);
                    }
                    catch(Exception e)
                    {
                        // Any of the exceptions are unexpected because of how this method is called.
                        throw new RuntimeException(e);
                    }
                }
            });
            s_objectGetterMap.put(localDateClass, new Getter() 
            {
                final Method m_toLocalDate = Date.class.getDeclaredMethod("toLocalDate");
                @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                    UnsupportedException, SQLException
                {
                    Date d = source.getDate();
                    try
                    {
                        return d == null? null : m_toLocalDate.invoke(d);
                    }
                    catch(Exception e)
                    {
                        // Any of the exceptions are unexpected because of how this method is called.
                        throw new RuntimeException(e);
                    }
                }
            });
            s_objectGetterMap.put(localTimeClass, new Getter() 
            {
                private final Method m_toLocalTime = Time.class.getDeclaredMethod("toLocalTime");
                @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                    UnsupportedException, SQLException
                {
                    Time t = source.getTime();
                    try
                    {
                        return t == null? null : m_toLocalTime.invoke(t);
                    }
                    catch(Exception e)
                    {
                        // Any of the exceptions are unexpected because of how this method is called.
                        throw new RuntimeException(e);
                    }
                }
            });
            s_objectGetterMap.put(localDateTimeClass, new Getter() 
            {
                final Method m_toLocalDateTime = Timestamp.class.getDeclaredMethod("toLocalDateTime");
                @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                    UnsupportedException, SQLException
                {
                    Timestamp ts = source.getTimestamp();
                    try
                    {
                        return ts == null? null : m_toLocalDateTime.invoke(ts);
                    }
                    catch(Exception e)
                    {
                        // Any of the exceptions are unexpected because of how this method is called.
                        throw new RuntimeException(e);
                    }
                }
            });
            
            // The offset and zoned getters reuse the Instant getter, so they share its null
            // handling and its local-calendar timestamp.
            final Getter instantGetter = s_objectGetterMap.get(instantClass); 
            // Offset and zoned results are always expressed in UTC, not in the default time zone.
            final Object utcZoneId = zoneIdClass.getDeclaredMethod("of", String.class).invoke(null, "UTC");
            s_objectGetterMap.put(offsetDateTimeClass, new Getter() 
            {
                private final Method m_ofInstant = offsetDateTimeClass.getDeclaredMethod("ofInstant", instantClass, zoneIdClass);
                @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                    UnsupportedException, SQLException
                {
                    Object instant = instantGetter.get(source);
                    try
                    {
                        // ofInstant is static, so null is passed as the receiver.
                        return instant == null? null : m_ofInstant.invoke(null, instant, utcZoneId);
                    }
                    catch(Exception e)
                    {
                        // Any of the exceptions are unexpected because of how this method is called.
                        throw new RuntimeException(e);
                    }
                }
            });
            s_objectGetterMap.put(zonedDateTimeClass, new Getter() 
            {
                private final Method m_atZone = instantClass.getDeclaredMethod("atZone", zoneIdClass);
                @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                    UnsupportedException, SQLException
                {
                    Object instant = instantGetter.get(source);
                    try
                    {
                        return instant == null? null : m_atZone.invoke(instant, utcZoneId);
                    }
                    catch(Exception e)
                    {
                        // Any of the exceptions are unexpected because of how this method is called.
                        throw new RuntimeException(e);
                    }
                }
            });
            
        }
        catch(InvocationTargetException e)
        {
            // Unpack the original reflection exception so that any information will be kept when throwing an RTE.
            if(e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            
            // A checked cause is wrapped, because a static initializer cannot throw checked
            // exceptions.
            throw new RuntimeException(e.getCause());
        }
        catch(ClassNotFoundException e)
        {
            // java.time is not available on the current platform, so these object getters are skipped.
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }

        // Other types.
        s_objectGetterMap.put(UUID.class, new Getter() 
        {
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                // To minimize error code leakage, we getObject instead of getGUID.
                Object temp = source.getObject();
                
                return temp == null? null : NonTrivialJDBCConversions.objectToGUID(temp);
            }
        });
        s_objectGetterMap.put(DSIMonthSpan.class, new Getter() 
        {
            // This converter belongs to the static map entry, so every source that asks for this
            // type uses the same instance.
            private final IntervalConverter m_intervalConverter = new IntervalConverter(false);
            
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                // To minimize error code leakage, we getObject instead of getMonthSpan.
                Object temp = source.getObject();
                
                // The listener is cleared before each call, so its status reflects only this
                // conversion.
                return temp == null? null : NonTrivialJDBCConversions.objectToMonthSpan(temp, 107, 
                    m_intervalConverter, source.getWarningListener(), source.getAndClearListener());
            }
        });
        s_objectGetterMap.put(DSITimeSpan.class, new Getter() 
        {
            private final IntervalConverter m_intervalConverter = new IntervalConverter(false);
            
            @Override public Object get(ConvertingJDBCDataSource source) throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException
            {
                // To minimize error code leakage, we getObject instead of getTimeSpan.
                Object temp = source.getObject();
                
                return temp == null? null : NonTrivialJDBCConversions.objectToTimeSpan(temp, 110, 
                    m_intervalConverter, source.getWarningListener(), source.getAndClearListener());
            }
        });
    }
    
    /**
     * Constructs a {@link ConvertingJDBCDataSource} with the given warning listener.
     * @param warningListener the {@link IWarningListener} to use to report a warning.
     */
    public ConvertingJDBCDataSource(IWarningListener warningListener)
    {
        // The listener is required, because warnings from conversions are reported through it.
        if(warningListener == null)
            throw new NullPointerException();
        
        m_warningListener = warningListener;
    }
    
    /**
     * Returns the warning listener for this instance.
     * @return the warning listener to use to report a warning.
     */
    protected final IWarningListener getWarningListener()
    {
        return m_warningListener;
    }
    
    /**
     * Gets a local instance of a {@link GregorianCalendar}, that should be applied to the default time zone, which is intended
     * for use by derived implementations for any calendar conversions if necessary.
     * @return a {@link GregorianCalendar} instance that may be used to convert data.
     */
    protected final GregorianCalendar getLocalCalendarForConversions()
    {
        // Created lazily and then reused. Changes a caller makes to it, such as its time zone,
        // carry over to later conversions on this instance.
        if(m_tempCalendar == null)
            m_tempCalendar = new GregorianCalendar();
        
        return m_tempCalendar;
    }
    
    /**
     * Returns the {@link NonTrivialJDBCConversions.SimpleListener} associated with this class, which is governed by the
     * status code and cleared/used for all complex conversions in this class.
     * @return the listener used for conversions.
     */
    protected final NonTrivialJDBCConversions.SimpleListener getListener()
    {
        return m_listener;
    }
    
    /**
     * Clears the status of the {@link NonTrivialJDBCConversions.SimpleListener} associated with this class and returns it.
     * @return the listener used for conversions, with a cleared status.
     */
    protected final NonTrivialJDBCConversions.SimpleListener getAndClearListener()
    {
        // Clearing before returning keeps a stale status from an earlier conversion from being
        // read as the result of the next one.
        m_listener.clearStatus();
        return m_listener;
    }
    
    /**
     * A call back function for when conversions to an object overflow.  For example, the {@link #getInt()} method should
     * call this if the value does not fit in an int.
     * @param overFlowedValue the value that overflowed.
     * @param getterMethod the getter method that triggered the overflow (for logging).
     * @throws ConversionFailed if an implementation treats the overflow as an error.
     */
    protected void onOverflow(Object overFlowedValue, String getterMethod) throws ConversionFailed
    { 
        // Does nothing by default.
    }
    
    /**
     * A call back function for when conversions to an object truncate part of the value. For example, the {@link 
     * #getInt()} method should call this if the value parses as an integer, but any parts of the value after the decimal
     * point were truncated.
     * @param truncatedValue the value that had fractional truncation.
     * @param scale the scale to which the value was converted.
     * @param getterMethod the getter method that triggered the truncation (for logging).
     */
    protected void onFractionalTruncation(Object truncatedValue, int scale, String getterMethod)
    {
        // Does nothing by default.
    }
    
    /**
     * Sets wasNull to the passed in value.
     * @param wasNull the wasNull status.
     */
    protected final void setWasNull(boolean wasNull)
    {
        m_wasNull = wasNull;
    }
    
    /**
     * Set wasNull to the correct value (depending on the toReturn value), and then returns the value
     * provided.
     * @param <T> the type that returnObject will be called with and will return.
     * @param toReturn the object to return.
     * @return the object provided.
     */
    protected final <T> T returnObject(T toReturn)
    {
        // Every value returned through this keeps wasNull consistent with whether the result is
        // null.
        setWasNull(toReturn == null);
        return toReturn;
    }
    
    /**
     * Gets the SqlType from the registration, whether it is given as an Integer or as a wrapped SQL type.  Returns null
     * if the registration is not a valid SQL type from the expected vendor.
     * @param in_registration the registration to get the SQL type from.
     * @return the SQL type, or null if it isn't valid.
     */
    protected Integer getSqlTypeFromRegistration(
        IJDBCExecution.OutputParameterRegistration in_registration)
    {
        // If the sqlType is an integer, return the result immediately.
        if(in_registration.getSqlType() instanceof Integer)
            return (Integer) in_registration.getSqlType();
        
        // Get the vendor such that we can check it, and then return the vendor type number if it matches.  Otherwise,
        // there is no direct way to see if we are retrieving the correct type.
        SqlTypeWrapper typeWrapper = new SqlTypeWrapper(in_registration.getSqlType());
        // A wrapped type from any other vendor yields null, which marks the registration as
        // unsupported.
        if(typeWrapper.getVendor().equals("com.brameto.jdbc.jdbc42.utilities"))
            return typeWrapper.getVendorTypeNumber();
        else
            return null;
    }
    
    /**
     * Checks to see if the given sql type's type is a char type.
     * @param sqlType the SQL type that was originally registered on the column, which we cache and return when getSQLType is 
     * called.
     * @return true iff the given SQL type is a char type.
     */
    protected final boolean isCharType(int sqlType)
    {
        switch(sqlType)
        {
            case -10:
            case -9:
            case -8:
            case -1:
            case 1:
            case 12:
                return true;
                
            default:
                return false;
        }
    }
    
    /**
     * Checks to see if the given sql type's type is a binary type.
     * @param sqlType the SQL type that was originally registered on the column, which we cache and return when getSQLType is 
     * called.
     * @return true iff the given SQL type is a binary type.
     */
    protected final boolean isBinaryType(int sqlType)
    {
        switch(sqlType)
        {
            case -4:
            case -3:
            case -2:
                return true;
                
            default:
                return false;
        }
    }
    
    /**
     * Checks to see if the given sql type's type is a numeric type.
     * @param sqlType the SQL type that was originally registered on the column, which we cache and return when getSQLType is 
     * called.
     * @return true iff the given SQL type is a numeric type.
     */
    protected final boolean isNumericType(int sqlType)
    {
        switch(sqlType)
        {
            case -6:
            case -5:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return true;
                
            default:
                return false;
        }
    }

    /**
     * Returns if the type specified in the registration is supported.  This method checks to see if the registered type
     * is one of the directly supported types, and if not, checks to see if it is a char, binary, or numeric type.
     * @param in_registration the registration to check.
     * @return true iff the passed in registration uses a supported SQL Type.
     */
    protected boolean registeredTypeIsSupported(
        IJDBCExecution.OutputParameterRegistration in_registration)
    {
        // Null covers both non-Integer registrations from another vendor and anything the wrapper
        // rejects.
        Integer sqlType = getSqlTypeFromRegistration(in_registration);
        
        // If sqlType is null, then the registration is something not supported.
        if(sqlType == null)
            return false;

        // These codes are accepted directly. Every other code must be a char, binary or numeric
        // code to be supported.
        switch(sqlType)
        {
            case -11:
            case -7:
            case 16:
            case 91:
            case 92:
            case 93:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 1111:
            case 2000:
            case 2003: 
                return true;
                
            default:
                return isCharType(sqlType) || 
                       isBinaryType(sqlType) || 
                       isNumericType(sqlType);
        }
    }
    
    /**
     * Checks whether the given registration is supported, and whether conversion to the registered type is supported.
     * @param in_registration the registration to check.
     * @return the result of the registration check.
     */
    public IJDBCExecution.RegistrationResult supportsRegistration(
        IJDBCExecution.OutputParameterRegistration in_registration)
    {
        
        // The type is checked before convertibility, so an unsupported type always reports
        // REGISTERED_TYPE_NOT_SUPPORTED, even when the conversion would also fail.
        if(!registeredTypeIsSupported(in_registration))
        {
            return IJDBCExecution.RegistrationResult.REGISTERED_TYPE_NOT_SUPPORTED;
        }
        
        if(!supportsConversionToRegisteredType(in_registration))
        {
            return IJDBCExecution.RegistrationResult.CONVERSION_TO_REGISTERED_TYPE_NOT_SUPPORTED;
        }
        
        return IJDBCExecution.RegistrationResult.REGISTRATION_SUCEEDED;
    }

    /**
     * Returns if this {@link ConvertingJDBCDataSource} supports converting to the registered type specified
     * in the given registration.
     * 
     * @param in_registration the registration to check.
     * @return true iff the passed in registration uses a SQL Type and conversion to that type is supported.
     */
    protected abstract boolean supportsConversionToRegisteredType(
        IJDBCExecution.OutputParameterRegistration in_registration);

    // JDBC conversion interface.
        
    /**
     * {@inheritDoc}
     */
    @Override 
    public Reader getAsReader() throws IncorrectTypeException, ConversionFailed, ErrorException
    {
        // Subclasses that can provide character data override this.
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override 
    public InputStream getAsInputStream() throws IncorrectTypeException, ConversionFailed, ErrorException
    {
        // Subclasses that can provide binary data override this.
        throw new IncorrectTypeException();
    }
    
    // JDBC getter interface.
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean wasNull() throws ErrorException, SQLException
    {
        return m_wasNull;
    }
     
    /**
     * {@inheritDoc}
     */
    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * @deprecated scale Used to specify the number of digits after the decimal point. Use getBigDecimal() instead.
     */
    @Override
    public BigDecimal getBigDecimal(int scale) throws ErrorException, IncorrectTypeException, ConversionFailed,
        SQLException
    {
        // Null is passed through unchanged, without a truncation callback.
        BigDecimal value = getBigDecimal();
        if(value == null)
            return null;
        
        // Truncate the number as per the parameter spec, and then check to see if truncation occurred.
        BigDecimal rounded = value.setScale(scale, RoundingMode.DOWN);
        
        // RoundingMode.DOWN cuts toward zero: 2.789 at scale 2 becomes 2.78, and -2.789 becomes
        // -2.78. BigDecimal.equals also compares scale, so 2.5 at scale 2 becomes 2.50, which is
        // unequal and also reports truncation.
        if(!rounded.equals(value))
            onFractionalTruncation(value, scale, "getBigDecimal");
            
        return rounded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getBytes() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDate() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Construct a date with the current time zone.
        return getDate(getLocalCalendarForConversions());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Time getTime() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Construct a time for the current time zone.
        return getTime(getLocalCalendarForConversions());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getTimestamp() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Construct a timestamp with the current time zone.
        return getTimestamp(getLocalCalendarForConversions());
    }
    
    /**
     * @deprecated Use getCharacterStream() when a stream is preferred
     */
    @Override
    public InputStream getAsciiStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        // A null reader gives a null stream rather than an empty one.
        Reader reader = getAsReader();
        if(reader == null)
            return null;
        
        // Characters outside US-ASCII make reads of this stream throw rather than be replaced.
        return new ReaderInputStream(reader, s_asciiCharSet);
    }
    
    /**
     * @deprecated Use getCharacterStream() when a stream is preferred
     */
    @Override
    public InputStream getUnicodeStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        Reader reader = getAsReader();
        if(reader == null)
            return null;
        
        // The constructor strips the byte order mark that the UTF-16 encoder writes.
        return new ReaderInputStream(reader, s_utf16CharSet);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getBinaryStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        return getAsInputStream();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getObject() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // get() is the source's own value, with no conversion applied.
        return get();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Reader getCharacterStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        return getAsReader();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }

    // Wrappers for unsupported methods.
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getObject(Map<String, Class<?>> map) throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Ref getRef() throws ErrorException, IncorrectTypeException,
        ConversionFailed, SQLException, UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Blob getBlob() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Clob getClob() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IArray getArray() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDate(Calendar cal) throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Time getTime(Calendar cal) throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException
    {
        throw new IncorrectTypeException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getTimestamp(Calendar cal) throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException
    {
        
        throw new IncorrectTypeException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getURL() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RowId getRowId() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NClob getNClob() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SQLXML getSQLXML() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNString() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Reader getNCharacterStream() throws ErrorException,
        IncorrectTypeException, ConversionFailed, SQLException,
        UnsupportedException
    {
        throw new UnsupportedException();
    }
    
    /**
     * Gets a BigInteger from this data source.
     * @return the BigInteger.
     * @throws IncorrectTypeException if the given type cannot be retrieved as a BigInt.
     * @throws ConversionFailed if the conversion cannot occur.
     * @throws ErrorException if an issue occurs retrieving the data.
     * @throws SQLException on error.
     */
    protected BigInteger getBigInt() throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException
    {
        // To minimize error code leakage, we getObject instead of getBigInt.
        Object temp = getObject();
        // Subclasses must set wasNull from getObject, for example through returnObject, for this
        // check to hold.
        assert (temp == null) == wasNull();
        if(wasNull())
            return null;
        
        // The conversion returns either a Long or a BigInteger. Both are normalized to BigInteger
        // below.
        Number num = NonTrivialJDBCConversions.objectToBigInt(temp, getAndClearListener());
        
        BigInteger result;
        if(num instanceof Long)
            result = BigInteger.valueOf((Long) num);
        else
            result = (BigInteger) num;
        
        // The status is read from the same listener that was just cleared and passed in, so it
        // reflects only this conversion.
        switch(m_listener.getStatus())
        {
            case FRACTIONAL_TRUNCATION:
                onFractionalTruncation(temp, 0, "getObject");
                break;
                
            case OVERFLOW:
                onOverflow(temp, "getObject");
                break;
                
            default: 
                break;
        }
        
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getObject(Class<T> type) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
    {
        assert type != null;
        
        // Only types registered in the static map are supported. Any other type, including a
        // subclass of a registered type, throws UnsupportedException.
        Getter getter = s_objectGetterMap.get(type);
        if(getter == null)
        {
            throw new UnsupportedException(type.getName());
        }
        
        return type.cast(getter.get(this));
    }

}
