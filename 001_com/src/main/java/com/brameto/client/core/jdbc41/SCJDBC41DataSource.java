package com.brameto.client.core.jdbc41;

import com.brameto.client.core.SCCoreUtils;
import com.brameto.client.core.SCDriverBranding;
import com.brameto.jdbc.common.AbstractDataSource;
import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc41.JDBC41AbstractDataSource;

import java.util.Properties;

/**
 * SCJDBC41DataSource is a JDBC 4.1 compliant implementation of 
 * javax.sql.DataSource for a data source connection.
 */
public class SCJDBC41DataSource extends JDBC41AbstractDataSource
{
    // Initialize the AbstractDataSource.
    static
    {
        // This runs once, when the class loads, so the driver class name and the error component
        // name are set before any data source instance is used.
        AbstractDataSource.initialize(SC41Driver.class.getName());
        AbstractDriver.setErrorMessageComponentName(
                "JDBC41ClientDSII");
    }

    // The locale of the driver.
    private String m_language = null;

    /**
     * Get the language locale.
     * 
     * @return  The language locale.
     */
    public String getLanguage()
    {
        // The value is null until setLanguage is called.
        return m_language;
    }

    /**
     * Set the language locale.
     * 
     * @param   language   - The language locale.
     */
    public void setLanguage(String language)
    {
        // No validation happens here; the string goes into the connection properties unchanged.
        m_language = language;
    }

    /**
     * Returns true if the subprotocol is supported by this driver.
     *
     * @param   givenSubProtocol    tested subprotocol.
     *
     * @return  True if the subprotocol is supported by this driver; false otherwise.
     */
    @Override
    protected boolean acceptsSubProtocol(
            String givenSubProtocol)
    {
        // Accepted subprotocols are decided by the shared branding rules, which keeps the data
        // source in step with the driver.
        return SCDriverBranding.acceptsSubProtocol(givenSubProtocol);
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
     * Returns the properties used to make the connection.
     * 
     * @return Properties used to make the connection.  
     */
    @Override
    protected Properties getProperties()
    {
        // Get the default properties returned by the base class.
        Properties props = super.getProperties();

        // If the language was specified, add it to the properties.
        if (null != m_language)
        {
            // The locale is added only when one was set, so a null language leaves any
            // DriverLocale already in the base properties untouched.
            props.put("DriverLocale", m_language);
        }

        // Return the properties.
        return props;
    }

    /**
     * Returns the subprotocol supported by this driver.
     *
     * @return  The subprotocol supported by this driver.
     */
    @Override
    protected String getSubProtocol()
    {
        // The canonical subprotocol comes from branding, while SCJDBC41Driver returns a fixed
        // literal, so the two can differ.
        return SCDriverBranding.getCanonicalSubProtocol();
    }

    /**
     * Parses the JDBC URL subname for the connection.
     *
     * @param   subname   The subname part of the JDBC URL.
     * @param   properties   Out parameter for parsed properties.
     *
     * @return  true if the subname was successfully parsed; otherwise, false.
     */
    @Override
    protected boolean parseSubName(
        String subname,
        Properties properties)
    {
        // Let the common utilities do the parsing.
        return SCCoreUtils.parseSubName(subname, properties);
    }
}
