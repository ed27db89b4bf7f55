package com.brameto.dsi.ext;

/**
 * Helper that an SqlDataEngine hands to the SQL engine so that the engine can look up the
 * tables and procedures it may open. SqlDataEngine.createMetadataHelper returns none by
 * default; an engine that provides one implements this interface.
 */
public interface IMetadataHelper
{
}
