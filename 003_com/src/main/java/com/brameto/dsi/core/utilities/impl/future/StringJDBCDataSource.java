package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Implementation of ConvertingJDBCDataSource that handles conversions from String. This class provides a fast
 * implementation for usage by newer JDBC drivers. It also provides an adapter implementation, for newer JDBC drivers that want to support
 * an old DSI driver.
 *
 */
public abstract class StringJDBCDataSource extends ConvertingJDBCDataSource {

    /**
     * Creates a new StringJDBCDataSource.
     *
     * @param warningListener
     *        Listener for conversion warnings/errors. Must notify upstream data sources when
     *        non-fatal warnings occur (e.g. fractional truncation).
     */
    public StringJDBCDataSource (IWarningListener warningListener) {
        super(warningListener);
    }

    /**
    * Handles the result from a conversion, by creating a warning if the conversion was not
    * perfect.
    *
    * @param sourceValue
    *        The source String.
    * @param targetScale
    *        The scale of the target type (local datatypes are described in terms of sqlType +
    *        scale).
    * @param getterMethod
    *        Description of the current getter, if an error occurs. (e.g. "getInt")
    * @throws ConversionFailed
    */
   protected final void handleConversionResult (String sourceValue, int targetScale, String getterMethod)
       throws
           ConversionFailed {

       // The listener status is read after a DecimalConverter call was given the cleared listener,
       // so it reflects only that conversion.
       switch (getListener().getStatus()) {
           case FRACTIONAL_TRUNCATION: {
               // A fractional truncation becomes a warning or failure through the base class, with
               // the target scale given by the caller.
               onFractionalTruncation(sourceValue, targetScale, getterMethod);
               break;
           }

           case OVERFLOW: {
               // An overflow is reported through the base class rather than by a returned value.
               onOverflow(sourceValue, getterMethod);
               break;
           }

           default: {
               break;
           }
       }

       return;
   }

    /**
     * {@inheritDoc}
     *
     * @see JDBCDataSource#get()
     */
    @Override
    abstract public String get ()
        throws
            ErrorException;

    /**
     * {@inheritDoc}
     *
     * @see JDBCDataSource#getAsReader()
     */
    @Override
    public Reader getAsReader ()
        throws
            ErrorException {

        // get() records wasNull, so every getter below returns its default on null without setting
        // it again.
        String value = get();
        if (value == null) {
            // get() already set wasNull
            return null;
        }

        // A new StringReader is made on each call, so each reader starts at the beginning of the
        // value.
        return new StringReader(value);
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getString()
     */
    @Override
    public String getString ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        return get();
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getBoolean()
     */
    @Override
    public boolean getBoolean ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return false;
        }
        else {
            // A null value returns false here; any other value goes through stringToBoolean.
            return NonTrivialJDBCConversions.stringToBoolean(value);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getByte()
     */
    @Override
    public byte getByte ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return 0;
        }

        byte result;
        // Trimming first lets values with surrounding spaces such as "32 " take the fast parse
        // path.
        value = value.trim();
        try {
            // BEFORE adding locale handling to this, consider that users may expect:
            // getByte("32.00") to throw but getByte("32") to work
            // getByte("32 ") to work
            // and other potentially weird behaviour
            // (e.g. maybe they're passing a String straight from the system locale?)
            result = Byte.parseByte(value);
        }
        catch (NumberFormatException ex) {
            // Only strings the plain parser rejects, such as "32.00" or "1e2", reach the decimal
            // path, which can flag truncation or overflow.
            result = NonTrivialJDBCConversions.DecimalConverter.toByte(NonTrivialJDBCConversions.stringToBigDecimal(value),
                getAndClearListener());
            // Scale 0 because the target is an integer type.
            handleConversionResult(value, 0, "getByte");
        }

        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getShort()
     */
    @Override
    public short getShort ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return 0;
        }

        short result;
        value = value.trim();
        try {
            // BEFORE adding locale handling to this, consider that users may expect:
            // getShort("32.00") to throw but getShort("32") to work
            // getShort("32 ") to work
            // and other potentially weird behaviour
            // (e.g. maybe they're passing a String straight from the system locale?)
            result = Short.parseShort(value);
        }
        catch (NumberFormatException ex) {
            // Same fallback as getByte, through the decimal converter with range checks for short.
            result = NonTrivialJDBCConversions.DecimalConverter.toShort(NonTrivialJDBCConversions.stringToBigDecimal(value),
                getAndClearListener());
            handleConversionResult(value, 0, "getShort");
        }

        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getInt()
     */
    @Override
    public int getInt ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return 0;
        }

        int result;
        value = value.trim();
        try {
            // BEFORE adding locale handling to this, consider that users may expect:
            // getInt("32.00") to throw but getInt("32") to work
            // getInt("32 ") to work
            // and other potentially weird behaviour
            // (e.g. maybe they're passing a String straight from the system locale?)
            result = Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {
            // Same fallback as getByte, through the decimal converter with range checks for int.
            result = NonTrivialJDBCConversions.DecimalConverter.toInt(NonTrivialJDBCConversions.stringToBigDecimal(value),
                getAndClearListener());
            handleConversionResult(value, 0, "getInt");
        }

        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getLong()
     */
    @Override
    public long getLong ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return 0;
        }

        long result;
        value = value.trim();
        try {
            // BEFORE adding locale handling to this, consider that users may expect:
            // getLong("32.00") to throw but getLong("32") to work
            // getLong("32 ") to work
            // and other potentially weird behaviour
            // (e.g. maybe they're passing a String straight from the system locale?)
            result = Long.parseLong(value);
        }
        catch (NumberFormatException ex) {
            // Same fallback as getByte, through the decimal converter with range checks for long.
            result = NonTrivialJDBCConversions.DecimalConverter.toLong(NonTrivialJDBCConversions.stringToBigDecimal(value),
                getAndClearListener());
            handleConversionResult(value, 0, "getLong");
        }

        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getFloat()
     */
    @Override
    public float getFloat ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        // Narrowing from double to float loses precision silently; no warning is raised here.
        return (float) getDouble();
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getDouble()
     */
    @Override
    public double getDouble ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return 0D;
        }

        // The value is not trimmed here, unlike the integer getters; stringToDouble gets it as is.
        return NonTrivialJDBCConversions.stringToDouble(value);
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getBigDecimal()
     */
    @Override
    public BigDecimal getBigDecimal ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return null;
        }

        // Assume no NumberFormatException or overflow.
        return NonTrivialJDBCConversions.stringToBigDecimal(value);
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getDate(Calendar)
     */
    @Override
    public java.sql.Date getDate (Calendar cal)
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        // Note: this does throw a raft of exceptions (NumberFormatException, ParseException,
        // IllegalArgumentException). Could make it catch these exceptions and raise warning in
        // future.
        String value = get();
        if (value == null) {
            // get() already set wasNull
            return null;
        }

        // With no calendar from the caller, the shared local conversion calendar is used.
        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }
        else {
            // Only a GregorianCalendar is accepted, because the conversion helpers take that type.
            if (!(cal instanceof GregorianCalendar)) {
                throw new IllegalArgumentException("Cal must be an instance of GregorianCalendar");
            }
        }

        return NonTrivialJDBCConversions.stringToDate(value, (GregorianCalendar) cal);
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getTime(Calendar)
     */
    @Override
    public java.sql.Time getTime (Calendar cal)
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return null;
        }

        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }
        else {
            if (!(cal instanceof GregorianCalendar)) {
                throw new IllegalArgumentException("Cal must be an instance of GregorianCalendar");
            }
        }

        // TODO: should determine target precision
        return NonTrivialJDBCConversions.stringToTime(value, 3, (GregorianCalendar) cal);
    }

    /**
     * {@inheritDoc}
     *
     * @see ConvertingJDBCDataSource#getTimestamp(Calendar)
     */
    @Override
    public java.sql.Timestamp getTimestamp (Calendar cal)
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        String value = get();
        if (value == null) {
            // get() already set wasNull
            return null;
        }

        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }
        else {
            if (!(cal instanceof GregorianCalendar)) {
                throw new IllegalArgumentException("Cal must be an instance of GregorianCalendar");
            }
        }

        // TODO: should determine target precision
        return NonTrivialJDBCConversions.stringToTimestamp(value, 9, (GregorianCalendar) cal);
    }

    /*
     * @see ConvertingJDBCDataSource#supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration)
     */
    @Override
    protected boolean supportsConversionToRegisteredType (IJDBCExecution.OutputParameterRegistration in_registration) {
        // Every registered output type is accepted, since a string can be handed to any getter and
        // converted there.
        return true;
    }
}
