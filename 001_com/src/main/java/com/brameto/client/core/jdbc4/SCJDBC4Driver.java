package com.brameto.client.core.jdbc4;

import com.talrotix.jdbc.Driver;
import com.talrotix.jdbc.core.KiDriver;
import com.brameto.jdbc.common.AbstractDriver;

/**
 * Driver is a JDBC 4.0 compliant implementation of java.sql.Driver for a data source connection.
 *
 */
public class SCJDBC4Driver extends Driver
{
    /**
     * Static initialization block.
     *    Initializes the driver so that loading this class registers it properly.
     * <p/>
     * Exceptions are not rethrown, but printed.
     */
    static {
        // Any exception during registration is only printed to standard error, so class loading
        // still succeeds but the driver may be left unregistered.
        try {
            // Register the driver with the accepted subprotocol.
            AbstractDriver.initialize(new SCJDBC4Driver(), KiDriver.class.getName());
        }
        catch (Exception e) {
            // Signal everyone that something went wrong.
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the subprotocol supported by this driver.
     * 
     * @return  The subprotocol supported by this driver.
     */
    @Override
    protected String getSubProtocol()
    {
        // This literal must agree with the subprotocol that URLs handed to this driver use.
        return "simba";
    }
}
