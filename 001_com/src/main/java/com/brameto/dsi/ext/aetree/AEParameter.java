/*
 * Wraps a native parameter node as a value expression tagged VX_PARAMETER.
 */
package com.brameto.dsi.ext.aetree;

public class AEParameter extends AEValueExpr
{
    public AEParameter(long objRef)
    {
        super(objRef, AENodeType.VX_PARAMETER);
    }
}
