/*
 * Statement created by KiConnection.createStatement. Besides entry logging, its only work is to
 * supply a new KiDataEngine, built around this statement, on every createDataEngine call.
 */
package com.talrotix.jdbc.core;

import com.talrotix.jdbc.dataengine.KiDataEngine;
import com.brameto.dsi.core.impl.DSIStatement;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

public class KiStatement extends DSIStatement {

    KiStatement(final KiConnection connection) throws ErrorException {
        super(connection);

        LogUtilities.logFunctionEntrance(getLog(), connection);
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(getLog());
    }

    @Override
    public IDataEngine createDataEngine() {
        LogUtilities.logFunctionEntrance(getLog());

        return new KiDataEngine(this);
    }
}
