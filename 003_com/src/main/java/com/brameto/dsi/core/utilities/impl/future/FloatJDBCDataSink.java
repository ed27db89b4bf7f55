/*
 * Narrows numbers and numeric text to float and hands the result to the subclass's doSet. Every
 * integer, double and BigDecimal setter ends in setFloat, so a subclass that overrides setFloat
 * changes all of those paths. set(Object) and setFloat call doSet directly. A null from set
 * reaches doSet as null, while a null BigDecimal or String goes to setNull with a type code
 * instead.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/** A {@link NumberJDBCDataSink} for float values. */
public abstract class FloatJDBCDataSink extends NumberJDBCDataSink<Float> {
    /**
     * Create a new instance.
     */
    public FloatJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    @Override
    public void set(Object toSet)
            throws IncorrectTypeException, ErrorException {
        try {
            // Casting null to Float is legal, so a null argument reaches doSet as null.
            if (null == toSet || toSet instanceof Float) {
                doSet((Float) toSet);
            } else if (toSet instanceof Number) {
                // Any other Number is narrowed by floatValue, so a Double of 1e40 becomes Infinity
                // and no error is raised.
                doSet(((Number) toSet).floatValue());
            } else {
                throw new IncorrectTypeException();
            }
        } catch (ConversionFailed e) {
            // set does not declare ConversionFailed, so the exception is wrapped in an unchecked
            // one.
            throw new RuntimeException("Should never happen!", e);
        }
    }

    @Override
    public void setByte(byte x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setFloat(x);
    }

    @Override
    public void setShort(short x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setFloat(x);
    }

    @Override
    public void setInt(int x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setFloat(x);
    }

    @Override
    public void setLong(long x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // Widening int or long to float can round: 123456789 arrives as 123456792 because float
        // has a 24-bit significand.
        setFloat(x);
    }

    @Override
    public void setFloat(float x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        doSet(x);
    }

    @Override
    public void setDouble(double x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // The cast rounds to the nearest float, and magnitudes past the float range become
        // infinity rather than failing.
        setFloat((float) x);
    }

    @Override
    public void setBigDecimal(BigDecimal x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (null == x) {
            setNull(Types.DECIMAL);
        } else {
            // floatValue narrows first and setDouble casts back to float, so doSet receives
            // exactly x.floatValue().
            setDouble(x.floatValue());
        }
    }

    @Override
    public void setString(String x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (null == x) {
            setNull(Types.CHAR);
        } else {
            try {
                // Trimming lets padded text such as " 1.5 " parse. Any text that parseFloat
                // rejects becomes ConversionFailed, with the parse error as the cause.
                setFloat(Float.parseFloat(x.trim()));
            } catch (NumberFormatException e) {
                throw new ConversionFailed(e);
            }
        }
    }
}
