/*
 * JDBC 4.2 environment for the Talrotix driver that holds no resources of its own. Closing it only
 * logs the call, and each createConnection call builds a new Ki42Connection tied to this
 * environment.
 */
package com.talrotix.jdbc.core.jdbc42;

import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.KiEnvironment;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

/**
 * The JDBC 4.2 specific Environment for the Talrotix driver.
 */
public class Ki42Environment extends KiEnvironment {

	Ki42Environment(KiDriver parentDriver) throws ErrorException {
		super(parentDriver);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void close() {
		LogUtilities.logFunctionEntrance(getLog());
		// Nothing to release
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public IConnection createConnection() throws ErrorException {
		LogUtilities.logFunctionEntrance(getLog());
		return new Ki42Connection(this);
	}
}
