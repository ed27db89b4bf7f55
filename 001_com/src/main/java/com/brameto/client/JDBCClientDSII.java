/*
 * Holds fixed constants: catalog, schema and table names, a logging component name, and a numeric
 * client identifier.
 */
package com.brameto.client;

public class JDBCClientDSII {
    public static final String UL_CATALOG = "FakeCatalog";

    public static final String UL_SCHEMA = "FakeSchema";

    public static final String UL_TABLE = "Person";

    /**
     * Unique logging component name for this component.
     */
    public static final String UL_COMPONENT_NAME = "JDBCClient";

    public static final int CLIENT_ID = 65536;
}
