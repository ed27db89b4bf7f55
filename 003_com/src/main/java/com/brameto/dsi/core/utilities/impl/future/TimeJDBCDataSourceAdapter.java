package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Time;
import java.util.Calendar;

/**
 * Data source that maps JDBC-specific calls onto more generic calls, for columns of TIME
 * @see ISqlDataSource.get() (type java.sql.Time).
 *
 */
public class TimeJDBCDataSourceAdapter extends TimeJDBCDataSource {

    /**
     * The wrapped data source.
     */
    private final ISqlDataSource m_wrapped;

    /**
     * Re-usable calendar for setting dates during conversion.
     */
    private final Calendar m_localCalendar = Calendar.getInstance();

    /**
     * Creates a new adapter with the given wrapped data source.
     *
     * @param toWrap
     *        The wrapped data source.
     * @param meta
     *        Meta data object from source column.
     * @param warningListener
     *        Data source for handling warnings.
     */
    public TimeJDBCDataSourceAdapter (ISqlDataSource toWrap, TypeMetadata meta, IWarningListener warningListener) {
        super(warningListener, meta);
        if (toWrap == null) {
            // Deliberately provoke NullPointerException.
            throw (NullPointerException) null;
        }
        m_wrapped = toWrap;
    }

    /**
     * @return The wrapped data source.
     */
    protected final ISqlDataSource getWrapped () {
        return m_wrapped;
    }

    @Override
    protected boolean get (Calendar cal)
        throws
            ErrorException {

        assert cal != null;

        // The cast assumes the wrapped source yields a Time or null.
        Time value = (java.sql.Time) m_wrapped.get();

        if (value == null) {
            // Don't touch the calendar. super-class will handle that.
            return false;
        }

        // value can contain dates from 1970, HOWEVER to work around limitations of non-multiply-
        // adjusting (non-zulu) time zones, it seems the best we can do is actually return a date.

        m_localCalendar.clear();
        // The value's millis are read into a separate calendar so the caller's calendar receives
        // only the time fields.
        m_localCalendar.setTimeInMillis(value.getTime());

        // Fix the date to 1970-01-01, copy time across.

        cal.set(1970,
            Calendar.JANUARY,
            1,
            m_localCalendar.get(Calendar.HOUR_OF_DAY),
            m_localCalendar.get(Calendar.MINUTE),
            m_localCalendar.get(Calendar.SECOND));
        // Milliseconds are set separately because the six-argument set() does not touch them.
        cal.set(Calendar.MILLISECOND, m_localCalendar.get(Calendar.MILLISECOND));

        // Note: could clear and then write calendar fields from value, just in case user's
        // java.sql.Time validates fields or clears reserved fields.

        return true;
    }
}
