package com.brameto.support;

/**
 * Pair is a simple class used when a method needs to return two items.
 */
public class Pair<K, V>
{
    private K m_key;
    private V m_value;

    /**
     * Constructor
     * 
     * @param key Key
     * @param value Value
     */
    public Pair( K key, V value )
    {
        m_key = key;
        m_value = value;
    }

    /**
     * Key for this pair
     * @return Key
     */
    public K key( )
    {
        return m_key;
    }

    /**
     * Updates the key for this pair
     * 
     * @param key New value for the key
     */
    public void setKey( K key )
    {
        m_key = key;
    }

    /**
     * Updates the value for this pair
     * 
     * @param value New value for the value
     */
    public void setValue( V value )
    {
        m_value = value;
    }

    /**
     * Null parts are printed as "<null>", so a pair of "a" and null reads "a:<null>".
     */
    @Override
    public String toString()
    {
        StringBuilder value = new StringBuilder();
        value.append( null != m_key ? m_key.toString() : "<null>" );
        value.append( ":" );
        value.append( null != m_value ? m_value.toString() : "<null>" );

        return value.toString();
    }

    /**
     * Value of pair
     * @return value
     */
    public V value( )
    {
        return m_value;
    }

    @Override
    public boolean equals( Object other )
    {
        // Any other Pair matches, whatever its type parameters, as long as both parts are equal.
        // Null never matches.
        if ( ! ( other instanceof Pair ) )
        {
            return false;
        }

        Pair<?, ?> otherPair = ( Pair<?, ?> )other;

        boolean keyMatches;
        boolean valueMatches;

        // NULL checks for key
        if ( null == m_key )
        {
            // Two null keys count as equal, in step with hashCode, which adds nothing for null.
            keyMatches = ( null == otherPair.m_key );
        }
        else
        {
            keyMatches = m_key.equals( otherPair.m_key );
        }

        // NULL checks for value
        if ( null == m_value )
        {
            valueMatches = ( null == otherPair.m_value );
        }
        else
        {
            valueMatches = m_value.equals( otherPair.m_value );
        }

        return keyMatches && valueMatches;
    }

    @Override
    public int hashCode()
    {
        // Combines the hash codes of the key and the value; null parts
        // contribute nothing.
        int result = 0;

        if ( null != m_key )
        {
            result += m_key.hashCode();
        }

        if ( null != m_value )
        {
            // Doubling the value's hash means that, in general, the pairs (a, b) and (b, a) hash
            // differently. Equal pairs still always hash alike.
            result += 2 * m_value.hashCode();
        }

        return result;
    }
}
