/*
 * Builds the client's top-level driver object. The constructor creates the log first, then
 * registers the client's and the socket channel's message bundles, then stores fixed default
 * properties. Each later call to createEnvironment gives a new environment bound to this driver.
 * The static exception builder is the one the client's other classes use to raise their errors.
 */
package com.brameto.client.core;

import com.brameto.client.JDBCClientDSII;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.impl.DSILogger;
import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.channels.AbstractSocketChannel;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionBuilder;
import com.talrotix.jdbc.core.Version;

/**
 * The DSI driver of the client: it talks to a remote server over the Razor protocol. It registers
 * the client's messages and creates the environments.
 */
public class SCDriver extends DSIDriver
{
    /** Name of the driver log file. */
    private static final String LOG_NAME = "JDBCClientDSII.log";

    /** Name of the client's message bundles (package-qualified, as KiDriver names its own). */
    private static final String RESOURCE_NAME = "messages";

    /** The messages and exceptions of the client. */
    public static ExceptionBuilder s_SCExceptionBuilder = new ExceptionBuilder(JDBCClientDSII.CLIENT_ID);

    /** The driver's logger. */
    private final ILogger m_log;

    /**
     * Creates the driver: its log, its messages and its default properties.
     *
     * @throws ErrorException If the default properties cannot be set.
     */
    public SCDriver() throws ErrorException
    {
        // The log must exist before setDefaultProperties runs, because that method's error path
        // writes to m_log.
        m_log = new DSILogger(LOG_NAME);
        // Registering under CLIENT_ID lets message keys used with s_SCExceptionBuilder, such as
        // SCMessageKey names, resolve to text.
        m_msgSrc.registerMessages(
            "com.brameto.client.exceptions." + RESOURCE_NAME,
            JDBCClientDSII.CLIENT_ID,
            JDBCClientDSII.UL_COMPONENT_NAME);
        // The socket channel's bundle is registered under its own builder's component id, so its
        // errors resolve through this driver's message source too.
        m_msgSrc.registerMessages(
            "com.brameto.support.channels." + RESOURCE_NAME,
            AbstractSocketChannel.EXCEPTION_BUILDER.getComponentId(),
            "SocketChannel");
        // This runs last, after the messages are registered, so a failure here can already be
        // reported with DRIVER_DEFAULT_PROP_ERR.
        setDefaultProperties();
    }

    /**
     * {@inheritDoc}
     * The data source creates this class itself, so it makes the environments too.
     */
    @Override
    public IEnvironment createEnvironment() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getDriverLog());
        // A new environment is created on every call, with no caching; each one gets this driver
        // and therefore this driver's log.
        return new SCEnvironment(this);
    }

    @Override
    public ILogger getDriverLog()
    {
        // This is the single logger made in the constructor; the environment and its objects reach
        // it through the driver.
        return m_log;
    }

    /**
     * Sets the driver's default properties.
     */
    private void setDefaultProperties() throws ErrorException
    {
        try
        {
            // The first two properties hold the client's component name and the library's version
            // string as wide strings.
            setProperty(3, new Variant(Variant.TYPE_WSTRING, JDBCClientDSII.UL_COMPONENT_NAME));
            setProperty(5, new Variant(Variant.TYPE_WSTRING, Version.versionString));
            // The remaining keys get fixed numeric values, set in this order, each in the type
            // shown.
            setProperty(1000, new Variant(Variant.TYPE_INT16, (short) 1));
            setProperty(1003, new Variant(Variant.TYPE_INT16, (short) 0));
            setProperty(1002, new Variant(Variant.TYPE_INT16, (short) 1));
            setProperty(22, new Variant(Variant.TYPE_UINT32, 0L));
        }
        catch (Throwable e)
        {
            // Any Throwable is caught, including runtime errors from a Variant, and is logged
            // before being rethrown as one general exception that carries the cause.
            LogUtilities.logError("Driver Error: " + e.getLocalizedMessage(), m_log);
            throw s_SCExceptionBuilder.createGeneralException(SCMessageKey.DRIVER_DEFAULT_PROP_ERR.name(), e);
        }
    }
}
