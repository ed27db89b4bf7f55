/*
 * Serves a date-valued column through the JDBC getter methods. Subclasses fill a Calendar through
 * the abstract get(Calendar), and doGetDate turns the filled calendar into a java.sql.Date while
 * recording the null flag with setWasNull. get, getString, getDate and getTimestamp all read
 * through doGetDate; when no calendar is given they use the one from
 * getLocalCalendarForConversions. String and timestamp results are built from that Date by
 * NonTrivialJDBCConversions. For registered output parameters, DATE, TIMESTAMP, JAVA_OBJECT and
 * character SQL types are accepted.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public abstract class DateJDBCDataSource extends ConvertingJDBCDataSource
{

    public DateJDBCDataSource(IWarningListener in_listener)
    {
        super(in_listener);
    }

    /**
     * Populates the given calendar with this data source's date value.
     * 
     * @param io_calendar
     *            The calendar to use for the conversion.
     * @return <c>true</c> if a value was present, <c>false</c> if the value is NULL.
     * @throws ErrorException
     *             If an exception occurs.
     */
    protected abstract boolean get(Calendar io_calendar) throws ErrorException;

    protected Date doGetDate(Calendar io_calendar) throws ErrorException
    {
        assert io_calendar != null;
        // The subclass fills io_calendar in place, and the Date's millis come from that same
        // calendar, so its time zone decides which instant the date maps to.
        if (get(io_calendar))
        {
            // The flag is set on both paths, so a later wasNull call reflects this read rather
            // than an earlier one.
            setWasNull(false);
            return new Date(io_calendar.getTimeInMillis());
        }

        setWasNull(true);
        return null;
    }

    @Override
    public Date get() throws ErrorException
    {
        return doGetDate(getLocalCalendarForConversions());
    }

    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        Date value = get();
        if (value == null)
        {
            return null;
        }

        return NonTrivialJDBCConversions.dateToString(value, getLocalCalendarForConversions());

    }

    @Override
    public Date getDate(Calendar in_calendar) throws ErrorException, IncorrectTypeException, ConversionFailed,
        SQLException
    {
        // A null calendar selects the local conversion calendar, the same one get() uses.
        if (in_calendar == null)
        {
            in_calendar = getLocalCalendarForConversions();
        }

        return doGetDate(in_calendar);
    }

    @Override
    public Timestamp getTimestamp(Calendar in_calendar) throws ErrorException, IncorrectTypeException, ConversionFailed,
        SQLException
    {
        if (in_calendar == null)
        {
            in_calendar = getLocalCalendarForConversions();
        }

        // Reads through getDate so that the calendar that filled the date is the one passed to
        // dateToTimestamp, and so that wasNull is updated.
        Date value = getDate(in_calendar);
        if (value == null)
        {
            return null;
        }

        return NonTrivialJDBCConversions.dateToTimestamp(value, in_calendar);
    }

    /**
     * {@inheritDoc}
     */
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration in_registration)
    {
        int sqlType = getSqlTypeFromRegistration(in_registration);

        switch (sqlType)
        {
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.JAVA_OBJECT: // for objects, we return java.sql.Date
            {
                return true;
            }

            default:
            {
                // Any other SQL type is accepted only when isCharType reports it as a character
                // type.
                return isCharType(sqlType);
            }
        }
    }
}
