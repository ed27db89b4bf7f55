package com.brameto.dsi.ext.aetree;

/**
 * AEAggregate represents an aggregate and a group by clause.The relational expression that is
 * being aggregated is its child. The grouping expressions is a list of value expressions
 * on which the aggregate should be performed. 
 */
public final class AEAggregate extends AEUnaryRelationalExpr
{

    /**
     * Constructs a new AEAggregate instance.
     * 
     * @param objRef Address of the corresponding C++ AEAggregate instance.
     */
    public AEAggregate(long objRef)
    {
        super(objRef, AENodeType.RX_AGGREGATE);
    }

    /**
     * Returns the grouping list.
     * 
     * @return Grouping list.
     */
    public AEValueList getGroupingList()
    {
        // The grouping list is child 2 and the aggregation list is child 1; child 0 is left to the
        // base class as the aggregated input.
        return (AEValueList) getChild(2);
    }

    /**
     * Returns whether grouping list exists.
     * 
     * @return "true" if grouping list exists, "false" otherwise.
     */
    public boolean hasGroupingList()
    {
        // This calls getChild(2), which throws IndexOutOfBoundsException instead of returning
        // false when the native node has fewer than three children.
        return null != getGroupingList();
    }

    /**
     * Returns the aggregation list.
     * 
     * @return Aggregation list.
     */
    public AEValueList getAggregationList()
    {
        // Child 1 is the aggregation list, not child 0, which is the relational input.
        return (AEValueList) getChild(1);
    }

}
