/*
 * Holds the handle of a native object, set at construction and read through getObjRef by the
 * subclasses for their native calls.
 */
package com.brameto.dsi;

/**
 * Base of the classes that wrap an object of the native (C++) library. It keeps the native
 * handle, which the subclasses pass to their native accessors.
 */
public abstract class CppClassWrapper
{
    /** The handle of the wrapped native object. */
    private final long m_objRef;

    /**
     * Constructor.
     *
     * @param objRef The handle of the native object to wrap.
     */
    protected CppClassWrapper(long objRef)
    {
        // The handle is stored exactly as given; nothing in this class checks or releases it.
        m_objRef = objRef;
    }

    /**
     * @return The handle of the wrapped native object.
     */
    public long getObjRef()
    {
        return m_objRef;
    }
}
