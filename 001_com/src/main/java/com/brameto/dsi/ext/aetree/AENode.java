package com.brameto.dsi.ext.aetree;

import com.brameto.dsi.CppClassWrapper;

import java.util.ArrayList;

/**
 * The base class for all nodes in the Extended Algebraic Tree.
 * 
 */
public abstract class AENode extends CppClassWrapper
{
    /** Number of children of the current node in the tree. */
    private int m_childCount = -1;

    /** Node type descriptor in the tree. */
    private AENodeType m_nodeType = AENodeType.INVALID;

    /**
     * Stores references to all children of the current node.
     * This avoids retrieval of node children every time
     * this information is needed.
     */
    private ArrayList<AENode> m_children = null;

    /**
     * Constructs a new AENode instance.
     * 
     * @param objRef Address of the corresponding C++ AENode instance.
     * @param nodeType
     *            Node type of this tree node as defined in AENodeType.
     */
    public AENode(long objRef, AENodeType nodeType)
    {
        // The base wrapper holds the native address; every native accessor in this tree is given
        // getObjRef().
        super(objRef);

        // INVALID is a starting value only. Each subclass passes a fixed concrete type.
        assert !nodeType.equals(AENodeType.INVALID);
        
        // Stored from the constructor, not read from native code, so getNodeType never makes a
        // native call.
        m_nodeType = nodeType;
    }

    /**
     * Returns the child node.
     * 
     * @param index Child index (0-based).
     * @return Reference to the child node.
     * @throws IndexOutOfBoundsException If the specified index is not valid.
     */
    public AENode getChild(int index)
    {
        // The first call wraps every child at once, not just the one asked for, so later calls
        // only index the cache.
        if (null == m_children)
        {
            // Not synchronized, so concurrent first calls could each build a list. Wrapper
            // instances are meant for single-threaded use.
            m_children = new ArrayList<AENode>();

            // Reserve room for all children up front.
            m_children.ensureCapacity(getChildCount());

            // Wrap every native child once; later calls reuse the cached list.
            for (int i = 0; i < getChildCount(); ++i)
            {
                // Each native child reference goes through the factory, which throws
                // InvalidParameterException for node types with no Java wrapper.
                long rawNodeRef = getChild(getObjRef(), i);
                // Children are wrapped in native index order, so list position i is native child
                // i.
                m_children.add(AENodeFactory.createNode(rawNodeRef));
            }
        }

        // Only the upper bound is checked here; a negative index fails inside ArrayList.get.
        if (index >= m_children.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return m_children.get(index);
    }

    /**
     * Returns number of children nodes.
     * 
     * @return Number of children nodes.
     */
    public final int getChildCount()
    {
        // -1 marks "not fetched yet"; a native count of zero is cached like any other value.
        if (-1 == m_childCount)
        {
            // Fetched once per wrapper, which assumes the native node's children do not change
            // while it is wrapped.
            m_childCount = getChildCount(getObjRef());
            assert m_childCount >= 0;
        }

        return m_childCount;
    }

    /**
     * Returns node type identifier.
     * 
     * @return Node type identifier.
     */
    public final AENodeType getNodeType()
    {
        return m_nodeType;
    }
    
    /**
     * Returns AENodeType for the AENode node.
     * 
     * @param objRef Address of the AENode node.
     * @return AENode node type.
     */
    static final native int getNodeType(long objRef);

    /**
     * Returns the pointer to the n-th child of the node.
     * 
     * @param objRef Address of the AENode.
     * @param i Child index.
     * @return Object pointer to the i-th node child.
     */
    private static final native long getChild(long objRef, int i);
    
    /**
     * Returns number of children nodes.
     * 
     * @param objRef Address of the AENode.
     * @return Number of child nodes.
     */
    private static final native int getChildCount(long objRef);
}
