package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * An implementation of {@link IJDBCDataSink} that handles all the type conversion for 'boolean'.
 */
public abstract class BitBooleanJDBCDataSink extends ConvertingJDBCDataSink {

    /**
     * Constructor.
     *
     * @param warningListener The warning listener to add warnings to.
     */
    public BitBooleanJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * The data engine will implement this for 'Boolean' and thus only the _set is implemented in this class.
     *
     * @param toSet The value to set, may be null.
     * @throws ErrorException If there is an error.
     */
    protected abstract void doSet(Boolean toSet) throws ErrorException;

    ///////////////////////////
    // Required set methods. //
    ///////////////////////////
    /** {@inheritDoc} */
    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException {
        // Null and Boolean go through unchanged, and a cast of null to Boolean stays null.
        if (null == toSet || toSet instanceof Boolean) {
            doSet((Boolean)toSet);
        } else if (toSet instanceof Number) {
            Number number = (Number)toSet;
            // Any nonzero number is true, compared as a double: 0.5 gives true and -0.0 gives
            // false. NaN also gives true, because it is never equal to 0.
            doSet(0 != number.doubleValue());
        } else {
            throw new IncorrectTypeException();
        }
    }

    //////////
    // Null //
    //////////
    /** {@inheritDoc} */
    @Override
    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
         // Null is allowed for character, numeric, BIT/BOOLEAN and JAVA_OBJECT declared types,
         // which are the types this sink converts from; any other type is rejected.
         switch(sqlType) {
             case -10:
             case -9:
             case -8:
             case -7:
             case -6:
             case -5:
             case -1:
             case 0:
             case 1:
             case 2:
             case 3:
             case 4:
             case 5:
             case 6:
             case 7:
             case 8:
             case 12:
             case 16:
             case 2000:
                 doSet(null);
                 break;
             default:
                 throw new IncorrectTypeException();
         }
    }

    //////////
    // Bit //
    //////////
    /** {@inheritDoc} */
    @Override
    public void setBoolean(boolean x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        doSet(x);
    }

    ////////////
    // Tiny. //
    ////////////
    /** {@inheritDoc} */
    @Override
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // The narrower numeric setters all map zero to false and any other value to true, for
        // example 2 becomes true.
        setBoolean((x != 0));
    }

    /////////////
    // Small. //
    /////////////
    /** {@inheritDoc} */
    @Override
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setBoolean((x != 0));
    }

    ///////////
    // Int. //
    ///////////
    /** {@inheritDoc} */
    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setBoolean((x != 0));
    }

    ////////////
    // Long. //
    ////////////
    /** {@inheritDoc} */
    @Override
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setBoolean((x != 0));
    }

    /////////////
    // Float. //
    /////////////
    /** {@inheritDoc} */
    @Override
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // -0.0F equals 0.0F, so it becomes false.
        setBoolean(x != 0.0F);
    }

    //////////////
    // Double. //
    //////////////
    /** {@inheritDoc} */
    @Override
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        setBoolean(x != 0.0);

    }

    /////////////////////////
    // Numeric/Decimal. //
    /////////////////////////
    /** {@inheritDoc} */
    @Override
    public void setBigDecimal(BigDecimal x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (x == null) {
            // A null decimal is recorded as a NULL of type DECIMAL (3), which setNull accepts.
            setNull(3);
        } else {
            // Compare by value so that zero with any scale counts as false.
            setBoolean(x.signum() != 0);
        }
    }

    /////////////////////////////////////////
    // All CHAR/LONGVARCHAR type methods. //
    /////////////////////////////////////////
    @Override
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (x == null) {
            // A null string is recorded as a NULL of type CHAR (1).
            setNull(1);
        } else {
            // The accepted spellings and any rejection are decided by stringToBoolean.
            setBoolean(NonTrivialJDBCConversions.stringToBoolean(x));
        }
    }

}
