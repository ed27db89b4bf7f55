/*
 * Driver root object. The constructor registers the error-message resource stored next to this
 * package and sets driver-wide default properties. createEnvironment then hands out KiEnvironment
 * objects, which in turn create connections. The static s_ULMessages is shared across the package
 * to build every ErrorException, and the throwGeneralException helpers wrap it, optionally logging
 * first.
 */
package com.talrotix.jdbc.core;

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

public class KiDriver extends DSIDriver {

    /**
     * Name of the driver vendor.
     */
    public static final String DRIVER_NAME = "Talrotix";

    /**
     * Name of the driver log file.
     */
    static final String LOG_NAME = "TalrotixJDBC.log";

    /**
     * Name of the resource containing the error messages.
     */
    public static final String RESOURCE_NAME = "messages";

    /**
     * All fields related to error message formatting and retrieval are
     * encapsulated in the ExceptionBuilder.
     */
    public static ExceptionBuilder s_ULMessages = new ExceptionBuilder(101);

    /**
     * The logger.
     */
    private ILogger m_log = new DSILogger(LOG_NAME);

    /**
     * Creates a new driver object.
     */
    public KiDriver() throws ErrorException {
        // All error messages are located in one file.
        StringBuilder messagesFileName = new StringBuilder(ExceptionUtilities.getPackageName(getClass()));
        // Builds the resource name from the package name plus ".messages", giving for example
        // com.talrotix.jdbc.core.messages.
        messagesFileName.append(".");
        messagesFileName.append(RESOURCE_NAME);

        // Register the driver's error messages
        m_msgSrc.registerMessages(messagesFileName.toString(), 101, "TalrotixJDBC");
        m_msgSrc.setVendorName(DRIVER_NAME);

        // Initialize default properties
        setDefaultProperties();
    }

    @Override
    public IEnvironment createEnvironment() throws ErrorException {
        LogUtilities.logFunctionEntrance(getDriverLog());

        return new KiEnvironment(this);
    }

    @Override
    public ILogger getDriverLog() {
        return m_log;
    }

    /**
     * After this call getDriverLog returns null, so later log calls receive no logger.
     */
    public void unload() {
        m_log = null;
    }

    public static void throwGeneralException(String msg) throws ErrorException {
        throw s_ULMessages.createGeneralException(msg);
    }
    
    public static void throwGeneralException(ILogger logger, String msg) throws ErrorException {
        LogUtilities.logError(msg, logger);
        // Logs first, then throws, so this method never returns normally.
        throwGeneralException(msg);
    }
    
    /**
     * Sets the default properties for the driver.
     */
    private void setDefaultProperties() throws ErrorException {
        try {
            setProperty(3, new Variant(0, DRIVER_NAME));
            setProperty(5, new Variant(0, Version.versionString));
            setProperty(1000, new Variant(5, Short.valueOf((short) 1)));
            setProperty(1003, new Variant(5, Short.valueOf((short) 0)));
            setProperty(1002, new Variant(5, Short.valueOf((short) 1)));

        } catch (Throwable e) {
            LogUtilities.logError("Driver Error: " + e.getLocalizedMessage(), m_log);
            throw s_ULMessages.createGeneralException(KiMessageKey.DRIVER_DEFAULT_PROP_ERR.name(), e);
        }
    }
}
