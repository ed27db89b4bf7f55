package com.talrotix.jdbc.exceptions;

/**
 * The message bundle keys used by {@link KiMessages}.
 */
public enum KiMessageKey 
{
    /***CONFIGURE DRIVER PARAMETERS***/

    CONN_DEFAULT_PROP_ERR,
    
    /**
     * Each constant's name is the bundle key, so renaming one changes which message is found.
     */
    DRIVER_DEFAULT_PROP_ERR,

    /***HANDLE METADATA***/

    METADATA_COLUMN_NOT_FOUND,

    /***FETCHING RESULTS***/

    GPUDB_ERR,
    
    GENERAL_ERR,

    UNKNOWN_TYPE_ERR;
}
