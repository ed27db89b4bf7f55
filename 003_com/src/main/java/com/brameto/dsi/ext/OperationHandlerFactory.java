package com.brameto.dsi.ext;

/**
 * Factory for the handlers that let an SqlDataEngine push operations (filters, joins,
 * aggregations) down to the data source. SqlDataEngine.createOperationHandlerFactory returns
 * none by default, so every operation is done by the SQL engine itself; an engine that pushes
 * operations down subclasses this factory.
 */
public class OperationHandlerFactory
{
}
