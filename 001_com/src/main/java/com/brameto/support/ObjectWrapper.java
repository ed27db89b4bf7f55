package com.brameto.support;

/**
 * ObjectWrapper acts as a wrapper around another object, allowing a function
 * to modify the wrapped object and have the modifications apply to the
 * original object.
 */
public class ObjectWrapper<V>
{
    // Member variables.
    private V m_value = null;

    /**
     * Create ObjectWrapper and initialize with a value.
     *
     * @param value     Value to initialize the object with.
     */
    public ObjectWrapper( V value )
    {
        // The wrapper holds the reference itself, so a callee can hand a new value back to the
        // caller through setValue.
        m_value = value;
    }

    /**
     * Get the value of the wrapped object.
     *
     * @return The value of the wrapped object.
     */
    public V getValue()
    {
        return m_value;
    }

    /**
     * Set the value of the wrapped object.
     *
     * @param value New value for the wrapped object
     */
    public void setValue( V value )
    {
        m_value = value;
    }
}
