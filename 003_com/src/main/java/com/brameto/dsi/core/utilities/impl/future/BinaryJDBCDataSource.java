/*
 * Exposes a byte-array value from the abstract get() as hex text, a character reader, a byte
 * stream or raw bytes. Every getter derives its result from get() or from getAsInputStream, so a
 * subclass that overrides getAsInputStream also changes what getAsReader yields. The conversion
 * check accepts type code 2000 plus character and binary types.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * An implementation of {@link IJDBCDataSource} that handles all the type conversion for 'byte[]'.
 */
public abstract class BinaryJDBCDataSource extends ConvertingJDBCDataSource {
    /**
     * Constructor.
     *
     * @param warningListener The warning listener to add warnings to.
     */
    public BinaryJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    ///////////////////////////
    // Required get methods. //
    ///////////////////////////
    /** {@inheritDoc} */
    @Override
    public abstract byte[] get() throws ErrorException;

    /////////////////////////////////////////
    // All CHAR/LONGVARCHAR type methods. //
    /////////////////////////////////////////
    /** {@inheritDoc} */
    @Override
    public Reader getAsReader() throws IncorrectTypeException, ConversionFailed, ErrorException {
        // Goes through getAsInputStream rather than get(), so an overridden stream source feeds
        // the reader too.
        InputStream value = getAsInputStream();
        // A null value gives a null reader rather than an empty one.
        return (value == null) ? null : new NonTrivialJDBCConversions.HexStringReader(value, true);
    }

    /////////////
    // String. //
    /////////////
    /** {@inheritDoc} */
    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        byte value[] = get();
        // Null stays null; otherwise bytesToHex renders the bytes as text.
        return (value == null) ? null : NonTrivialJDBCConversions.bytesToHex(value);
    }

    //////////////////////////////
    // All Binary type methods. //
    //////////////////////////////
    /** {@inheritDoc} */
    @Override
    public InputStream getAsInputStream() throws ErrorException {
        byte value[] = get();
        // A new ByteArrayInputStream is built over the array on each call, so every caller gets
        // its own read position starting at zero.
        return (value == null) ? null : new ByteArrayInputStream(value);
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getBytes() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // This method adds no copy of its own, so the caller receives whatever array get()
        // returned.
        return get();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration in_registration) {
        int sqlType = getSqlTypeFromRegistration(in_registration);

        // Type code 2000 is always accepted; any other code passes only if isCharType or
        // isBinaryType reports it.
        switch(sqlType) {
            case 2000:
                return true;
            default:
                return isCharType(sqlType) || isBinaryType(sqlType);
        }
    }
}
