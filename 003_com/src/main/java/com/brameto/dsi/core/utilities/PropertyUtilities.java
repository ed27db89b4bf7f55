/*
 * Reads and writes the catalog, schema, stored-procedure and read-only capability properties of an
 * IConnection as "Y" or "N" strings. Each public method passes one ConnPropertyKey id to the
 * private isSet or set helper, which goes through the connection's getProperty or setProperty, so
 * any ErrorException from the connection reaches the caller. A value written by set is read back
 * as true only when it was "Y".
 */
package com.brameto.dsi.core.utilities;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.support.exceptions.ErrorException;

/**
 * Sets and reads the standard capability properties of a connection ("Y"/"N" strings).
 */
public final class PropertyUtilities
{
    private PropertyUtilities()
    {
    }

    /**
     * @param connection The connection.
     * @return Whether the connection supports catalogs.
     * @throws ErrorException If the property cannot be read.
     */
    public static boolean hasCatalogSupport(IConnection connection) throws ErrorException
    {
        return isSet(connection, ConnPropertyKey.CATALOG_SUPPORT);
    }

    /**
     * @param connection The connection.
     * @return Whether the connection supports schemas.
     * @throws ErrorException If the property cannot be read.
     */
    public static boolean hasSchemaSupport(IConnection connection) throws ErrorException
    {
        return isSet(connection, ConnPropertyKey.SCHEMA_SUPPORT);
    }

    /**
     * @param connection The connection.
     * @return Whether the connection supports stored procedures.
     * @throws ErrorException If the property cannot be read.
     */
    public static boolean hasStoredProcedureSupport(IConnection connection) throws ErrorException
    {
        return isSet(connection, ConnPropertyKey.STORED_PROCEDURE_SUPPORT);
    }

    /**
     * @param connection The connection.
     * @return Whether the data source is read-only.
     * @throws ErrorException If the property cannot be read.
     */
    public static boolean isReadOnly(IConnection connection) throws ErrorException
    {
        return isSet(connection, ConnPropertyKey.READ_ONLY);
    }

    /**
     * @param connection The connection.
     * @param supported Whether catalogs are supported.
     * @throws ErrorException If the property cannot be set.
     */
    public static void setCatalogSupport(IConnection connection, boolean supported) throws ErrorException
    {
        set(connection, ConnPropertyKey.CATALOG_SUPPORT, supported);
    }

    /**
     * @param connection The connection.
     * @param supported Whether schemas are supported.
     * @throws ErrorException If the property cannot be set.
     */
    public static void setSchemaSupport(IConnection connection, boolean supported) throws ErrorException
    {
        set(connection, ConnPropertyKey.SCHEMA_SUPPORT, supported);
    }

    /**
     * @param connection The connection.
     * @param supported Whether stored procedures are supported.
     * @throws ErrorException If the property cannot be set.
     */
    public static void setStoredProcedureSupport(IConnection connection, boolean supported)
        throws ErrorException
    {
        set(connection, ConnPropertyKey.STORED_PROCEDURE_SUPPORT, supported);
    }

    /**
     * @param connection The connection.
     * @param readOnly Whether the data source is read-only.
     * @throws ErrorException If the property cannot be set.
     */
    public static void setReadOnly(IConnection connection, boolean readOnly) throws ErrorException
    {
        set(connection, ConnPropertyKey.READ_ONLY, readOnly);
    }

    /**
     * Returns true only when the property exists and its text is "Y" in either case. An unset
     * property, a Variant with a null value, "N" and longer text such as "yes" all give false.
     */
    private static boolean isSet(IConnection connection, int key) throws ErrorException
    {
        Variant value = connection.getProperty(key);
        return (null != value) && "Y".equalsIgnoreCase(value.getString());
    }

    /**
     * Writes "Y" for true and "N" for false through Variants.makeWString, so isSet reads the same
     * flag back. Whether the value is accepted is up to the connection's setProperty.
     */
    private static void set(IConnection connection, int key, boolean value) throws ErrorException
    {
        connection.setProperty(key, Variants.makeWString(value ? "Y" : "N"));
    }
}
