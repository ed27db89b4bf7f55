package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.utilities.CalendarSetter;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Date;
import java.util.Calendar;

/**
 * A {@link DateJDBCDataSink} that wraps an {@link ISqlDataSink}.
 *
 * Implement doSet by adjusting the date with the calendar and passing it through to the wrapped sink.
 */
public class DateJDBCDataSinkAdapter extends DateJDBCDataSink {
    /** The wrapped 'ISqlDataSink'. */
    private final ISqlDataSink m_wrapped;

    /**
     * Constructor.
     *
     * @param toWrap The 'ISqlDataSink' this will wrap.
     * @param warningListener The warning listener to add warnings to.
     */
    public DateJDBCDataSinkAdapter(ISqlDataSink toWrap, IWarningListener warningListener) {
        super(warningListener);

        if (null == toWrap) {
            throw new NullPointerException();
        }

        m_wrapped = toWrap;
    }

    /**
     * @return The wrapped 'ISqlDataSink'.
     */
    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    /////////////////////////////////////////
    // DateJDBCDataSink Implementation.
    /////////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    protected void doSet(Date toSet, Calendar cal) throws ErrorException {
        try{
            // Only a non-null date is shifted into the calendar's zone; null is passed on with no
            // calendar lookup.
            m_wrapped.set(toSet == null ? null : CalendarSetter.getDate(toSet, cal));
         }
        catch(ConversionFailed ex){
            // The value is already a Date, so conversion errors from the sink are treated as
            // unreachable and rethrown unchecked.
            throw new RuntimeException("Should never happen!", ex);
        }
        catch(IncorrectTypeException ex){
            throw new RuntimeException("Should never happen!", ex);
        }
    }
}
