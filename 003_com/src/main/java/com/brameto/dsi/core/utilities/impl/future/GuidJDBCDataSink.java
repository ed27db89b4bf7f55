/*
 * Accepts a UUID, null, or UUID text and passes the value to the subclass's doSet. setNull allows
 * a fixed set of character, object and literal type codes and rejects all others. setString sends
 * null through setNull with CHAR, which lies in that allowed set.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

/** A {@link ConvertingJDBCDataSink} for Globally Unique ID's. */
public abstract class GuidJDBCDataSink extends ConvertingJDBCDataSink {
    /**
     * Create a new instance.
     */
    public GuidJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * Set the GUID value.
     *
     * @throws ErrorException If there is an error.
     */
    protected abstract void doSet(UUID toSet) throws ErrorException;

    @Override
    public void set(Object toSet)
            throws IncorrectTypeException, ErrorException {
        // Null is let through and reaches doSet as null.
        if (null != toSet && !(toSet instanceof UUID)) {
            throw new IncorrectTypeException();
        }
        doSet((UUID) toSet);
    }

    @Override
    public void setNull(int sqlType)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // The numeric literals and the listed Types constants all clear the value. Any other code
        // throws IncorrectTypeException.
        switch (sqlType) {
        case -11:
        case -10:
        case -9:
        case -8:
        case Types.LONGVARCHAR:
        case Types.NULL:
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.JAVA_OBJECT:
            doSet(null);
            break;
        default:
            throw new IncorrectTypeException();
        }
    }

    @Override
    public void setString(String x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (null == x) {
            setNull(Types.CHAR);
        } else {
            try {
                // The text is not trimmed, so surrounding spaces make fromString fail. A
                // hyphenated form such as "123e4567-e89b-12d3-a456-426614174000" parses. Any
                // IllegalArgumentException is rethrown as ConversionFailed.
                doSet(UUID.fromString(x));
            } catch (IllegalArgumentException e) {
                throw new ConversionFailed(e);
            }
        }
    }
}
