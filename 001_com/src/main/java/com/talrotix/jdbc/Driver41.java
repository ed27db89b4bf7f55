package com.talrotix.jdbc;

import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.core.jdbc41.KiJDBC41ObjectFactory;
import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc41.JDBC41AbstractDriver;

import java.util.Properties;

/**
 * Talrotix JDBC 4.1 driver class.
 */
public class Driver41 extends JDBC41AbstractDriver
{
    //==========================================================================
    // Static initializer.
    // Registers the driver.
    //==========================================================================
    static
    {
        try
        {
            // Loading the class registers a Driver41 instance under the KiDriver class name. An
            // exception is only printed to stderr.
            AbstractDriver.initialize( new Driver41(), KiDriver.class.getName() );
        }
        catch ( Exception e )
        {
            System.err.println( e.getLocalizedMessage() );
        }
    }


    //==========================================================================
    // Protected Methods.
    //==========================================================================
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        // This compares string references, not contents. getSubProtocol returns the literal
        // "talrotix", so the argument is always false.
        return new KiJDBC41ObjectFactory( "simba" == getSubProtocol() );
    }
    

    @Override
    protected String getSubProtocol()
    {
        // Returned to the base driver as the subprotocol that connection URLs must carry.
        return "talrotix";
    }


    @Override
    protected boolean parseSubName( String subname, Properties properties )
    {
        // Parsing the rest of the URL into properties is shared with Driver through KiCoreUtils.
        return KiCoreUtils.parseSubName( subname, properties );
    }

}  // end class Driver41
