package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
 * An implementation of {@link IJDBCDataSink} that handles all the type conversion for arrays.
 */
public abstract class ArrayJDBCDataSink extends ConvertingJDBCDataSink {

    /**
     * Constructor.
     *
     * @param warningListener The warning listener to add warnings to.
     */
    public ArrayJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * The data engine will implement this for arrays and thus only the _set is implemented in this class.
     *
     * @param value The array to set, may be null.
     * @throws ErrorException If there is an error.
     */
    protected abstract void doSet(IArray value) throws ErrorException;

    ///////////////////////////
    // Required set methods. //
    ///////////////////////////
    /** {@inheritDoc} */
    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException {
        // A null value is passed through as a null array rather than rejected, so callers can
        // clear the value without naming a SQL type.
        if (toSet == null) {
            doSet(null);
        } else if (toSet instanceof IJDBCArray) {
            // Only the DSI array inside the JDBC wrapper reaches the data engine; any other object
            // type is refused below.
            doSet(((IJDBCArray) toSet).getDSIArray());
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
         // Accepts NULL (0), JAVA_OBJECT (2000) and ARRAY (2003) as the declared type; any other
         // type code is an incorrect type for an array sink.
         switch(sqlType) {
             case 0:
                 // fall-through
             case 2000:
                 // fall-through
             case 2003:
                 doSet(null);
                 break;
             default:
                 throw new IncorrectTypeException();
         }
    }

    /////////
    // Obj //
    /////////

    @Override
    public void setArray(IJDBCArray x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {

        if(x == null)
        {
             // Routed through setNull with ARRAY so a null argument follows the same type check as
             // an explicit null.
             setNull(2003);
        }
        else
        {
            doSet(x.getDSIArray());
        }
    }
}
