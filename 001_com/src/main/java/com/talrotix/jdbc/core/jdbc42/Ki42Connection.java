package com.talrotix.jdbc.core.jdbc42;

import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiEnvironment;
import com.brameto.dsi.core.utilities.ClientInfoData;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ClientInfoException;
import com.brameto.support.exceptions.ErrorException;

/**
 * This class extends the base KiConnection class to override specific
 * methods needed for JDBC 4.2 functionality.
 */
public class Ki42Connection extends KiConnection {
	
	public Ki42Connection( KiEnvironment in_environment ) throws ErrorException {
		super( in_environment );
		// Runs after the base constructor so the client info store it writes into already exists.
		loadClientInfoProperties();
	} // Ki42Connection()

	public void setClientInfoProperty(String propName, String propValue) throws ClientInfoException {
		super.setClientInfoProperty(propName, propValue);
		// Each change is logged with its name and value at info level.
		LogUtilities.logInfo( String.format("Property %s has now the value %s", propName, propValue), m_log );
	} // setClientInfoProperty()

	private void loadClientInfoProperties() throws ErrorException {
		// Registers the Application_name client info property with a default of "Talrotix" and a
		// length of 25.
		setClientInfoProperty( new ClientInfoData( "Application_name", 25, "Talrotix", "Application_name" ) );
	} // loadClientInfoProperties()
	
} // class Ki42Connection
