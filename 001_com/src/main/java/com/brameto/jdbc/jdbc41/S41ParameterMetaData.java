package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.jdbc.common.SParameterMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.util.ArrayList;

/**
 * S41ParameterMetaData is a default implementation of the JDBC
 * ParameterMetaData API layer.
 * <p>
 * The ParameterMetaData represents the metadata of the parameters in a
 * PreparedStatement object. This class provides the return types of the JDBC
 * ParameterMetaData API for JDBC 4.1.
 */
public class S41ParameterMetaData extends SParameterMetaData
{
    /**
     * S41ParameterMetaData constructor.
     * 
     * @param metadata
     *            List of ParameterMetadata instances that represent metadata
     *            for each parameter in a PreparedStatement object.
     * @param logger
     *            Used for logging calls to JDBC API functions.
     * @param warningListener
     *            Listener used to propagate warnings.
     */
    public S41ParameterMetaData(
        ArrayList<ParameterMetadata> metadata, 
        ILogger logger, 
        IWarningListener warningListener)
    {
        // Adds no behaviour; it exists so that prepared statements expose a JDBC 4.1 parameter
        // metadata type.
        super(metadata, logger, warningListener);
    }
}
