package com.brameto.dsi.ext.aetree;

/**
 * AEComparison represents a comparison predicate.
 * Its two children are value lists (AEValueList).
 * One can either be a scalar subquery and the other can be a value expression list.
 */
public final class AEComparison extends AEBooleanExpr
{

    /** Comparison type. */
    private ComparisonType m_compType = ComparisonType.INVALID;

    /**
     * Constructs a new AEComparison instance.
     * 
     * @param objRef Address of the corresponding C++ AEComparison instance.
     * @param compType Comparison type.
     */
    public AEComparison(long objRef, ComparisonType compType)
    {
        super(objRef, AENodeType.BX_COMPARISON);

        // The type is supplied by the factory, which reads it from the native node before
        // construction.
        m_compType = compType;

        // INVALID is only a starting value; a real comparison must carry a concrete type.
        assert !m_compType.equals(ComparisonType.INVALID);
    }

    /**
     * Returns the comparison type.
     * 
     * @return Comparison type.
     */
    public final ComparisonType getComparisonType()
    {
        return m_compType;
    }

    /**
     * Returns left operand.
     * 
     * @return Left operand.
     */
    public final AEValueList getLeftOperand()
    {
        // Both operands are value lists, so even a single scalar operand arrives wrapped in a
        // list.
        return (AEValueList) getChild(0);
    }

    /**
     * Returns the right operand.
     * 
     * @return Right operand.
     */
    public final AEValueList getRightOperand()
    {
        // Child 1 is cast to AEValueList too, so a subquery operand must be wrapped as a list to
        // pass this cast.
        return (AEValueList) getChild(1);
    }

    /**
     * Returns the comparison type.
     * 
     * @param objRef Address of the AEComparison.
     * @return Comparison type.
     */
    static final native int getComparisonType(long objRef);

}
