package com.brameto.dsi.ext.aetree;

import com.brameto.dsi.CppClassWrapper;

import java.util.ArrayList;

/**
 * This is the base class for all C++ AENode classes.
 */
public abstract class AENode extends CppClassWrapper {
    // ---------------------------------------------
    // Static initializer and associated methods.
    // ---------------------------------------------

    /**
     * This method is used as the static initializer. It causes the native method IDs to be looked up.
     */
    public static void init() {
    }

    // /////////////////////////////////////////////////////////////////////////
    // Private member variables
    // /////////////////////////////////////////////////////////////////////////

    /** The structural number of children of this node. */
    private int m_childCount = -1;

    /** This is the type of this node. */
    private AENodeType m_nodeType = AENodeType.INVALID;

    /** This is the child nodes of this node. */
    private ArrayList<AENode> m_children = null;

    // /////////////////////////////////////////////////////////////////////////
    // Public Methods
    // /////////////////////////////////////////////////////////////////////////

    /** Constructor for <code>AENode</code>. */
    public AENode(long internalNodeRef, AENodeType iNodeType) {
        // The native reference is stored by the wrapper base and read back through getObjRef.
        super(internalNodeRef);

        // A null node type throws NullPointerException here when assertions are enabled.
        assert (!iNodeType.equals(AENodeType.INVALID));
        m_nodeType = iNodeType;
    }

    /**
     * Return the child number <code>child</code> of the node. The children are created on first access.
     */
    public AENode getChild(int child) {
        // All children are built on the first call, so later calls are list lookups with no native
        // traffic.
        if (null == m_children) {
            m_children = new ArrayList<AENode>();
            m_children.ensureCapacity(getChildCount());
            for (int i = 0; i < getChildCount(); ++i) {
                long rawNodeRef = getChild(getObjRef(), i);
                m_children.add(AENodeFactory.createNode(rawNodeRef));
            }
        }

        // A negative index reaches the list get, which also throws IndexOutOfBoundsException.
        if (child >= m_children.size()) {
            throw (new IndexOutOfBoundsException());
        }

        return m_children.get(child);
    }

    /** This method returns the number of children of this node. */
    public final int getChildCount() {
        // -1 marks the count as not yet loaded; any native value of 0 or more is cached.
        if (-1 == m_childCount) {
            m_childCount = getChildCount(getObjRef());
            assert (m_childCount >= 0);
        }
        return m_childCount;
    }

    /** This method returns the type of this node. */
    public final AENodeType getNodeType() {
        return m_nodeType;
    }

    // ---------------------------------------------
    // Internal JNI methods
    // Method signatures must match JNIBinding.cpp
    // ---------------------------------------------
    static final native int getNodeType(long jniObjRef);

    private static final native long getChild(long objRef, int child);

    private static final native int getChildCount(long objRef);
}
