package com.brameto.client.core.jdbc41;

import com.brameto.client.core.SCDriver;
import com.brameto.client.core.SCEnvironment;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.exceptions.ErrorException;

/**
 * Extends common environment class and specifies properties specific to JDBC 4.1 spec.
 */
public class SC41Environment extends SCEnvironment
{
    /**
     * Create a new environment.
     *
     * @param driver The driver that the new environment belongs to.
     * @throws ErrorException if environment could not be created.
     */
    SC41Environment(SCDriver driver) throws ErrorException
    {
        super(driver);
    }

    /**
     * Specify any environment properties that depend on which of the JDBC*.jar
     * files we used (Environment specific to JDBC 4.1 JAR).
     */
    @Override
    protected void loadProperties()
    {
        // Any failure while setting the property is swallowed; with assertions enabled it fails
        // loudly instead.
        try
        {
            // Property 7 holds the JDBC version, stored as a variant of type 6.
            setProperty(7, new Variant(Variant.TYPE_INT32, Integer.valueOf(41)));
        }
        catch (Exception ex)
        {
            // Assertions are off by default, so in production a failed property set passes
            // silently and the version stays unset.
            assert(false);
        }
    }
}
