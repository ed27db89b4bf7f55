package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.IntervalConverter;
import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSink;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.dataengine.utilities.DSIMonthSpan;
import com.brameto.dsi.dataengine.utilities.DSITimeSpan;
import com.brameto.dsi.dataengine.utilities.SqlTypeWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.support.IWarningListener;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An implementation of IJDBCDataSink which performs the non-trivial conversions needed by the
 * setObject-type methods. So for example when an object is passed to setObject() without a
 * target type, it will figure out the SQL type from the object (e.g. whether it is a UUID).
 * <p>
 * This class is architected so that new columns can be added in subclasses and it "just works".
 */
public abstract class ConvertingJDBCDataSink implements IJDBCDataSink
{
	/* -------------------------------- static data -------------------------------- */

	private static final Map<Class<?>, Integer> s_finalClassToSqlTypeMap;
	/**
	 * Entries are tested with isInstance in array order and the first match wins, so a subclass
	 * must come before its superclass. java.sql.Time and java.sql.Date extend java.util.Date and
	 * would otherwise be read as TIMESTAMP; java.sql.Timestamp has no entry of its own and reaches
	 * TIMESTAMP through java.util.Date.
	 */
	private static final Pair<Class<?>, Integer>[] s_nonFinalClassToSqlTypeMappings;

	/**
	 * Charset.forName needs no fallback for these names, since every Java platform must support
	 * US-ASCII and UTF-8.
	 */
	protected static final Charset s_asciiCharSet = Charset.forName("US-ASCII");
	protected static final Charset s_utf8CharSet = Charset.forName("UTF-8");

	/**
	 * A static initializer block.
	 */
	static
	{
		// Map everything we can.
		Map<Class<?>, Integer> map = new IdentityHashMap<Class<?>, Integer>();

		map.put(byte[].class, java.sql.Types.VARBINARY);
		map.put(Byte.class, java.sql.Types.TINYINT);
		map.put(Boolean.class, java.sql.Types.BIT);
		map.put(Double.class, java.sql.Types.DOUBLE);
		map.put(Float.class, java.sql.Types.REAL);
		map.put(Integer.class, java.sql.Types.INTEGER);
		map.put(Long.class, java.sql.Types.BIGINT);
		map.put(Short.class, java.sql.Types.SMALLINT);
		map.put(String.class, java.sql.Types.VARCHAR);
		map.put(UUID.class, -11 /* GUID */);

		// Assert they're all final.
		for (Class<?> cls : map.keySet())
			assert java.lang.reflect.Modifier.isFinal(cls.getModifiers());

		// Lookup is by exact getClass() identity, so only final classes belong in this map; a
		// subclass of a mapped class would miss it. The assert loop above checks this only when
		// assertions are enabled.
		s_finalClassToSqlTypeMap = map;

		// These are in order of priority.  Some ambiguity is possible.
		s_nonFinalClassToSqlTypeMappings = new Pair[] {
			new Pair<Class<?>, Integer>(java.math.BigDecimal.class, java.sql.Types.NUMERIC),
			new Pair<Class<?>, Integer>(java.math.BigInteger.class, java.sql.Types.BIGINT),
			new Pair<Class<?>, Integer>(java.sql.Time.class, java.sql.Types.TIME),
			new Pair<Class<?>, Integer>(java.sql.Time.class, java.sql.Types.TIME),
			new Pair<Class<?>, Integer>(java.sql.Date.class, java.sql.Types.DATE),
			new Pair<Class<?>, Integer>(java.util.Calendar.class, java.sql.Types.TIMESTAMP),
			new Pair<Class<?>, Integer>(java.util.Date.class, java.sql.Types.TIMESTAMP),
			new Pair<Class<?>, Integer>(java.util.UUID.class, -11 /* GUID */),

			// Streams.  They may be either streams or readers.
			new Pair<Class<?>, Integer>(java.io.Reader.class, java.sql.Types.LONGVARCHAR),
			new Pair<Class<?>, Integer>(java.io.InputStream.class, java.sql.Types.LONGVARBINARY),

			// All the JDBC stuff.
			new Pair<Class<?>, Integer>(java.sql.Clob.class, java.sql.Types.CLOB),
			new Pair<Class<?>, Integer>(java.sql.Blob.class, java.sql.Types.BLOB),
			new Pair<Class<?>, Integer>(java.sql.Array.class, java.sql.Types.ARRAY),
			new Pair<Class<?>, Integer>(java.sql.Struct.class, java.sql.Types.STRUCT),
			new Pair<Class<?>, Integer>(java.sql.Ref.class, java.sql.Types.REF),
			new Pair<Class<?>, Integer>(java.net.URL.class, java.sql.Types.DATALINK),
			new Pair<Class<?>, Integer>(java.sql.RowId.class, java.sql.Types.ROWID),
			new Pair<Class<?>, Integer>(java.sql.NClob.class, java.sql.Types.NCLOB),
			new Pair<Class<?>, Integer>(java.sql.SQLXML.class, java.sql.Types.SQLXML),
		};

		// Note: the classes above are not final, so they are matched in order with instanceof
		// rather than through the hash map used for the final classes.
	}

	/* -------------------------------- End Of static data -------------------------------- */


	/* -------------------------------- Static methods -------------------------------- */

	/**
	 * <p>Wraps the given ISqlDataSink, if necessary. If the ISqlDataSink is already an
	 * IJDBCDataSink, then it simply casts it. Otherwise, based on the given
	 * TypeMetadata a wrapper specific to that data type and the JDBC types is returned.
	 *
	 * @param in_sink - the ISqlDataSink to wrap if necessary.
	 * @param in_metadata - the TypeMetadata of this data sink. Only used when the data sink is not
	 *        already implementing IJDBCDataSink.
	 * @param in_warningListener the IWarningListener to forward any warnings to. Only used in the
	 *        case wrapping is required.
	 *
	 * @return the given ISqlDataSink, cast as an IJDBCDataSink if it was already an IJDBCDataSink.
	 *         Otherwise a wrapper specific to that data type and the JDBC types is returned.
	 *
	 * @throws UnsupportedException thrown if the given TypeMetadata's type is not supported
	 *         by JDBC.
	 */
	public static IJDBCDataSink wrapDataSinkIfNecessary(final ISqlDataSink in_sink,
		final TypeMetadata in_metadata, final IWarningListener in_warningListener)
		throws UnsupportedException
	{
		// The sink is required. The metadata is read only when wrapping is needed, so it may be
		// null for a sink that already implements IJDBCDataSink.
		if (in_sink == null)
			throw new NullPointerException();

		// An existing IJDBCDataSink is returned as is, without the warning listener attached.
		if (in_sink instanceof IJDBCDataSink)
		{
			return (IJDBCDataSink)in_sink;
		}
		else
		{
			// Specialize based on the type:
			IJDBCDataSink dataSink;
			// Only the types listed get an adapter. Any other type, including the N-character
			// types, CLOB, BLOB and STRUCT, ends in UnsupportedException.
			switch (in_metadata.getType())
			{
				case -10: // WLONGVARCHAR
				case -9: // WVARCHAR
				case -8: // WCHAR
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
					dataSink = new StringJDBCDataSinkAdapter(in_sink, in_warningListener);
					break;

				case Types.BIT:
				case Types.BOOLEAN:
					dataSink = new BitBooleanJDBCDataSinkAdapter(in_sink, in_warningListener);
					break;

				case Types.TINYINT:
					// Signedness picks between the two adapters; the same choice repeats for
					// SMALLINT, INTEGER and BIGINT below.
					if (in_metadata.isSigned())
					{
						dataSink = new SignedTinyIntJDBCDataSinkAdapter(in_sink,
							in_warningListener);
					}
					else
					{
						dataSink = new UnsignedTinyIntJDBCDataSinkAdapter(in_sink,
							in_warningListener);
					}
					break;

				case Types.SMALLINT:
					if (in_metadata.isSigned())
					{
						dataSink = new SignedSmallIntJDBCDataSinkAdapter(in_sink,
							in_warningListener);
					}
					else
					{
						dataSink = new UnsignedSmallIntJDBCDataSinkAdapter(in_sink,
							in_warningListener);
					}
					break;

				case Types.INTEGER:
					if (in_metadata.isSigned())
					{
						dataSink = new SignedIntJDBCDataSinkAdapter(in_sink,
							in_warningListener);
					}
					else
					{
						dataSink = new UnsignedIntJDBCDataSinkAdapter(in_sink,
							in_warningListener);
					}
					break;

				case Types.BIGINT:
					if (in_metadata.isSigned())
					{
						dataSink = new SignedBigIntJDBCDataSinkAdapter(in_sink,
							in_warningListener);
					}
					else
					{
						dataSink = new UnsignedBigIntJDBCDataSinkAdapter(in_sink,
							in_warningListener);
					}
					break;

				case Types.REAL:
					dataSink = new FloatJDBCDataSinkAdapter(in_sink, in_warningListener);
					break;

				// FLOAT shares the double adapter with DOUBLE, while only REAL gets the float
				// adapter.
				case Types.FLOAT:
				case Types.DOUBLE:
					dataSink = new DoubleJDBCDataSinkAdapter(in_sink, in_warningListener);
					break;

				case Types.DECIMAL:
				case Types.NUMERIC:
					// The DECIMAL, TIMESTAMP, TIME and interval adapters also receive the
					// metadata; the others are built from the sink and listener only.
					dataSink = new DecimalJDBCDataSinkAdapter(in_sink, in_metadata,
						in_warningListener);
					break;

				case -11: // GUID
					dataSink = new GuidJDBCDataSinkAdapter(in_sink, in_warningListener);
					break;

				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					dataSink = new BinaryJDBCDataSinkAdapter(in_sink, in_warningListener);
					break;

				case Types.TIMESTAMP:
					dataSink = new TimestampJDBCDataSinkAdapter(in_sink, in_metadata,
						in_warningListener);
					break;

				case Types.DATE:
					dataSink = new DateJDBCDataSinkAdapter(in_sink, in_warningListener);
					break;

				case Types.TIME:
					dataSink = new TimeJDBCDataSinkAdapter(in_sink, in_metadata,
						in_warningListener);
					break;

				case Types.ARRAY:
					dataSink = new ArrayJDBCDataSinkAdapter(in_sink, in_warningListener);
					break;

				// Day-time intervals.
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
					dataSink = new TimeSpanJDBCDataSinkAdapter(in_sink, in_metadata,
						in_warningListener);
					break;

				// Year-month intervals.
				case 101:
				case 102:
				case 107:
					dataSink = new MonthSpanJDBCDataSinkAdapter(in_sink, in_metadata,
						in_warningListener);
					break;

				default:
					throw new UnsupportedException();
			}
			return dataSink;
		}
	}

	/* -------------------------------- End Of Static methods -------------------------------- */

	/* -------------------------------- member data -------------------------------- */

	/**
	 * A GregorianCalendar, held here in case one is needed just to avoid constructing a new
	 * one for every call.
	 */
	private GregorianCalendar m_tempCalendar = null;

	/**
	 * A SimpleListener, in case one is needed for a conversion.  Saved here to avoid constructing
	 * multiple instances.
	 */
	private final NonTrivialJDBCConversions.SimpleListener m_listener =
		new NonTrivialJDBCConversions.SimpleListener();

	/**
	 * The warning listener to pass warnings to.
	 */
	private final IWarningListener m_warningListener;

	/* -------------------------------- End Of member data -------------------------------- */

	/* -------------------------------- member methods -------------------------------- */

	/**
	 * Constructor.
	 *
	 * @param in_listener An IWarningListener.
	 */
	protected ConvertingJDBCDataSink(final IWarningListener in_listener)
	{
		// A warning listener is required; a null one fails here rather than at the first warning.
		if (in_listener == null)
			throw new NullPointerException();

		m_warningListener = in_listener;
	}

	/**
	 * @return The IWarningListener passed in at construction time.
	 */
	protected final IWarningListener getWarningListener()
	{
		return m_warningListener;
	}

	/**
	 * @return A convenient local GregorianCalendar instance that can be used.
	 */
	protected final GregorianCalendar getLocalCalendarForConversions()
	{
		// Created lazily on first use and then reused by this instance. new GregorianCalendar()
		// takes the JVM default time zone and locale at that moment. The instance is mutable and
		// unsynchronized, so one sink must not be used from several threads at once.
		if (m_tempCalendar == null)
			m_tempCalendar = new GregorianCalendar();

		return m_tempCalendar;
	}

	/**
	 * @return A convenient SimpleListener to pass into a call to objectToXXX for use in
	 *         non-trivial conversions which need to report failure/special cases.  Note that
	 *         the same instance is returned on each call, so users of this method should call
	 *         something like getAndClearListener() to get a freshly-cared-for listener.
	 */
	protected final NonTrivialJDBCConversions.SimpleListener getListener()
	{
		// Returns the shared instance without clearing it, so its status may still reflect an
		// earlier conversion.
		return m_listener;
	}

	/**
	 * To make working with the listener easier, this clears the status of the listener
	 * returned by getListener() before returning it.
	 *
	 * @return The listener as returned by getListener().
	 */
	protected final NonTrivialJDBCConversions.SimpleListener getAndClearListener()
	{
		// Clearing before returning lets checkConversionResult attribute the status to the
		// conversion that follows.
		m_listener.clearStatus();
		return m_listener;
	}

	/**
	 * This method acts as a callback for overflow checks while performing data conversions.
	 * Users of this method may implement the callback however they wish. They may choose to get
	 * rid of the throws ConversionFailed clause.
	 *
	 * @param in_overFlowedValue The object that was declared to overflow as defined by the DSI
	 *        Specification.
	 * @param in_setterMethod The name of the user entry method that detected an overflow.
	 *
	 * @throws ConversionFailed thrown if failed to handle the specified overflow.
	 */
	protected void onOverflow(final Object in_overFlowedValue, final String in_setterMethod)
		throws ConversionFailed
	{
		// Consumers of this method may override it and provide their own implementation.
		return;
	}

	/**
	 * This method acts as a callback for fractional truncation events while performing data
	 * conversions. Users of this method may implement the callback however they wish.
	 *
	 * @param in_truncatedValue The object that was declared to truncate fractional portions as
	 *        defined by the DSI Specification.
	 * @param in_scale The maximum number of digits the resultant fractional portion may have.
	 * @param in_setterMethod The name of the user entry method that detected the truncation.
	 */
	protected void onFractionalTruncation(final Object in_truncatedValue, final int in_scale,
		final String in_setterMethod)
	{
		// Consumers of this method may override it and provide their own implementation.
		return;
	}

	/* ---------------------- Overridden Methods From ISqlDataSink ---------------------- */

	/**
	 * <p> Derived classes must convert the incoming boxed object (passed to set()) to their own
	 * native types and call their own setXXX() methods.
	 *
	 * <p> Derived classes may throw out the throws clause here, and may wish to override this to
	 * allow Unsets, if they have such things and they apply.
	 *
	 * <p> NULL BEHAVIOR: Passing NULL to this method is an error; setNull() is to be used to
	 * set NULL.
	 *
	 * @param in_value - the value to set.
	 */
	@Override
	public abstract void set(Object in_value)
		throws IncorrectTypeException, ErrorException, ConversionFailed;

	/**
	 * JDBC does not have an "undefined" concept, so this always throws a RuntimeException.
	 *
	 * @throws ErrorException if an error occured.
	 */
	@Override
	public final void setDefault()
		throws ErrorException
	{
		// This is an unchecked RuntimeException, not the declared ErrorException, so callers
		// catching only ErrorException will not see it.
		throw new java.lang.RuntimeException("Should never be called in the context of a JDBC driver!");
	}

	/**
	 * Derived classes should trivially convert the incoming object to their own native types and
	 * call their own set call.
	 *
	 * @param in_reader - the Reader to use for data.
	 * @throws IncorrectTypeException if you attempted to call this on a type that does not support
	 *         streams.
	 * @throws ConversionFailed if you attempted to call set on a value that this class did not wish
	 *         to convert to the underlying type.
	 * @throws ErrorException if an error occured.
	 */
	@Override
	public void setReader(final Reader in_reader)
		throws IncorrectTypeException, ConversionFailed, ErrorException
	{
		// The base setReader rejects every reader. The ASCII and Unicode stream setters decode
		// into a Reader and call this, so they fail unless a subclass overrides it.
		throw new IncorrectTypeException();
	}

	/**
	 * Derived classes should trivially convert the incoming object to their own native type and
	 * call their own set call.
	 *
	 * @param in_inputStream - the InputStream to use for data.
	 * @throws IncorrectTypeException if you attempted to call this on a type that does not support
	 *         streams.
	 */
	@Override
	public void setInputStream(final InputStream in_inputStream)
		throws IncorrectTypeException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public abstract void setNull(final int in_type)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException;

	@Override
	public void setBoolean(final boolean in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setByte(final byte in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setShort(final short in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setInt(final int in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setLong(final long in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setFloat(final float in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setDouble(final double in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setBigDecimal(final BigDecimal in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setString(final String in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	@Override
	public void setBytes(final byte[] in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	/**
	 * Forwards to setDate(Date, Calendar) with a local calendar.
	 */
	@Override
	public void setDate(final Date in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		// The two-argument date, time and timestamp setters throw IncorrectTypeException here.
		// Subclasses supporting these types override the Calendar forms, and the one-argument
		// forms then reach them with the shared calendar.
		this.setDate(in_value, getLocalCalendarForConversions());
	}

	/**
	 * Forwards to setTime(Time, Calendar) with a local calendar.
	 */
	@Override
	public void setTime(final Time in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		this.setTime(in_value, getLocalCalendarForConversions());
	}

	/**
	 * Forwards to setTimestamp(Timestamp, Calendar) with a local calendar.
	 */
	@Override
	public void setTimestamp(final Timestamp in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		this.setTimestamp(in_value, getLocalCalendarForConversions());
	}

	/**
	 * Trivially forwards to setAsciiStream().
	 */
	@Override
	public void setAsciiStream(final InputStream in_value, final int in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		// Length overloads chain from int to long to the form without a length, dropping the
		// length on the way. A subclass that needs the length must override the int or long form.
		this.setAsciiStream(in_value, (long) in_length);
	}

	/**
	 * Converts the incoming stream to a Reader through an InputStreamReader, decoding as UTF-8.
	 */
	@Override
	public void setUnicodeStream(final InputStream in_value, final int in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		// in_length is ignored and the bytes are decoded as UTF-8. A null stream is passed on as a
		// null Reader instead of being wrapped.
		setReader((in_value == null) ? null : new InputStreamReader(in_value, s_utf8CharSet));
	}

	/**
	 * Trivially forwards to setBinaryStream().
	 */
	@Override
	public void setBinaryStream(final InputStream in_value, final int in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		this.setBinaryStream(in_value, (long) in_length);
	}

	/**
	 * Thin wrapper which allows NULL to be the incoming object, as well as handling conversions.
	 *
	 * @param in_value - The object to set.
	 * @param in_targetSqlType - The SQL type.
	 */
	@Override
	public final void setObject(final Object in_value, final int in_targetSqlType)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		doSetObject(in_value, in_targetSqlType, null /* no typeWrapper */, null /* no scale/length */);
	}

	/**
	 * Sets the object with the SQL type inferred from it, passing the scale or length on to the
	 * conversion.
	 *
	 * @param in_value The value to set.
	 * @param in_scaleOrLength The scale or length.
	 */
	@Override
	public final void setObjectWithScaleOrLength(final Object in_value, final int in_scaleOrLength)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		// The type is inferred from the value, and in_scaleOrLength is still passed on as the
		// DECIMAL scale or the stream length.
		doSetObject(in_value, null /* no sqlType */, null /* no typeWrapper */, in_scaleOrLength);
	}

	/**
	 * Thin wrapper which allows NULL to be the incoming object.
	 *
	 * @param in_value The object to set.
	 */
	@Override
	public final void setObject(final Object in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		doSetObject(in_value, null /* no sqlType */, null /* no typeWrapper */, null /* no scale/length */);
	}

	/**
	 * Forwards to setCharacterStream(Reader, long).
	 */
	@Override
	public void setCharacterStream(final Reader in_reader, final int in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		this.setCharacterStream(in_reader, (long) in_length);
	}

	@Override
	public void setRef(final Ref in_ref)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setBlob(final Blob in_blob)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setClob(final Clob in_clob)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setArray(final IJDBCArray in_jdbcArray)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setDate(final Date in_date, final Calendar in_calendar)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	/**
	 * @throws ErrorException if an error occurred.
	 */
	@Override
	public void setTime(final Time in_time, final Calendar in_calendar)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	/**
	 * @throws ErrorException if an error occurred.
	 */
	@Override
	public void setTimestamp(final Timestamp in_timestamp, final Calendar in_calendar)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
	{
		throw new IncorrectTypeException();
	}

	/**
	 * Simply calls setNull() with the type number given, ignoring the type name.
	 */
	@Override
	public void setNull(final int in_type, final String in_typeName)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		// in_typeName is discarded; only the type number reaches setNull(int).
		this.setNull(in_type);
	}

	@Override
	public void setURL(final URL in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setRowId(final RowId in_rowId)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setNString(final String in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	/**
	 * Trivially forwards to setNCharacterStream().
	 */
	@Override
	public void setNCharacterStream(final Reader in_value, final long in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		// in_length is discarded, as in the other long-length forwards below.
		setNCharacterStream(in_value);
	}

	@Override
	public void setNClob(final NClob in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	/**
	 * Trivially forwards to setClob().
	 */
	@Override
	public void setClob(final Reader in_value, final long in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		setClob(in_value);
	}

	/**
	 * Trivially forwards to setBlob().
	 */
	@Override
	public void setBlob(final InputStream in_value, final long in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		setBlob(in_value);
	}

	/**
	 * Trivially forwards to setNClob().
	 */
	@Override
	public void setNClob(final Reader in_value, final long in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		setNClob(in_value);
	}

	@Override
	public void setSQLXML(final SQLXML in_xmlObject)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	/**
	 * Trivially forwards to setAsciiStream().
	 */
	@Override
	public void setAsciiStream(final InputStream in_value, final long in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		setAsciiStream(in_value);
	}

	/**
	 * Trivially forwards to setBinaryStream(InputStream).
	 */
	@Override
	public void setBinaryStream(final InputStream in_value, final long in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		setBinaryStream(in_value);
	}

	/**
	 * Trivially forwards to setCharacterStream().
	 */
	@Override
	public void setCharacterStream(final Reader in_reader, final long in_length)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		this.setCharacterStream(in_reader);
	}

	/**
	 * Converts the incoming stream to a Reader through an InputStreamReader, decoding as ASCII.
	 */
	@Override
	public void setAsciiStream(final InputStream in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		// Bytes are decoded as US-ASCII. InputStreamReader replaces malformed input, so a byte
		// outside that range becomes the replacement character rather than an error.
		setReader((in_value == null) ? null : new InputStreamReader(in_value, s_asciiCharSet));
	}

	@Override
	public void setBinaryStream(final InputStream in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setCharacterStream(final Reader in_reader)
		throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
		UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setNCharacterStream(final Reader in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setClob(final Reader in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setBlob(final InputStream in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}

	@Override
	public void setNClob(final Reader in_value)
		throws IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException
	{
		throw new UnsupportedException();
	}


	@Override
	public final void setObject(final Object in_value, final int in_targetSqlType,
		final int in_scaleOrLength)
			throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
			UnsupportedException
	{
		doSetObject(in_value, in_targetSqlType, null /* no typeWrapper */, in_scaleOrLength);
	}

	@Override
	public final void setObject(final Object in_value,
		final SqlTypeWrapper in_targetSqlTypeWrapper, final int in_scaleOrLength)
			throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
			UnsupportedException
	{
		doSetObject(in_value, null /* no sqlType */, in_targetSqlTypeWrapper, in_scaleOrLength);
	}

	@Override
	public final void setObject(final Object in_value,
		final SqlTypeWrapper in_targetSqlTypeWrapper)
			throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException,
			UnsupportedException
	{
		doSetObject(in_value, null /* no sqlType */, in_targetSqlTypeWrapper, null /* no scale/length */);
	}

	/* ---------------------- Utility Methods ---------------------- */

	/**
	 * Sets a Reader passed to a setObject-type method, dispatching on the SQL type.
	 *
	 * @param in_x The Reader to set.
	 * @param in_sqlType The target SQL type.
	 * @param in_optionalLength The length, or null.
	 */
	protected void setReader(final Reader in_x, final int in_sqlType,
		final Integer in_optionalLength)
			throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException,
			UnsupportedException
	{
		// Character types take the plain character-stream path; the N types, CLOB and NCLOB have
		// their own setters. Any other target throws an unchecked RuntimeException, not
		// IncorrectTypeException.
		if (TypeUtilities.isCharacterType(in_sqlType))
		{
			// in_optionalLength comes from in_scaleOrLength; null selects the overload without a
			// length.
			if (in_optionalLength == null)
				setCharacterStream(in_x);
			else
				setCharacterStream(in_x, in_optionalLength.intValue());
		}
		else
		{
			switch (in_sqlType)
			{
				case Types.LONGNVARCHAR:
				case Types.NCHAR:
				case Types.NVARCHAR:
					if (in_optionalLength == null)
						setNCharacterStream(in_x);
					else
						setNCharacterStream(in_x, in_optionalLength.intValue());
					break;

				case Types.CLOB:
					if (in_optionalLength == null)
						setClob(in_x);
					else
						setClob(in_x, in_optionalLength.intValue());
					break;

				case Types.NCLOB:
					if (in_optionalLength == null)
						setNClob(in_x);
					else
						setNClob(in_x, in_optionalLength.intValue());
					break;

				default:
					throw new RuntimeException(
						"Cannot convert instance of Reader to SQL type " + in_sqlType);
			}
		}
	}

	/**
	 * Sets an InputStream passed to a setObject-type method, dispatching on the SQL type.
	 *
	 * @param in_x The InputStream to set.
	 * @param in_sqlType The target SQL type.
	 * @param in_optionalLength The length, or null.
	 */
	protected void setInputStream(final InputStream in_x, final int in_sqlType,
		final Integer in_optionalLength)
			throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException,
			UnsupportedException
	{
		// Character targets are accepted here too, so an InputStream aimed at a VARCHAR column is
		// passed to setBinaryStream rather than decoded into text.
		if (TypeUtilities.isCharacterOrBinaryType(in_sqlType))
		{
			if (in_optionalLength == null)
				setBinaryStream(in_x);
			else
				setBinaryStream(in_x, in_optionalLength.intValue());
		}
		else
		{
			// BLOB is the only other target accepted; anything else throws an unchecked
			// RuntimeException.
			if (in_sqlType != Types.BLOB)
				throw new RuntimeException(
					"Cannot convert instance of InputStream to SQL type " + in_sqlType);

			if (in_optionalLength == null)
				setBlob(in_x);
			else
				setBlob(in_x, in_optionalLength.intValue());
		}
	}

	/**
	 * Reports a fractional truncation or an overflow recorded by the listener during the last
	 * conversion through onFractionalTruncation() or onOverflow().
	 *
	 * @param in_sourceValue The value that was being converted from.
	 * @param in_scale The scale value to report on truncation. May be null.
	 *
	 * @throws ConversionFailed If thrown by onOverflow().
	 */
	private void checkConversionResult(final Object in_sourceValue, final Integer in_scale)
		throws ConversionFailed
	{
		// Reads the shared listener's status as left by the most recent conversion. Callers must
		// have obtained the listener through getAndClearListener() for that conversion, or an
		// earlier status would be reported. Only truncation and overflow are acted on; every other
		// status is ignored.
		switch (getListener().getStatus())
		{
			case FRACTIONAL_TRUNCATION:
				// A null scale is reported as 0.
				onFractionalTruncation(in_sourceValue, (in_scale == null) ? 0 : in_scale,
					"getObject");
				break;
			case OVERFLOW:
				onOverflow(in_sourceValue, "getObject");
				break;
			default:
				break;
		}
	}

	/**
	 * A helper which actually implements the setObject-type methods.  Derived classes may
	 * override this, but if they do they need to deal with setting NULL.
	 *
	 * NULL BEHAVIOR: This properly handles NULL incoming for x.
	 *
	 * @param in_x The object to set.
	 * @param in_targetSqlType The target SQL type, or null.
	 * @param in_typeWrapper The type wrapper, or null.
	 * @param in_scaleOrLength The scale or length. May be null.
	 */
	protected void doSetObject(final Object in_x,
		final Integer in_targetSqlType, final SqlTypeWrapper in_typeWrapper,
		final Integer in_scaleOrLength)
			throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException,
			UnsupportedException
	{
		// Find the SQL type:
		int sqlType;
		// Without an explicit target type, the type comes from the value. Either explicit form
		// goes through getSqlType, which prefers the number over the wrapper.
		if (in_targetSqlType == null && in_typeWrapper == null)
			sqlType = inferSqlType(in_x);
		else
			sqlType = getSqlType(in_targetSqlType, in_typeWrapper);

		// Null is handled before any conversion, so a null never reaches the objectToXXX helpers;
		// the SQL type found above is still passed on.
		if (in_x == null)
		{
			setNull(sqlType);
		}
		else
		{
			// inferSqlType returns NULL only for a null value, so reaching this with a non-null
			// value means the caller asked for Types.NULL explicitly. Reader and InputStream are
			// tested before the type switch, so any stream goes to the stream dispatchers whatever
			// the target type, and in_scaleOrLength serves as its length.
			if (sqlType == Types.NULL)
				throw new IncorrectTypeException();
			else if (in_x instanceof Reader)
				setReader((Reader)in_x, sqlType, in_scaleOrLength);
			else if (in_x instanceof InputStream)
				setInputStream((InputStream)in_x, sqlType, in_scaleOrLength);
			else
			switch (sqlType)
			{
				case Types.LONGNVARCHAR:
				case Types.NCHAR:
					setNString(NonTrivialJDBCConversions.objectToString(in_x,
						getIntervalConverter()));
					break;

				case -10: // WLONGVARCHAR
				case -9: // WVARCHAR
				case -8: // WCHAR
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					setString(NonTrivialJDBCConversions.objectToString(in_x,
						getIntervalConverter()));
					break;

				case Types.BIT:
				case Types.BOOLEAN:
					setBoolean(NonTrivialJDBCConversions.objectToBoolean(in_x));
					break;

				case Types.DECIMAL:
				case Types.NUMERIC:
					// in_scaleOrLength is the target scale here and may be null when no scale was
					// given.
					final BigDecimal asBigDecimal =
						NonTrivialJDBCConversions.objectToBigDecimal(in_x, in_scaleOrLength,
							getAndClearListener());
					// The listener was cleared by getAndClearListener() in the conversion call, so
					// the status read here belongs to this conversion only. Overflow or truncation
					// is reported before the value is stored. onOverflow may throw and stop the
					// set; the default onOverflow does nothing, so by default the converted value
					// is stored anyway.
					checkConversionResult(in_x, null);
					setBigDecimal(asBigDecimal);
					break;

				case Types.FLOAT:
				case Types.DOUBLE:
					setDouble(NonTrivialJDBCConversions.objectToDouble(in_x));
					break;

				case Types.REAL:
					// Narrowing to float rounds to the nearest float, and magnitudes beyond
					// Float.MAX_VALUE become infinity. No listener check is done for REAL or
					// DOUBLE.
					setFloat((float)(NonTrivialJDBCConversions.objectToDouble(in_x)));
					break;

				case Types.TINYINT:
					// Each integer type is widened one size before storing. For example, an
					// unsigned TINYINT value of 255 reaches setShort intact instead of wrapping to
					// -1 as a byte would.
					final short fromTinyInt =
						NonTrivialJDBCConversions.objectToShort(in_x, getAndClearListener());
					checkConversionResult(in_x, null);
					setShort(fromTinyInt);
					break;

				case Types.SMALLINT:
					final int fromSmallInt =
						NonTrivialJDBCConversions.objectToInt(in_x, getAndClearListener());
					checkConversionResult(in_x, null);
					setInt(fromSmallInt);
					break;

				case Types.INTEGER:
					final long fromInt =
						NonTrivialJDBCConversions.objectToLong(in_x, getAndClearListener());
					checkConversionResult(in_x, null);
					setLong(fromInt);
					break;

				case Types.BIGINT:
					final Number bigNum =
						NonTrivialJDBCConversions.objectToBigInt(in_x, getAndClearListener());
					checkConversionResult(in_x, null);
					// objectToBigInt returns either a Long or a BigInteger. Values above
					// Long.MAX_VALUE, such as 2^64 - 1 for an unsigned BIGINT, have no typed
					// setter and go through set().
					if (bigNum instanceof Long)
						setLong((Long)bigNum);
					else
					{
						assert bigNum instanceof BigInteger;
						set(bigNum); // Yes, 'set' this!
					}
					break;

				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					// Binary targets accept only byte[]; nothing is converted into bytes here.
					if (in_x instanceof byte[])
						setBytes((byte[]) in_x);
					else
						throw new IncorrectTypeException();
					break;

				case -11: // GUID
					set(NonTrivialJDBCConversions.objectToGUID(in_x));
					break;

				case Types.DATE:
					setDate(NonTrivialJDBCConversions.objectToDate(in_x));
					break;

				case Types.TIME:
					setTime(NonTrivialJDBCConversions.objectToTime(in_x));
					break;

				case Types.TIMESTAMP:
					setTimestamp(NonTrivialJDBCConversions.objectToTimestamp(in_x));
					break;

				/* ------------------------------ Intervals ------------------------------*/

				case 101:
				case 102:
				case 107:
					final DSIMonthSpan asMonthSpan =
						NonTrivialJDBCConversions.objectToMonthSpan(in_x, sqlType,
							getIntervalConverter(), getWarningListener(), getAndClearListener());
					checkConversionResult(in_x, 0);
					set(asMonthSpan);
					break;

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
					final DSITimeSpan asTimeSpan =
						NonTrivialJDBCConversions.objectToTimeSpan(in_x, sqlType,
						getIntervalConverter(), getWarningListener(), getAndClearListener());
					checkConversionResult(in_x, 9);
					set(asTimeSpan);
					break;

				/* ------------------------------ End Of Intervals ------------------------------*/

				case Types.DATALINK:
					if (in_x instanceof URL)
						setURL((URL)in_x);
					else
						throw new IncorrectTypeException();
					break;

				// JAVA_OBJECT is also the type inferred for any value that no mapping matched, so
				// such values are passed to set() unchanged.
				case Types.JAVA_OBJECT:
					set(in_x);
					break;

				case Types.STRUCT:
					if (in_x instanceof Struct)
						set(in_x);
					else
						throw new IncorrectTypeException();
					break;

				case Types.ARRAY:
					if (in_x instanceof IJDBCArray)
						setArray((IJDBCArray)in_x);
					else
						throw new IncorrectTypeException();
					break;

				case Types.BLOB:
					if (in_x instanceof Blob)
						setBlob((Blob)in_x);
					else
						throw new IncorrectTypeException();
					break;

				case Types.CLOB:
					if (in_x instanceof Clob)
						setClob((Clob)in_x);
					else
						throw new IncorrectTypeException();
					break;

				case Types.REF:
					if (in_x instanceof Ref)
						setRef((Ref)in_x);
					else
						throw new IncorrectTypeException();
					break;

				case Types.NCLOB:
					if (in_x instanceof NClob)
						setNClob((NClob) in_x);
					else
						throw new IncorrectTypeException();
					break;

				case Types.SQLXML:
					if (in_x instanceof SQLXML)
						setSQLXML((SQLXML) in_x);
					else
						throw new IncorrectTypeException();
					break;

				default:
					throw new UnsupportedException();
			}
		}
	}

	/**
	 * A helper method to infer a SQL type to the incoming object.
	 *
	 * <p>The final classes are looked up first, then interval values, then the non-final
	 * classes in order.  Some ambiguity exists and can't be immediately resolved.</p>
	 *
	 * <p>If nothing else can be matched JAVA_OBJECT is returned as there isn't
	 * anything else appropriate.</p>
	 *
	 * @param in_value The value to infer the SQL type of.
	 *
	 * @return The inferred Sql type.
	 */
	protected int inferSqlType(final Object in_value)
	{
		// Checks run in this order: exact final classes, then interval values, which report their
		// own interval type, then the ordered non-final list, then JAVA_OBJECT. A null value
		// yields Types.NULL, which doSetObject turns into setNull(Types.NULL).
		if (in_value == null)
			return Types.NULL;
		else if (s_finalClassToSqlTypeMap.containsKey(in_value.getClass()))
			return s_finalClassToSqlTypeMap.get(in_value.getClass());
		else if (in_value instanceof DSIMonthSpan)
			return ((DSIMonthSpan) in_value).getIntervalType();
		else if (in_value instanceof DSITimeSpan)
			return ((DSITimeSpan) in_value).getIntervalType();
		else
		{
			// Test the non-finals (in order!):
			for (Pair<Class<?>, Integer> mapping : s_nonFinalClassToSqlTypeMappings)
				if (mapping.key().isInstance(in_value))
					return mapping.value();

			// All else equal, use the generic object.
			return Types.JAVA_OBJECT;
		}
	}

	/**
	 * A factory method which gives the Interval converter to the "objectToXXX" methods.
	 * Derived classes may override this to provide their own instance.
	 *
	 * @return The IntervalConverter.
	 */
	protected IntervalConverter getIntervalConverter()
	{
		// A shared instance by default. Every interval and string conversion in doSetObject goes
		// through this, so overriding it changes them all.
		return IntervalConverter.INSTANCE;
	}

	/**
	 * Checks to make sure one and only one of these parameters is null and returns
	 * the value of the SQL type number being referenced.
	 *
	 * @param in_sqlType The target SQL type, or null.
	 * @param in_typeWrapper The type wrapper, or null.
	 *
	 * @return The proper SQL type for the parameters passed in.
	 */
	protected int getSqlType(final Integer in_sqlType,
		final SqlTypeWrapper in_typeWrapper)
	{
		// Sanity check:
		assert ((in_sqlType == null) != (in_typeWrapper == null));

		// The assert above runs only with assertions enabled. Without it, an explicit number wins
		// over a wrapper when both are given, and both null fails with a NullPointerException.
		// doSetObject calls this only when at least one is non-null.
		if (in_sqlType != null)
			return in_sqlType;
		else
			return in_typeWrapper.getVendorTypeNumber();
	}
}
