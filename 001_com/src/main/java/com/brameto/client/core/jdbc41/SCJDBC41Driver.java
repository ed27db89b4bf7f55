package com.brameto.client.core.jdbc41;

import com.brameto.client.core.SCCoreUtils;
import com.brameto.client.core.SCDriverBranding;
import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc41.JDBC41AbstractDriver;

import java.util.Properties;

/**
 * SCJDBC41Driver is a JDBC 4.1 compliant implementation of java.sql.Driver for a data source connection.
 */
public class SCJDBC41Driver extends JDBC41AbstractDriver
{
    /**
     * Static initialization block.
     *    Initializes the driver so that loading this class registers it properly.
     */
    static 
    {
        // Creating the driver instance and registering it happen inside this block, so loading the
        // class is enough to make it available.
        try
        {
            // Register the driver with the accepted subprotocol.
            AbstractDriver.initialize(new SCJDBC41Driver(), SC41Driver.class.getName());

            // This is skipped if registration throws, because the exception jumps past it and is
            // then ignored.
            AbstractDriver.setErrorMessageComponentName("JDBC41ClientDSII");
        }
        catch (Exception e)
        {
            // Do nothing.
        }
    }

    /**
     * Returns true if the subprotocol is supported by this driver.
     *
     * @param   subProtocol The tested subprotocol.
     *
     * @return  True if the subprotocol is supported by this driver; false
     *          otherwise.
     */
    @Override
    protected boolean acceptsSubProtocol(String subProtocol)
    {
        // Uses the same rule as SCJDBC41DataSource, so both accept the same URLs.
        return SCDriverBranding.acceptsSubProtocol(subProtocol);
    }

    /**
     * Creates a factory object for JDBC objects.
     *
     * @return  The created JDBC object factory.
     */
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        // Create the JDBC 4.1 object factory.
        return new SCJDBC41ObjectFactory();
    }

    /**
     * Returns the subprotocol supported by this driver.
     *
     * @return  The subprotocol supported by this driver.
     */
    @Override
    protected String getSubProtocol()
    {
        // This literal is independent of SCDriverBranding.getCanonicalSubProtocol(), which the
        // data source uses.
        return "simba";
    }

    /**
     * Parses the JDBC URL subname for the connection.
     *
     * @param   subname     The subname part of the JDBC URL.
     * @param   properties  Out parameter for parsed properties.
     *
     * @return  true if the subname was successfully parsed; otherwise, false.
     */
    @Override
    protected boolean parseSubName(String subname, Properties properties)
    {
        // Let the common utilities do the parsing.
        return SCCoreUtils.parseSubName(subname, properties);
    }
}
