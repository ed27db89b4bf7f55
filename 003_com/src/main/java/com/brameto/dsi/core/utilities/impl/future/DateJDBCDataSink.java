package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * An implementation of {@link IJDBCDataSink} that handles all the type conversion for java.sql.Date.
 */
public abstract class DateJDBCDataSink extends ConvertingJDBCDataSink {

    /**
     * Constructor.
     *
     * @param warningListener The warning listener to add warnings to.
     */
    public DateJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * The data engine will implement this for 'Date' and thus only the _set is implemented in this class.
     *
     * @param toSet The value to set, may be null.
     * @param cal The 'Calendar' that will be used for this value's timezone.
     * @throws ErrorException If there is an error.
     */
    protected abstract void doSet(Date toSet, Calendar cal) throws ErrorException;

    /////////
    // Set //
    /////////
    /** {@inheritDoc} */
    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException {
        if (null == toSet || toSet instanceof Date) {
            // Plain sets are interpreted in the local calendar.
            doSet((Date)toSet, getLocalCalendarForConversions());
        } else {
            throw new IncorrectTypeException();
        }
    }

    ///////
    // Null //
    ///////
    @Override
    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // Null is allowed for character, NULL, DATE (91), TIMESTAMP (93) and JAVA_OBJECT types;
        // the calendar is null because no value is adjusted.
        switch(sqlType) {
            case -10:
            case -9:
            case -8:
            case -1:
            case 0:
            case 1:
            case 12:
            case 91:
            case 93:
            case 2000:
                doSet(null, null);
                break;
            default:
                throw new IncorrectTypeException();
        }
    }

    //////////
    // Char type. //
    //////////

    @Override
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (x == null) {
            setNull(1);
        } else {
            // Parsing and storing both use the local calendar, so the text is read as a local
            // date.
            setDate(NonTrivialJDBCConversions.stringToDate(x, getLocalCalendarForConversions()), getLocalCalendarForConversions());
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Date/Timestamp methods. //
    ///////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    public void setDate(Date x, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // A null calendar means local time.
        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }
        doSet(x, cal);
    }

    /** {@inheritDoc} */
    @Override
    public void setTimestamp(Timestamp x, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // A null calendar means local time.
        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }

        // Only the date part in the given calendar's zone is kept; the time of day is dropped.
        Date d = NonTrivialJDBCConversions.timestampToDate(x, cal);
        doSet(d, cal);
    }
}
