package com.brameto.dsi.ext.aetree;

/**
 * An AESimpleCase represents a simple case clause in a query.
 */
public class AESimpleCase extends AEValueExpr
{
	/**
	 * Node for a simple CASE expression, tagged VX_SIMPLECASE.
	 */
	public AESimpleCase(long objRef)
	{
		super(objRef, AENodeType.VX_SIMPLECASE);
	}
}
