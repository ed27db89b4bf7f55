package com.brameto.dsi.dataengine.utilities;

import java.lang.reflect.Method;

/**
 * Wraps java.sql.SQLType through reflection, so this class can be loaded on runtimes where that
 * type is not available.
 */
public final class SqlTypeWrapper
{
    private final static Class<?> s_sqlTypeClass;
    private static Method s_getNameMethod;
    private static Method s_getVendorMethod;
    private static Method s_getVendorTypeNumberMethod;

    private final Object m_wrapped;

    static
    {
        Class<?> sqlTypeClass = null;

        try
        {
            // Looked up by name so that loading this class never needs SQLType at link time.
            sqlTypeClass = Class.forName("java.sql.SQLType");
        } catch (ClassNotFoundException cnf)
        {
            // SQLType is not available on this runtime
        }

        // Copied through a local because a final static field must be assigned exactly once, and
        // the try/catch path would otherwise assign it on two branches.
        s_sqlTypeClass = sqlTypeClass;

        if (s_sqlTypeClass != null)
        {
            try
            {
                s_getNameMethod = s_sqlTypeClass.getDeclaredMethod("getName");
                s_getVendorMethod = s_sqlTypeClass.getDeclaredMethod("getVendor");
                s_getVendorTypeNumberMethod = s_sqlTypeClass.getDeclaredMethod("getVendorTypeNumber");
            } catch (Exception e)
            {
                // SQLType was found but lacks an expected method; failing here makes the class
                // fail to initialise instead of returning nulls later.
                throw new RuntimeException(e);
            }
        }
        else
        {
            // Left null when SQLType is missing; no instance can be built then, because isSQLType
            // is false for every object, so these are never invoked.
            s_getNameMethod = null;
            s_getVendorMethod = null;
            s_getVendorTypeNumberMethod = null;
        }
    }

    public SqlTypeWrapper(Object toWrap)
    {
        // A null argument fails isSQLType, and toWrap.getClass() in the message then throws
        // NullPointerException instead.
        if (!isSQLType(toWrap))
        {
            throw new RuntimeException(
                String.format("object to wrap must implement java.sql.SQLType, was of type \"%s\" that did not!", toWrap.getClass().getCanonicalName())
            );
        }

        m_wrapped = toWrap;
    }

    /**
     * Determines whether or not the provided object is a SQLType or not.
     * 
     * @param toCheck The object we are checking.
     * 
     * @return Whether or not toCheck is a SQL type.
     */
    public static boolean isSQLType(Object toCheck)
    {
        return s_sqlTypeClass != null && s_sqlTypeClass.isInstance(toCheck);
    }
    
    /**
     * @return Gets the name of the SQLType.
     */
    public String getName()
    {
        try
        {
            // Reflection failures, including exceptions thrown by the wrapped object itself,
            // surface wrapped in an unchecked RuntimeException.
            return (String)s_getNameMethod.invoke(m_wrapped);
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return Gets the vendor of the SQLType, which is to be the producer deliverable
     *         thats using this SQL Type.
     */
    public String getVendor()
    {
        try
        {
            return (String)s_getVendorMethod.invoke(m_wrapped);
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return The vendor type number, as defined by the vendor.
     */
    public Integer getVendorTypeNumber()
    {
        try
        {
            // Cast to Integer, not int, so a null vendor type number is passed through rather than
            // unboxed.
            return (Integer)s_getVendorTypeNumberMethod.invoke(m_wrapped);
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return The underlying SQLType, in Object form.
     */
    public Object getWrapped()
    {
        return m_wrapped;
    }
}
