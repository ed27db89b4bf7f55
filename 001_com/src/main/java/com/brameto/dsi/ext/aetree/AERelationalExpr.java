package com.brameto.dsi.ext.aetree;

/**
 * AERelationalExpr is a node that contains another Query Operation as well as
 * any Boolean conditions involved with that Query Operation.
 * 
 */
public abstract class AERelationalExpr extends AEQueryOperation
{
	/**
	 * Base for nodes whose result is a relation.
	 */
	public AERelationalExpr(long objRef, AENodeType nodeType)
	{
		super(objRef, nodeType);
	}

	/**
	 * Returns false by default; subclasses that carry a name are expected to override this.
	 */
	public boolean isNamed()
	{
		return false;
	}
}
