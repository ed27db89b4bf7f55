/*
 * Base for the stored procedures the SQL engine gets from SqlDataEngine.openProcedure; it only
 * holds the immutable name fixed at construction, and subclasses add the procedure itself.
 */
package com.brameto.dsi.ext;

/**
 * A stored procedure that SqlDataEngine.openProcedure returns to the SQL engine. The engine
 * subclasses it for each procedure it offers.
 */
public abstract class StoredProcedure
{
    /** The name of the procedure. */
    private final String m_name;

    /**
     * Constructor.
     *
     * @param name The name of the procedure.
     */
    protected StoredProcedure(String name)
    {
        m_name = name;
    }

    /**
     * @return The name of the procedure.
     */
    public String getName()
    {
        return m_name;
    }
}
