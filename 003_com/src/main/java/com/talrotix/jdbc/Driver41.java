package com.talrotix.jdbc;

import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.jdbc41.KiJDBC41ObjectFactory;
import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc41.JDBC41AbstractDriver;

import java.util.Properties;

@SuppressWarnings("WeakerAccess")
public class Driver41 extends JDBC41AbstractDriver {

    // Registers this driver instance under the KiDriver class name.
    static {
        try {
            // Runs once, when the class is loaded, so the driver registers itself before any
            // connection is requested.
            AbstractDriver.initialize(new Driver41(), KiDriver.class.getName());
        } catch (Exception exception) {
            // A failure is only printed; class loading still completes, leaving the driver
            // unregistered.
            System.err.println(exception.getLocalizedMessage());
        }
    }

    @Override
    protected JDBCObjectFactory createJDBCObjectFactory() {
        return new KiJDBC41ObjectFactory("simba" == getSubProtocol());
    }

    // Returns the subprotocol for this driver
    @Override
    protected String getSubProtocol() {
        // Fixed value, so URLs are expected in the form jdbc:talrotix:...
        return "talrotix";
    }

    // Parses the URL subname into the given properties.
    @Override
    protected boolean parseSubName(String subname, Properties properties) {
        return KiCoreUtils.parseSubName(subname, properties);
    }
}
