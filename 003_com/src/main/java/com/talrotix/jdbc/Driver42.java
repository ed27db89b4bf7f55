/*
 * Registers the Talrotix JDBC 4.2 driver when the class loads. It gives the base driver its object
 * factory, the "talrotix" subprotocol and URL subname parsing, which it hands to KiCoreUtils.
 */
package com.talrotix.jdbc;

import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.jdbc42.KiJDBC42ObjectFactory;
import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc42.JDBC42AbstractDriver;

import java.util.Properties;

/**
 * The JDBC 4.2 Driver for Talrotix.
 */
public class Driver42 extends JDBC42AbstractDriver {

	static {
		try {
			AbstractDriver.initialize(new Driver42(), KiDriver.class.getName());
		} catch (Exception e) {
			// A failed registration is only printed to standard error, so loading the class still
			// succeeds but the driver may be unusable.
			System.err.println(e.getLocalizedMessage());
		}
	}

	/** {@inheritDoc} */
	protected JDBCObjectFactory createJDBCObjectFactory() {
		return new KiJDBC42ObjectFactory("simba" == this.getSubProtocol());
	}

	/** {@inheritDoc} */
	protected String getSubProtocol() {
		return "talrotix";
	}

	/** {@inheritDoc} */
	@Override
	protected boolean parseSubName(String subname, Properties properties) {
		return KiCoreUtils.parseSubName(subname, properties);
	}
}
