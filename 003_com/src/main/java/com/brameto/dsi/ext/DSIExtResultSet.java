package com.brameto.dsi.ext;

import com.brameto.dsi.dataengine.interfaces.IResultSet;

/**
 * A table that SqlDataEngine.openTable opens for the SQL engine (held by AETable nodes). The
 * engine reads it as a classic IResultSet; subclasses supply the rows and columns.
 */
public abstract class DSIExtResultSet implements IResultSet
{
}
