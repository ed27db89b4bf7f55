/*
 * Offers a static helper that derives a class's package name from its fully qualified name.
 */
package com.brameto.support.exceptions;

/**
 * Helpers for exceptions and their message bundles.
 */
public final class ExceptionUtilities
{
    private ExceptionUtilities()
    {
    }

    /**
     * Returns the package name of a class, the prefix of the message bundle a component
     * registers ("com.example" for com.example.Driver).
     *
     * @param clazz the class.
     * @return the package name; "" for a class in the unnamed package.
     */
    public static String getPackageName(Class<?> clazz)
    {
        String name = clazz.getName();
        int dot = name.lastIndexOf('.');
        // For com.example.Outer$Inner the last dot gives com.example; a name with no dot means the
        // unnamed package.
        return (-1 == dot) ? "" : name.substring(0, dot);
    }
}
