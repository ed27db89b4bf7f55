/*
 * Reads a float from the subclass's getFloat and derives every other getter's type from it. A SQL
 * NULL comes back from getFloat as 0.0f with wasNull set, so the getters that return objects test
 * both before returning null. The integer getters widen the value to double, call a converter with
 * the listener, and then call handleConversionResult. That method reads the listener's status
 * afterwards, so the conversion must run before the check.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/** A {@link NumericJDBCDataSource} for float values. */
public abstract class FloatJDBCDataSource extends NumericJDBCDataSource {
    /**
     * Create a new instance.
     */
    public FloatJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * Handle the result of attempting to convert a float value.
     *
     * @param sourceValue The original value.
     * @param getterMethod The JDBC method from which conversion was attempted.
     * @throws ConversionFailed if the result of conversion indicates a failure.
     */
    protected final void handleConversionResult(float sourceValue, String getterMethod)
            throws ConversionFailed {
        // Only a truncation or overflow status acts here. Any other status returns with no effect.
        switch (getListener().getStatus()) {
        case FRACTIONAL_TRUNCATION:
            onFractionalTruncation(sourceValue, 0, getterMethod);
            break;
        case OVERFLOW:
            onOverflow(sourceValue, getterMethod);
            break;
        default:
            break;
        }
    }

    @Override
    public Float get()
            throws ErrorException {
        try {
            float result = getFloat();
            // wasNull is consulted only when the value is 0.0f. A genuine zero with wasNull false
            // is still returned as 0.0.
            if (0.0f == result && wasNull()) {
                return null;
            } else {
                return result;
            }
        } catch (Exception e) {
            // Every exception, ErrorException included, is wrapped as unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getString()
            throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        float value = getFloat();
        if (0.0f == value && wasNull()) {
            return null;
        } else {
            // Float.toString gives the shortest form that identifies the float, so 1.5f gives
            // "1.5" and 1e10f gives "1.0E10".
            return Float.toString(value);
        }
    }

    @Override
    public boolean getBoolean()
            throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // NaN compares unequal to zero and yields true, while -0.0f equals 0.0f and yields false.
        // A NULL reads as 0.0f, which yields false.
        return 0.0f != getFloat();
    }

    @Override
    public byte getByte()
            throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        float value = getFloat();
        // The float widens to double for the converter. The status that the converter leaves in
        // the listener is checked on the next line.
        byte result = NonTrivialJDBCConversions.DoubleConverter.toByte(value, getAndClearListener());
        handleConversionResult(value, "getByte");
        return result;
    }

    @Override
    public short getShort()
            throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        float value = getFloat();
        short result = NonTrivialJDBCConversions.DoubleConverter.toShort(value, getAndClearListener());
        handleConversionResult(value, "getShort");
        return result;
    }

    @Override
    public int getInt()
            throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        float value = getFloat();
        int result = NonTrivialJDBCConversions.DoubleConverter.toInt(value, getAndClearListener());
        handleConversionResult(value, "getInt");
        return result;
    }

    @Override
    public long getLong()
            throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        float value = getFloat();
        long result = NonTrivialJDBCConversions.DoubleConverter.toLong(value, getAndClearListener());
        handleConversionResult(value, "getLong");
        return result;
    }

    @Override
    public abstract float getFloat()
            throws ErrorException, SQLException;

    @Override
    public double getDouble()
            throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException {
        // The widening is exact but shows the float's binary error: 0.1f returns
        // 0.10000000149011612.
        return getFloat();
    }

    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed,
                SQLException {
        float result = getFloat();
        if (0.0f == result && wasNull()) {
            return null;
        } else {
            // valueOf uses the double's string form, so 0.1f gives 0.10000000149011612. A NaN or
            // infinite value makes valueOf throw NumberFormatException.
            return BigDecimal.valueOf(result);
        }
    }
}
