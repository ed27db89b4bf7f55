/*
 * Holds the driver that created an environment together with a property table that, unlike the
 * driver's, starts empty. Reads and writes reuse DSIDriver's checked helpers, so getProperty
 * throws INVALID_PROPKEY for every key until a subclass or caller sets it, and a null value is
 * refused with INVALID_NULL_ARG.
 */
package com.brameto.dsi.core.impl;

import com.brameto.dsi.core.interfaces.IDriver;
import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.dsi.core.utilities.AttributeDataMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

/**
 * Base of the DSI environment: the parent driver and the environment property table. A concrete
 * environment (KiEnvironment) creates its connections.
 */
public abstract class DSIEnvironment implements IEnvironment
{
    /** The driver that created this environment. */
    private final IDriver m_driver;

    /** The environment properties, by id. */
    private final AttributeDataMap m_environmentProperties = new AttributeDataMap();

    /**
     * @param driver The driver that creates this environment.
     * @throws ErrorException If the environment cannot be set up.
     */
    protected DSIEnvironment(IDriver driver) throws ErrorException
    {
        // Refusing a null driver here lets getParentDriver and getLog use m_driver without a
        // guard. The error's parameter is the argument name "driver".
        if (null == driver)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_NULL_ARG.name(), "driver", ExceptionType.DEFAULT);
        }
        m_driver = driver;
    }

    @Override
    public IDriver getParentDriver()
    {
        return m_driver;
    }

    /**
     * {@inheritDoc}
     * The environment logs to the driver log.
     */
    @Override
    public ILogger getLog()
    {
        // No logger is cached; the driver is asked on every call, so a change of the driver log is
        // seen at once.
        return m_driver.getDriverLog();
    }

    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        return DSIDriver.getCheckedProperty(m_environmentProperties, key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        DSIDriver.setCheckedProperty(m_environmentProperties, key, value);
    }
}
