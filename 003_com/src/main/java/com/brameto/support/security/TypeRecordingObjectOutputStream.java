package com.brameto.support.security;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Set;

/**
 * An ObjectOutputStream that records all classes that it uses for serializing objects.
 */
public class TypeRecordingObjectOutputStream extends ObjectOutputStream
{
    /**
     * Held by reference, so the caller's set fills up as objects are written and can later serve
     * as the allow-list for reading the same data back.
     */
    private final Set<String> m_writtenTypes;

    /**
     * Creates a new ObjectOutputStream that appends all classes it serializes in {@code writtenTypes}
     */
    public TypeRecordingObjectOutputStream(final OutputStream out, final Set<String> writtenTypes)
    throws IOException
    {
        super(out);
        this.m_writtenTypes = writtenTypes;
    }

    /**
     * Appends all classes that this ObjectOutputStream has serialized to the set provided in
     * the constructor.<br/>
     * <br/>
     * Takes a method in {@link ObjectOutputStream} designed to write the class metadata into
     * the stream
     */
    @Override
    protected final void writeClassDescriptor(final ObjectStreamClass desc)
    throws IOException
    {
        super.writeClassDescriptor(desc);
        // Added only after the superclass wrote the descriptor without throwing. It runs for every
        // class in a hierarchy, including array names such as "[I".
        m_writtenTypes.add(desc.getName());
    }
}
