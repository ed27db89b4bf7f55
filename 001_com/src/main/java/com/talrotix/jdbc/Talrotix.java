package com.talrotix.jdbc;

/**
 * Constants for the driver.
 */
public class Talrotix {

    /** The name of the Catalog for the Talrotix database. */
    public static final String KI_CATALOG = "Talrotix";

    /** The name of the Schema for the Talrotix database. */
    public static final String KI_ROOT_SCHEMA = "ROOT";

    /** The name of the component presented to Simba */
    public static final String KI_COMPONENT_NAME = "TalrotixJDBC";

    // Error Codes.

    /**
     * Basic Talrotix error code.
     */
    public static final int KI_ERROR = 101;

}  // end class Talrotix
