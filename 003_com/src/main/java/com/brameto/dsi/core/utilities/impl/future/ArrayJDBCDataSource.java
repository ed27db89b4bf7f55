/*
 * Exposes an array value fetched by the abstract get() through JDBC-style getters, and reports
 * which registered output parameter types it can convert to. Subclasses supply only get();
 * getString and getArray each call it anew, and the conversion check reads the SQL type out of a
 * registration through inherited helpers.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
 * An implementation of {@link IJDBCDataSource} that handles all the type conversion for arrays.
 */
public abstract class ArrayJDBCDataSource extends ConvertingJDBCDataSource {

    /**
     * Constructor.
     *
     * @param warningListener The warning listener to add warnings to.
     */
    public ArrayJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    ///////////////////////////
    // Required get methods. //
    ///////////////////////////
    /** {@inheritDoc} */
    @Override
    public abstract IArray get() throws ErrorException;

    /////////////
    // String. //
    /////////////
    /** {@inheritDoc} */
    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        // Each call fetches a fresh value from get(), so nothing is cached between getters.
        IArray result = get();
        // A null array maps to a null string rather than a failure; otherwise the array's own
        // string representation is returned.
        return (result == null) ? null : result.getStringRepresentation();
    }

    /////////////////
    // Obj/Array. //
    /////////////////

    /** {@inheritDoc} */
    @Override
    public IArray getArray() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException {
        return get();
    }

    ///////////////////
    // Helper method //
    ///////////////////

    /** {@inheritDoc} */
    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration in_registration) {
        int sqlType = getSqlTypeFromRegistration(in_registration);

        // Codes 2000 and 2003 are accepted directly; any other code is accepted only when
        // isCharType reports it as a character type, which lines up with getString being
        // available.
        switch(sqlType) {
            case 2000:
                // fall-through
            case 2003:
                return true;
            default:
                return isCharType(sqlType);
        }
    }
}
