package com.talrotix.jdbc.core;

import com.talrotix.jdbc.core.jdbc42.Ki42Environment;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.impl.DSILogger;
import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionBuilder;
import com.brameto.support.exceptions.ExceptionUtilities;

/**
 * The Driver is the runtime object representing the loaded driver. It is
 * responsible for creating the Environment objects.
 */
public class KiDriver extends DSIDriver {

	static final String LOG_NAME = "TalrotixJDBC.log";
	public static final String DRIVER_NAME = "Talrotix";

	/** The name of the Message binding. */
	public static final String RESOURCE_NAME = "messages";

	/** The set of driver messages & definitions. */
	public static ExceptionBuilder s_ULMessages = new ExceptionBuilder(101);

	/** The driver's logger. */
	private ILogger m_log = null;

	/**
	 * The Constructor instantiates the Driver object. It configures the properties
	 * & error message source.
	 * 
	 * @throws ErrorException
	 */
	public KiDriver() throws ErrorException {
		// The logger must exist before setDefaultProperties runs, because its error path logs
		// through m_log.
		m_log = new DSILogger(LOG_NAME);

		StringBuilder defMsgSrc = new StringBuilder(ExceptionUtilities.getPackageName(getClass()));
		defMsgSrc.append(".");// Package separator
		defMsgSrc.append(RESOURCE_NAME);
		// The bundle name is package-qualified, e.g. "com.talrotix.jdbc.core.messages". Component
		// id 101 matches the one given to s_ULMessages.
		m_msgSrc.registerMessages(defMsgSrc.toString(), 101, "TalrotixJDBC");
		m_msgSrc.setVendorName(DRIVER_NAME);

		setDefaultProperties();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public IEnvironment createEnvironment() throws ErrorException {
		LogUtilities.logFunctionEntrance(getDriverLog());
		// The JDBC 4.2 environment: its connections carry the client info properties.
		return new Ki42Environment(this);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public ILogger getDriverLog() {
		return m_log;
	}

	/**
	 * Cleans up the Driver object.
	 */
	public void unload() {
		// After unload, getDriverLog returns null until a new driver is constructed.
		m_log = null;
	}

	public static void throwGeneralException(String msg) throws Exception {
		throw new Exception(msg);
	}

	public static void throwGeneralException(ILogger logger, String msg) throws Exception {
		LogUtilities.logError(msg, logger);
		throwGeneralException(msg);
	}

	public static String extractMessage(Exception ex, boolean include_class) {
		// Builds "Class - message". An IOException with message "timeout" gives "IOException -
		// timeout", while a plain Exception gives just "timeout". With no message and
		// include_class false, the result is "".
		String msg = include_class ? ex.getClass().getSimpleName() : "";
		if (msg.equals("Exception") || msg.equals("GeneralException"))
			msg = "";// Don't specify this for generic or general exceptions.

		String msg2 = ex.getLocalizedMessage();
		if (msg2 != null && !msg2.isEmpty()) {

			if (!msg.isEmpty())
				msg += " - ";// Prepend a separating string if not first value.
			msg += msg2;
		}
		return msg;
	}

	public static String extractMessage(Exception ex) {
		return extractMessage(ex, true);
	}

	/**
	 * Sets the driver's default properties.
	 */
	private void setDefaultProperties() throws ErrorException {
		try {
			setProperty(3, new Variant(Variant.TYPE_WSTRING, DRIVER_NAME));
			setProperty(5, new Variant(Variant.TYPE_WSTRING, Version.versionString));
			setProperty(1000, new Variant(Variant.TYPE_INT16, (short) 1));
			setProperty(1003, new Variant(Variant.TYPE_INT16, (short) 0));
			setProperty(1002, new Variant(Variant.TYPE_INT16, (short) 1));
			setProperty(22, new Variant(Variant.TYPE_UINT32, 0L));

		} catch (Throwable e) {
			LogUtilities.logError("Driver Error: " + e.getLocalizedMessage(), m_log);
			throw s_ULMessages.createGeneralException(KiMessageKey.DRIVER_DEFAULT_PROP_ERR.name(), e);
		}

	}
}
