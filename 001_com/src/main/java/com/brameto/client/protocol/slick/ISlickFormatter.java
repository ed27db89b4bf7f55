package com.brameto.client.protocol.slick;

import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;

/**
 * Writes objects as a slick block of a fixed layout, one row per object.
 *
 * @param <T> The type of the objects.
 * @param <R> What the writer reports about the objects written.
 */
public interface ISlickFormatter<T, R>
{
    /**
     * @param buff The buffer to write at its position.
     * @param objs The objects.
     * @return What the writer reports about them.
     * @throws ErrorException If an object cannot be written.
     */
    R compressObjs(ResizableByteBuffer buff, List<T> objs) throws ErrorException;
}
