package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * An implementation of {@link IJDBCDataSink} that handles all the type conversion for 'byte[]'.
 */
public abstract class BinaryJDBCDataSink extends ConvertingJDBCDataSink {
    /**
     * Constructor.
     *
     * @param warningListener The warning listener to add warnings to.
     */
    public BinaryJDBCDataSink(IWarningListener warningListener) {
        super(warningListener);
    }

    /**
     * The data engine will implement this for 'byte[]' and thus only the _set is implemented in this class.
     *
     * @param toSet The value to set, may be null.
     * @throws ErrorException If there is an error.
     */
    protected abstract void doSet(byte[] toSet) throws ErrorException;

    /**
     * The data engine will implement this for 'InputStream' and thus only the _set is implemented in this class.
     *
     * @param toSet The value to set.
     * @throws ErrorException If there is an error.
     */
    protected abstract void doSet(InputStream toSet) throws ErrorException;

    ///////////////////////////
    // Required Set methods. //
    ///////////////////////////
    /** {@inheritDoc} */
    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException {
        // Null is sent as a null byte array, so the engine sees one null form regardless of which
        // setter was used.
        if (null == toSet) {
            doSet((byte[])null);
        } else if (toSet instanceof byte[]) {
            doSet((byte[])toSet);
        } else if (toSet instanceof InputStream) {
            // Streams are handed over as they are rather than read into a byte array here.
            doSet((InputStream)toSet);
        } else {
            throw new IncorrectTypeException();
        }
    }

    ///////////////////////
    // All NULL methods. //
    ///////////////////////
    /** {@inheritDoc} */
    @Override
    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
         // Accepts LONGVARBINARY (-4), VARBINARY (-3), BINARY (-2) and NULL (0); any other
         // declared type is rejected.
         switch(sqlType) {
             case -4:
                 // fall-through
             case -3:
                 // fall-through
             case -2:
                 // fall-through
             case 0:
                 doSet((byte[])null);
                 break;
             default:
                 throw new IncorrectTypeException();
         }
    }

    //////////////////////////////
    // All Binary type methods. //
    //////////////////////////////
    /** {@inheritDoc} */
    @Override
    public void setBytes(byte[] x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        doSet(x);
    }

    /** {@inheritDoc} */
    @Override
    public void setBinaryStream(InputStream x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        doSet(x);
    }
}
