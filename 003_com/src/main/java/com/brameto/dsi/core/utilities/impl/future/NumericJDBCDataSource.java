package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.support.IWarningListener;

import java.sql.Types;

/**
 * Class for implementing JDBC data sources to sit on-top of SQL data sources and handle converting numeric values to only
 * supported types.
 * <p>
 * For the registered output types handled by this abstract class, see
 * {@link #supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration)}.
 */
public abstract class NumericJDBCDataSource
    extends
        ConvertingJDBCDataSource
{

    /**
     * Create a new numeric data source
     * 
     * @param warning_listener nullable warning listener
     */
    public NumericJDBCDataSource (IWarningListener warning_listener)
    {
        super(warning_listener);
    }

    @Override
    protected boolean supportsConversionToRegisteredType (IJDBCExecution.OutputParameterRegistration in_registration)
    {
        // The registered output type decides the answer, not the source value.
        final int sql_type = this.getSqlTypeFromRegistration(in_registration);
        switch (sql_type)
        {
            case Types.BIT:
            case Types.BOOLEAN:
            // JAVA_OBJECT is accepted because get returns a boxed number as the object.
            case Types.JAVA_OBJECT:
                return true;
            default:
                // Otherwise any character or numeric type is supported.
                return isCharType(sql_type) || isNumericType(sql_type);
        }
    }

}
