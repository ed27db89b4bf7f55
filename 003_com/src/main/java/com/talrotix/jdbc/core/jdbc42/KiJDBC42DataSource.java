package com.talrotix.jdbc.core.jdbc42;

import com.talrotix.jdbc.core.KiCoreUtils;
import com.talrotix.jdbc.core.KiDriver;
import com.brameto.jdbc.common.AbstractDataSource;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc41.JDBC41AbstractDataSource;

import java.util.Properties;

/**
 * The JDBC 4.2 specific KiJDBC42DataSource for the Talrotix driver
 */
public class KiJDBC42DataSource extends JDBC41AbstractDataSource {

	private String m_url = null;
	/**
	 * Zero until setTimeout is called. It is passed to the connection as the "Timeout" property.
	 */
	private long m_timeout = 0;

	static {
		// Runs once on class load, binding this data source to KiDriver by class name.
		AbstractDataSource.initialize(KiDriver.class.getName());
	}

	/**
	 * Gets the Url for this data source
	 * 
	 * @return String that is the current URL.
	 */
	public String getUrl() {
		return m_url;
	}

	/**
	 * Gets the connection timeout for this data source
	 * 
	 * @return Timeout
	 */
	public long getTimeout() {
		return m_timeout;
	}

	/**
	 * Sets the URL for this data source
	 * 
	 * @param url
	 *            The URL to set
	 */
	public void setUrl(String url) {
		m_url = url;
	}

	/**
	 * Sets the connection timeout value for this data source
	 * 
	 * @param timeout
	 *            The time out
	 */
	public void setTimeout(long timeout) {
		m_timeout = timeout;
	}

	@Override
	protected JDBCObjectFactory createJDBCObjectFactory() {
		return new KiJDBC42ObjectFactory("simba" == this.getSubProtocol());
	}

	/** {@inheritDoc} */
	@Override
	protected Properties getProperties() {
		// The timeout is stored as a Long object, not a String, and replaces any "Timeout" entry
		// the base properties already held.
		Properties props = super.getProperties();

		// set custom property
		props.put("Timeout", m_timeout);
		return props;
	}

	/** {@inheritDoc} */
	@Override
	protected String getSubProtocol() {
		return "talrotix";
	}

	/** {@inheritDoc} */
	@Override
	protected boolean parseSubName(String subname, Properties properties) {
		return KiCoreUtils.parseSubName(subname, properties);
	}
}
