package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.jdbc.jdbc41.S41ParameterMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.util.ArrayList;

/**
 * JDBC 4.2 implementation of S41ParameterMetaData.
 */
public class S42ParameterMetaData extends S41ParameterMetaData
{

    /**
     * Create a new ParameterMetaData for the given PreparedStatement using a logger.
     * 
     * @param in_paramsMetaData The ParameterMetaData of the prepared statement being represented
     * @param in_logger Logger instance
     * @param in_warningListener IWarningListener instance
     */
    public S42ParameterMetaData(
            ArrayList<ParameterMetadata> in_paramsMetaData, ILogger in_logger, IWarningListener in_warningListener)
    {
        // No JDBC 4.2-specific behaviour; all parameter metadata handling comes from the JDBC 4.1
        // class.
        super(in_paramsMetaData, in_logger, in_warningListener);
    }

}
