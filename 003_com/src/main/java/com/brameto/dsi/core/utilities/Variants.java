/*
 * Wraps Variant construction for a wide string, a character and a short, each paired with its
 * matching type constant. Callers get a Variant without handling any exception the constructor may
 * raise.
 */
package com.brameto.dsi.core.utilities;

/**
 * Factory methods for Variants whose value always fits their type.
 */
public final class Variants
{
    private Variants()
    {
    }

    /**
     * @param value The string.
     * @return A wide string Variant.
     */
    public static Variant makeWString(String value)
    {
        return make(Variant.TYPE_WSTRING, value);
    }

    /**
     * @param value The character.
     * @return An unsigned 16-bit (character) Variant.
     */
    public static Variant makeUInt16(char value)
    {
        return make(Variant.TYPE_CHAR, value);
    }

    /**
     * @param value The short.
     * @return A signed 16-bit Variant.
     */
    public static Variant makeInt16(Short value)
    {
        return make(Variant.TYPE_INT16, value);
    }

    /**
     * Every factory goes through here, and any exception from the constructor is rethrown
     * unchecked as IllegalStateException with the cause kept.
     */
    private static Variant make(int type, Object value)
    {
        try
        {
            return new Variant(type, value);
        }
        catch (Exception e)
        {
            // The value class matches the type, so this cannot happen.
            throw new IllegalStateException(e);
        }
    }
}
