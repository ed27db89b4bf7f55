package com.talrotix.jdbc.core.jdbc42;

import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.KiEnvironment;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

/**
 * This class extends the base KiEnvironment class to override specific
 * methods needed for JDBC 4.2 functionality.
 */
public class Ki42Environment extends KiEnvironment {
	
	public Ki42Environment(KiDriver in_driver) throws ErrorException {
		super(in_driver);
	} // Ki42Environment()
	
	/**
	 * Implements IEnvironment.close().
	 */
	public void close() {
		// Only logs entry; this override releases nothing.
		LogUtilities.logFunctionEntrance( getLog() );
	} // close()
	
	/**
	 * Implements IEnvironment.createConnection().
	 */
	public IConnection createConnection() throws ErrorException {
		// Each call returns a new Ki42Connection, so the JDBC 4.2 client info setup runs for every
		// connection.
		LogUtilities.logFunctionEntrance( getLog() );
		return new Ki42Connection( this );
	} // createConnection()
	
} // class Ki42Environment
