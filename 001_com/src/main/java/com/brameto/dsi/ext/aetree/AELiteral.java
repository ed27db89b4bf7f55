package com.brameto.dsi.ext.aetree;

/**
 * Represents the literal node.
 * AELiteral does not have any operands.
 */
public class AELiteral extends AEValueExpr
{

    /** Type of the literal. */
    private LiteralType m_literalType = LiteralType.INVALID;

    /**
     * Constructs the literal node based upon the reference of the Nexus AELiteral.
     * 
     * @param objRef Address of the corresponding C++ AELiteral instance.
     * @param literalType Type of the literal.
     */
    public AELiteral(long objRef, LiteralType literalType)
    {
        super(objRef, AENodeType.VX_LITERAL);

        // The type is read from the native node by the factory before this constructor runs.
        m_literalType = literalType;

        // INVALID is only a starting value; every constructed literal must carry a concrete type.
        assert !m_literalType.equals(LiteralType.INVALID);
    }

    /**
     * Returns the type of the literal.
     * 
     * @return Type of the literal.
     */
    public final LiteralType getLiteralType()
    {
        return m_literalType;
    }

    /**
     * Returns the string representation of the literal.
     * 
     * @return String representation of the literal.
     */
    public final String getLiteralString()
    {
        // Not cached, so each call makes a native call.
        return getLiteralValue(getObjRef());
    }

    /**
     * Returns the literal type.
     * 
     * @param objRef Address of the AELiteral.
     * @return Literal type.
     */
    static final native int getLiteralType(long objRef);

    /**
     * Returns the literal value.
     * 
     * @param objRef Address of the AELiteral.
     * @return Literal value.
     */
    private static final native String getLiteralValue(long objRef);

}
