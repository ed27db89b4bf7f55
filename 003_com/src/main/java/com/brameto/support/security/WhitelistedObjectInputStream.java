package com.brameto.support.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;

/**
 * A variant of ObjectInputStream that rejects any classes encountered in the data stream
 * that do not match a whitelist of allowed classes and throws an exception. This prevents
 * a malicious serialized input stream from instantiating arbitrary objects and invoking
 * functionality they may provide.
 */
public class WhitelistedObjectInputStream extends ObjectInputStream
{
    private final Collection<String> m_allowedTypes;

    /**
     * Creates and initializes a specialized ObjectInputStream, that allows only instances
     * of the classes that are whitelisted in the {@code allowedTypes} collection.
     * @param in The backing input stream to read object data from
     * @param allowedTypes the types that are allowed to be deserialized from {@code in}
     * @throws IOException upon an IO error occurring
     */
    public WhitelistedObjectInputStream(final InputStream in, final Collection<String> allowedTypes)
    throws IOException
    {
        super(in);
        this.m_allowedTypes = allowedTypes;
    }


    /**
     * Overridden in order to check types as they are read from the stream.
     * Only allowed types pass, so readObject() is never invoked on arbitrary
     * types with malicious payloads.
     */
    @Override
    protected Class<?> resolveClass(final ObjectStreamClass desc)
    throws IOException, ClassNotFoundException
    {
        if (!allowedToDeserialize(desc.getName()))
        {
            // Thrown before super.resolveClass, so a rejected name is never looked up or loaded,
            // and no instance of it is created.
            throw new RuntimeException(String.format(
                    "InputStream contained serialized %s, no instances of which have been serialized " +
                            "by the associated TypeRecordingObjectOutputStream instance!", desc.getName()));
        }
        return super.resolveClass(desc);
    }

    /**
     * @return true if the class {@code className} should be allowed to be deserialized
     */
    private boolean allowedToDeserialize(final String className)
    {
        // Primitive arrays pass without being listed, because their names never need recording to
        // be read back.
        return isPrimitiveTypeOrArrayOfPrimitive(className) || m_allowedTypes.contains(className);
    }

    /**
     * @return true if the class {@code className} describes a primitive type (or a native non-jagged array
     *         of a primitive type) and false otherwise
     */
    private boolean isPrimitiveTypeOrArrayOfPrimitive(final String className)
    {
        // i ends as the count of leading '[' characters, which is the array depth.
        int i = 0;
        while (i < className.length() && className.charAt(i) == '[')
        {
            i += 1;
        }
        // Only a primitive array leaves exactly one code letter after the brackets. "[I" gives
        // i=1, length 2, so true, and "[[J" gives i=2, length 3, so true. "[Ljava.lang.String;"
        // gives i=1, which is far from length-1, so it must be on the list.
        if (i == className.length() - 1)
        {
            assert "ZBCDFIJS".indexOf(className.charAt(className.length() - 1)) >= 0;
            return true;
        }
        else
        {
            // After at least one '[', a non-primitive element type starts with 'L'.
            assert (i > 0) == (className.charAt(i) == 'L');
            return false;
        }
    }
}
