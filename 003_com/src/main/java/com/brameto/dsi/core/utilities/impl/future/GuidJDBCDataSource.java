/*
 * Turns the UUID from the subclass's get into text and decides which registered output types it
 * can convert to.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

/** A {@link ConvertingJDBCDataSource} for Globally Unique ID's. */
public abstract class GuidJDBCDataSource extends ConvertingJDBCDataSource {
    /**
     * Create a new instance.
     */
    public GuidJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    @Override
    public abstract UUID get()
            throws ErrorException;

    @Override
    public String getString()
            throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        UUID value = get();
        if (null == value) {
            return null;
        } else {
            // UUID.toString yields the 36-character hyphenated lowercase form.
            return value.toString();
        }
    }

    @Override
    protected boolean supportsConversionToRegisteredType(
            IJDBCExecution.OutputParameterRegistration in_registration) {
        // JAVA_OBJECT and the literal -11 are accepted directly. Every other code is accepted only
        // if isCharType says so.
        int sqlType = getSqlTypeFromRegistration(in_registration);
        switch (sqlType) {
        case -11:
        case Types.JAVA_OBJECT:
            return true;
        default:
            return isCharType(sqlType);
        }
    }
}
