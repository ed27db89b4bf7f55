/*
 * Exposes a nullable Boolean from the abstract get() through string, boolean and numeric getters,
 * mapping true to 1 and false to 0. getShort through getDouble all widen the result of getByte, so
 * changing getByte changes every integral and floating getter. A null value gives null from the
 * string and BigDecimal getters but false or zero from the primitive ones, since primitives cannot
 * carry null.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * An implementation of {@link IJDBCDataSource} that handles all the type conversion for 'boolean'.
 */
public abstract class BitBooleanJDBCDataSource extends NumericJDBCDataSource {
    /**
     * Constructor.
     *
     * @param warningListener The warning listener to add warnings to.
     */
    public BitBooleanJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    ///////////////////////////
    // Required get methods. //
    ///////////////////////////
    /** {@inheritDoc} */
    @Override
    public abstract Boolean get() throws ErrorException;

    /////////////
    // String. //
    /////////////
    /** {@inheritDoc} */
    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        Boolean value = get();
        // True renders as "1" and false as "0", not as "true" or "false".
        return (value == null) ? null : (value ? "1" : "0");
    }

    ///////////////
    // Boolean. //
    ///////////////
    /** {@inheritDoc} */
    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        Boolean value = get();
        // Null is mapped to false here instead of letting auto-unboxing throw a
        // NullPointerException.
        return (value == null) ? false : value;
    }

    ////////////////////////
    // Numeric methods. //
    ////////////////////////
    /** {@inheritDoc} */
    @Override
    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        Boolean value = get();
        // Null and false both give 0, so callers of the primitive getters cannot tell them apart.
        return (value == null) ? (byte)0 : (value ? (byte)1 : (byte)0);
    }

    /** {@inheritDoc} */
    @Override
    public short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // Widens getByte's 0 or 1; getInt, getLong, getFloat and getDouble do the same, so for
        // example true yields 1.0 from getDouble.
        return getByte();
    }

    /** {@inheritDoc} */
    @Override
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getByte();
    }

    /** {@inheritDoc} */
    @Override
    public long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getByte();
    }

    /** {@inheritDoc} */
    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getByte();
    }

    /** {@inheritDoc} */
    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        return getByte();
    }

    /////////////////////////
    // Numeric/Decimal. //
    /////////////////////////
    /** {@inheritDoc} */
    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // Unlike getByte, a null value stays null here instead of becoming zero.
        Boolean value = get();
        if (value == null) {
            return null;
        } else if (value) {
            // BigDecimal.ONE and BigDecimal.ZERO both have scale zero, so the result compares
            // equal to a plain 1 or 0.
            return BigDecimal.ONE;
        } else {
            return BigDecimal.ZERO;
        }
    }
}
