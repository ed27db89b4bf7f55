/*
 * Builds the JDBC wrapper objects for the driver by handing every creation call to
 * JDBC41ObjectFactory, and changes only connection creation. Before the base class wraps a DSI
 * connection, the backward-compatibility flag given to the constructor is set on that connection
 * as a KiConnection. The flag is therefore fixed when the factory is built and applies to each
 * non-null connection it wraps. The statement, prepared statement, callable statement and metadata
 * creators pass their arguments through unchanged.
 */
package com.talrotix.jdbc.core.jdbc41;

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
 * Implements the JDBC 4.1 ObjectFactory interface.
 */
public class KiJDBC41ObjectFactory extends JDBC41ObjectFactory {

	/**
	 * Set only by the constructor here and copied into each connection in createConnection.
	 */
	protected boolean m_backwardCompatibility;

	/**
	 * @param backwardCompatibility - special flag for using old jdbc driver
	 */
	public KiJDBC41ObjectFactory( boolean backwardCompatibility ) {
		this.m_backwardCompatibility = backwardCompatibility;
	} // KiJDBC41ObjectFactory constructor()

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
		// A null connection passes this cast, but any DSI connection that is not a KiConnection
		// throws ClassCastException here, before the base factory sees it.
		KiConnection kiconn = (KiConnection) dsiConnection;
		// When the connection is null, no flag is set and the null is still handed to the base
		// factory.
		if (null != kiconn)
			kiconn.SetBackwardCompatibility(m_backwardCompatibility);
		
		// The flag is already on the DSI connection when the base factory builds its wrapper
		// around it.
		return super.createConnection( dsiConnection, url );
	} // createConnection()

	/**
	 * Implements ObjectFactory.createDatabaseMetaData().
	 */
	protected SDatabaseMetaData createDatabaseMetaData(SConnection parentConnection, ILogger log) throws SQLException {
		// Like the statement creators below, this adds no behavior to the base factory.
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

} // class KiJDBC41ObjectFactory
