/*
 * Wraps a native subtraction node as a binary value expression tagged VX_SUBTRACT.
 */
package com.brameto.dsi.ext.aetree;

public final class AESubtract extends AEBinaryValueExpr
{
    public AESubtract(long objRef)
    {
        super(objRef, AENodeType.VX_SUBTRACT);
    }
}
