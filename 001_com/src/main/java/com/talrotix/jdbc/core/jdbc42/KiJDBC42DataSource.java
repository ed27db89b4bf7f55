package com.talrotix.jdbc.core.jdbc42;

import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.KiDriver;
import com.brameto.jdbc.common.AbstractDataSource;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc41.JDBC41AbstractDataSource;

import java.util.Properties;

public class KiJDBC42DataSource extends JDBC41AbstractDataSource {

	// Initialize the static class attribute.
	static{
	    // Runs once, when the class loads, so the base data source knows the driver class before
	    // any instance is used.
	    AbstractDataSource.initialize(KiDriver.class.getName());
	}
	
	/**
	 * The Talrotix host URL.
	 */
	private String m_url = null;

	/**
	 * The timeout attempting to connect to a server.
	 */
	private long m_timeout = 0;

	public KiJDBC42DataSource() {} // KiJDBC42DataSource()
	
	/**
	 * The Talrotix host to which this data source object will map a connection.
	 *
	 * @return String The url object
	 */
	public String getUrl() {
		return m_url;
	} // getUrl()

	/**
	 * Timeout use for connection. 
	 *
	 * @return long The timeout used for connection.
	 */
	public long getTimeout() {
		return m_timeout;
	} // getTimeout()

	/**
	 * Set the URL.
	 *
	 * @param url
	 *            The URL object
	 */
	public void setUrl(String url) {
		m_url = url;
	} // setUrl()

	/**
	 * Set the timeout.
	 *
	 * @param timeout
	 *            The timeout
	 */
	public void setTimeout(long timeout) {
		m_timeout = timeout;
	} // setTimeout()
		
	/**
	 * Creates Talrotix-specific JDBC ObjectFactory.
	 */
	protected JDBCObjectFactory createJDBCObjectFactory() {
		return new KiJDBC42ObjectFactory( "simba" == getSubProtocol() );
	} // createJDBCObjectFactory()

	/**
	 * Implements IDataSourceParameterManager.getProperties().
	 */
	protected Properties getProperties() {
		// Adds to the base properties; a "Timeout" key already present there is replaced.
		Properties props = super.getProperties();

		// Stored as a boxed Long, not a String.
		props.put( "Timeout", this.m_timeout );

		return props;
	} // getProperties()
	/**
	 * Returns the sub protocol associated with this DataSource.
	 *
	 * @return The sub protocol.
	 */
	protected String getSubProtocol() {
		// This value is compared against "simba" when the object factory is created.
		return "talrotix";
	} // getSubProtocol()

	/**
	 * Implements AbstractConnectionFactory.parseSubName().
	 */
	protected boolean parseSubName( String subname, Properties properties ) {
		// Parsing of the part of the URL after the sub protocol is done by KiCoreUtils, which
		// fills the given properties.
		return KiCoreUtils.parseSubName( subname, properties );
	} // parseSubName()

} // class KiJDBC42DataSource
