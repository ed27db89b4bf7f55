package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.interfaces.IArray;

import java.sql.Array;

/**
 * Interface for IArrays that extend java.sql.Array
 */
public interface IJDBCArray extends Array
{
    /**
     * Returns the DSI array represented by this array.
     */
    IArray getDSIArray();
}
