package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

/** A {@link FloatJDBCDataSource} which adapts an {@link ISqlDataSource}. */
public class FloatJDBCDataSourceAdapter extends FloatJDBCDataSource {
    /** The wrapped source. */
    private final ISqlDataSource m_wrapped;

    /**
     * Create a new instance.
     *
     * @throws NullPointerException if {@code toWrap} is null
     */
    public FloatJDBCDataSourceAdapter(ISqlDataSource toWrap,
            IWarningListener warningListener) {
        super(warningListener);
        if (null == toWrap) {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    /** @return The wrapped source. */
    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    public float getFloat()
            throws ErrorException, SQLException {
        // The cast throws ClassCastException if the wrapped source yields anything but a Float or
        // null.
        Float result = (Float) m_wrapped.get();
        if (null == result) {
            // Null is reported as 0.0f with wasNull set, which is the convention the getters in
            // FloatJDBCDataSource test.
            setWasNull(true);
            return 0.0f;
        } else {
            setWasNull(false);
            return result;
        }
    }
}
