package com.brameto.client.core.jdbc42;

/**
 * Simba client JDBC 4.2 driver.
 *
 */
public class SCJDBC42Driver extends com.talrotix.jdbc.Driver 
{
	/**
	 * The name of the driver class passed to the driver initialization.
	 */
    private static final String CLIENT_DRIVER_CLASS_NAME =
            com.talrotix.jdbc.core.KiDriver.class.getName();

    //The static initializer for the driver
    static
    {
        try
        {
            
            // Runs once at class load, initializing a new instance under the KiDriver class name.
            com.brameto.jdbc.common.AbstractDriver.initialize(new SCJDBC42Driver(), CLIENT_DRIVER_CLASS_NAME);
        }
        catch (Exception e)
        {
            // Failure is only printed, so class loading succeeds even when initialization fails.
            System.err.println(e.getLocalizedMessage());
        }
    }

 	@Override
	protected String getSubProtocol() 
	{
 		//return the sub protocol of the driver
		return "simba";
	}

}
