/*
 * Lists the ids of the standard connection properties and gathers them into one read-only set,
 * built once when the class loads. keySet lets callers tell a standard id from a custom,
 * data-source-specific one, since any id outside the set is custom.
 */
package com.brameto.dsi.core.utilities;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The ids of the standard connection properties (IConnection.getProperty/setProperty). Any other
 * id is a custom property of the data source.
 */
public final class ConnPropertyKey
{
    /** Data source name (String). */
    public static final int DSN_NAME = 9;
    /** 1 when the connection to the data source is lost, 0 otherwise (Long). */
    public static final int CONNECTION_DEAD = 20;
    /** Name of the data source (String). */
    public static final int DATA_SOURCE_NAME = 22;
    /** Seconds to wait for the login, 0 for the driver's default (Long). */
    public static final int LOGIN_TIMEOUT = 23;
    /** DBMS name (String). */
    public static final int DBMS_NAME = 41;
    /** DBMS version (String). */
    public static final int DBMS_VERSION = 42;
    /** Server name (String). */
    public static final int SERVER_NAME = 101;
    /** User name (String). */
    public static final int USER_NAME = 139;
    /** Vendor name (String). */
    public static final int VENDOR_NAME = 169;
    /** Driver version (String). */
    public static final int DRIVER_VERSION = 170;
    /** Bit mask of the updates a result set supports: 1 delete, 2 insert, 4 update (Long). */
    public static final int RESULT_SET_UPDATE_SUPPORT = 1001;
    /** Catalogs are supported: "Y" or "N" (String). */
    public static final int CATALOG_SUPPORT = 1004;
    /** Schemas are supported: "Y" or "N" (String). */
    public static final int SCHEMA_SUPPORT = 1005;
    /** Stored procedures are supported: "Y" or "N" (String). */
    public static final int STORED_PROCEDURE_SUPPORT = 1006;
    /** The data source is read-only: "Y" or "N" (String). */
    public static final int READ_ONLY = 1007;
    /** Current schema (String). */
    public static final int CURRENT_SCHEMA = 1008;

    /**
     * Holds every constant declared above; it is filled only in the static block below.
     */
    private static final Set<Integer> s_keys;

    static
    {
        Set<Integer> keys = new TreeSet<Integer>();
        // This list must name every constant of the class; a new constant left out here would be
        // treated as a custom property by anything that checks keySet.
        Collections.addAll(keys, DSN_NAME, CONNECTION_DEAD, DATA_SOURCE_NAME, LOGIN_TIMEOUT, DBMS_NAME, DBMS_VERSION,
            SERVER_NAME, USER_NAME, VENDOR_NAME, DRIVER_VERSION,
            RESULT_SET_UPDATE_SUPPORT, CATALOG_SUPPORT, SCHEMA_SUPPORT, STORED_PROCEDURE_SUPPORT,
            READ_ONLY, CURRENT_SCHEMA);
        // Wrapped as unmodifiable so callers of keySet cannot add or remove ids in the shared set.
        s_keys = Collections.unmodifiableSet(keys);
    }

    /**
     * Private so the class is used only through its constants and keySet.
     */
    private ConnPropertyKey()
    {
    }

    /**
     * @return The ids of the standard connection properties (read-only).
     */
    public static Set<Integer> keySet()
    {
        return s_keys;
    }
}
