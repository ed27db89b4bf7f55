/*
 * Wraps an object so that two wrappers are equal only when they hold the very same instance, with
 * a hash code that agrees with that rule, so maps and sets compare by identity.
 */
package com.brameto.utilities;

/**
 * Wraps an object so that equals and hashCode use its identity, not its own equals and hashCode
 * (e.g. to key a map by a stream object).
 *
 * @param <T> the type of the wrapped object.
 */
public final class ReferenceEqualityWrapper<T>
{
    /** The wrapped object. */
    private final T m_object;

    /**
     * @param object the object to wrap, may be null.
     */
    public ReferenceEqualityWrapper(T object)
    {
        m_object = object;
    }

    /**
     * @return the wrapped object.
     */
    public T get()
    {
        return m_object;
    }

    @Override
    public boolean equals(Object other)
    {
        // Two wrappers of null are equal; a wrapper is never equal to the bare object it holds.
        return (other instanceof ReferenceEqualityWrapper)
            && (((ReferenceEqualityWrapper<?>) other).m_object == m_object);
    }

    @Override
    public int hashCode()
    {
        // Identity hash of null is 0, which stays consistent with equals for wrappers of null.
        return System.identityHashCode(m_object);
    }
}
