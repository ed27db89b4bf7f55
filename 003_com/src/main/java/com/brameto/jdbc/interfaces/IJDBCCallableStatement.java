package com.brameto.jdbc.interfaces;

import java.sql.CallableStatement;

/**
 * Provides additional jdbc capabilities on top of a {@link java.sql.CallableStatement}.
 *
 */
public interface IJDBCCallableStatement extends IJDBCPreparedStatement, CallableStatement, IndexedJDBCDataSource
{
}
