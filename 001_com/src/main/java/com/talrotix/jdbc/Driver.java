package com.talrotix.jdbc;

import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.jdbc42.KiJDBC42ObjectFactory;
import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc41.JDBC41AbstractDriver;

import java.util.Properties;

/**
 * Talrotix JDBC 4.2 driver class.
 */
public class Driver extends JDBC41AbstractDriver {

    //==========================================================================
    // Static initializer.
    // Registers the driver.
    //==========================================================================
    static {
        try {
            // Loading the class registers a driver instance. A failure is printed only, so class
            // loading still succeeds.
            AbstractDriver.initialize( new Driver(), KiDriver.class.getName() );
        } catch ( Exception e ) {
            System.err.println( e.getLocalizedMessage() );
        }
    }


    //==========================================================================
    // Protected Methods.
    //==========================================================================

    @Override
    protected JDBCObjectFactory createJDBCObjectFactory() {
        // The comparison is by reference against the literal "talrotix" that getSubProtocol
        // returns, so it is always false here.
        return new KiJDBC42ObjectFactory( "simba" == getSubProtocol() );
    }

    @Override
    protected String getSubProtocol() {
        // The subprotocol is used by the base driver when matching connection URLs.
        return "talrotix";
    }

    @Override
    protected boolean parseSubName(String subname, Properties properties) {
        // Parsing the part after the subprotocol and filling in properties is left to KiCoreUtils.
        return KiCoreUtils.parseSubName(subname, properties);
    }

}  // end class Driver
