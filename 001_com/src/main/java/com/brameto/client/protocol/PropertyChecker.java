package com.brameto.client.protocol;

/**
 * Defines the methods for checking whether property ID is used by database
 * client library. This interface should be implemented by the database
 * client library.
 *
 */
public interface PropertyChecker
{
    /**
     * Check whether the given statement property ID is used by database client
     * library.
     *
     * @param id [IN] statement property ID
     *
     * @return true if it is used by the client library, false otherwise
     */
    public boolean isKnownStmtProp(int id);

    /**
     * Check whether the given connection property ID is used by database client
     * library.
     *
     * @param id [IN] connection property ID
     *
     * @return true if it is used by the client library, false otherwise
     */
    public boolean isKnownConnProp(int id);

    /**
     * Check whether given JDBC connection property ID is used by database client
     * library.
     * @param id [IN] JDBC connection property ID
     * @return true if it is used by the client library, false otherwise
     */
    public boolean isJDBCConnProp(int id);
}
