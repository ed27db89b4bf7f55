package com.brameto.jdbc.interfaces;

import java.sql.PreparedStatement;

/**
 * A JDBC prepared statement that exposes somewhat more functionality than
 * the JDBC interface normally provides.
 *
 */
public interface IJDBCPreparedStatement extends IJDBCStatement, PreparedStatement
{
}
