/*
 * Builds the JDBC wrapper objects that KiJDBC42DataSource asks for, still on top of
 * JDBC41ObjectFactory, with every creation call forwarded to the base class. Only connection
 * creation differs: the backward-compatibility flag from the constructor, which the data source
 * derives from its sub-protocol, is set on the DSI connection as a KiConnection before the base
 * class wraps it. Statement, prepared statement, callable statement and metadata creation are
 * plain pass-throughs.
 */
package com.talrotix.jdbc.core.jdbc42;

import com.talrotix.jdbc.core.KiConnection;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.jdbc.common.SCallableStatement;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SDatabaseMetaData;
import com.brameto.jdbc.common.SPreparedStatement;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc41.JDBC41ObjectFactory;
import com.brameto.support.ILogger;

import java.sql.SQLException;

/**
 * Implements the JDBC 4.2 ObjectFactory interface.
 */
public class KiJDBC42ObjectFactory extends JDBC41ObjectFactory {

	/**
	 * Fixed at construction and copied into every non-null connection that createConnection
	 * receives.
	 */
	protected boolean m_backwardCompatibility;

	/**
	 * @param backwardCompatibility - special flag for using old jdbc driver
	 */
	public KiJDBC42ObjectFactory( boolean backwardCompatibility ) {
		this.m_backwardCompatibility = backwardCompatibility;
	} // KiJDBC42ObjectFactory constructor()

	/**
	 * Implements ObjectFactory.createCallableStatement().
	 */
	protected SCallableStatement createCallableStatement(String sql, IStatement dsiStatement,
			SConnection parentConnection, int concurrency) throws SQLException {
		return super.createCallableStatement( sql, dsiStatement, parentConnection, concurrency );
	} // createCallableStatement()

	/**
	 * Implements ObjectFactory.createConnection().
	 */
	protected SConnection createConnection( IConnection dsiConnection, String url) throws SQLException {
		// Casting null succeeds, but a DSI connection of any other class throws ClassCastException
		// here.
		KiConnection kiconn = (KiConnection) dsiConnection;
		// A null connection skips the flag and still reaches the base factory.
		if (null != kiconn)
			kiconn.SetBackwardCompatibility(m_backwardCompatibility);
		
		// The wrapper is created only after the flag is already set on the underlying connection.
		return super.createConnection( dsiConnection, url );
	} // createConnection()

	/**
	 * Implements ObjectFactory.createDatabaseMetaData().
	 */
	protected SDatabaseMetaData createDatabaseMetaData(SConnection parentConnection, ILogger log) throws SQLException {
		// This and the remaining creators keep the base factory's behavior unchanged.
		return super.createDatabaseMetaData( parentConnection, log );
	} // createDatabaseMetaData()

	/**
	 * Implements ObjectFactory.createPreparedStatement().
	 */
	protected SPreparedStatement createPreparedStatement(String sql, IStatement dsiStatement,
			SConnection parentConnection, int concurrency) throws SQLException {
		return super.createPreparedStatement( sql, dsiStatement, parentConnection, concurrency );
	} // createPreparedStatement()

	/**
	 * Implements ObjectFactory.createStatement().
	 */
	protected SStatement createStatement(IStatement dsiStatement, SConnection parentConnection, int concurrency)
			throws SQLException {
		return super.createStatement( dsiStatement, parentConnection, concurrency );
	} // createStatement()

} // class KiJDBC42ObjectFactory
