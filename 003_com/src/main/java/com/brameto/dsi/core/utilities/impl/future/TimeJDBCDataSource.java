package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * JDBC specific data source wrapper to handle time columns.
 *
 */
public abstract class TimeJDBCDataSource extends ConvertingJDBCDataSource {

    /**
     * The default precision of the source type.
     */
    private final int m_fracSecPrec;

    /**
     * Creates an new time JDBC dat source.
     *
     * @param warningListener
     *        Data source for handling warnings.
     * @param meta
     *        Meta data object from source column.
     */
    public TimeJDBCDataSource (IWarningListener warningListener, TypeMetadata meta) {
        super(warningListener);
        m_fracSecPrec = meta.getPrecision();
    }

    /**
     * @return The default precision of the source type.
     */
    protected final int getFractionalSecondsPrecision () {
        return m_fracSecPrec;
    }

    /**
     * @see JDBCDataSource#get(Calendar) Note that the cal parameter can never be null.
     * @param cal
     *        The calendar.
     * @return True if the value was non-null. If false is returned, the calendar should not be
     *         modified.
     * @throws ErrorException
     */
    abstract protected boolean get (Calendar cal)
        throws
            ErrorException;

    /**
     * @see JDBCDataSource#get(Calendar)
     * @param cal
     *        The calendar to modify and use.
     * @return The time, or null.
     */
    protected Time doGetTime (Calendar cal)
        throws
            ErrorException {

        assert cal != null;
        // get(cal) fills the calendar only when it returns true, so the calendar is read only on
        // that path.
        if (get(cal)) {
            setWasNull(false);
            // Only millisecond resolution survives here, since Time is built from the calendar's
            // millis.
            return new Time(cal.getTimeInMillis());
        }
        setWasNull(true);
        return null;
    }

    @Override
    /* @Nullable */public Time get ()
        throws
            ErrorException {

        // The shared local calendar is mutated by this call, so it must not be held across calls.
        return doGetTime(getLocalCalendarForConversions());
    }

    @Override
    public String getString ()
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        Time value = get();
        if (value == null) {
            // get() already set wasNull.
            return null;
        }
        else {
            // Formatting uses the source precision, so the digits shown match the column
            // definition.
            return NonTrivialJDBCConversions.timeToString(value, getLocalCalendarForConversions(), m_fracSecPrec);
        }
    }

    /**
    * @see JDBCDataSource#getTime(Calendar)
    * @param cal
    *        The calendar to use for conversion.
    * @return The value, or null.
    */
    @Override
    /* @Nullable */public Time getTime (/* @Nullable */Calendar cal)
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }
        return doGetTime(cal);
    }

    @Override
    public Timestamp getTimestamp (/* @Nullable */Calendar cal)
        throws
            ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException {

        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }

        if (get(cal)) {
            setWasNull(false);
            // The timestamp keeps whatever date the calendar carries, which the adapter fixes to
            // 1970-01-01.
            return new Timestamp(cal.getTimeInMillis());
        }
        setWasNull(true);
        return null;
    }

    /*
     * @see ConvertingJDBCDataSource#supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration)
     */
    @Override
    protected boolean supportsConversionToRegisteredType (IJDBCExecution.OutputParameterRegistration in_registration) {

        int sqlType = getSqlTypeFromRegistration(in_registration);
        switch (sqlType) {
            // TIME (92), TIMESTAMP (93), JAVA_OBJECT (2000) and character types are accepted as
            // registered output types.
            case 92:
            case 93:
            case 2000: {
                return true;
            }
            default: {
                return isCharType(sqlType);
            }
        }
    }
}
