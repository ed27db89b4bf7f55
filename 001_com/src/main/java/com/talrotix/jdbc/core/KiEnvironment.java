/*
 * Sits between KiDriver and KiConnection and only logs entry. Each createConnection call builds a
 * fresh KiConnection bound to this environment, and close does nothing but log.
 */
package com.talrotix.jdbc.core;

import com.brameto.dsi.core.impl.DSIEnvironment;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

public class KiEnvironment extends DSIEnvironment {

    protected KiEnvironment(final KiDriver driver) throws ErrorException {
        super(driver);

        LogUtilities.logFunctionEntrance(driver.getDriverLog(), driver);
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getLog());
    }

    @Override
    public IConnection createConnection() throws ErrorException {
        LogUtilities.logFunctionEntrance(getLog());

        return new KiConnection(this);
    }
}
