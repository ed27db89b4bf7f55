package com.brameto.client.protocol.slick;

import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;

/**
 * Reads a slick block of a fixed layout into objects, one per row.
 *
 * @param <T> The type of the objects.
 */
public interface ISlickParser<T>
{
    /**
     * @param buff The buffer, at the block's size field.
     * @return The objects, in row order.
     * @throws ErrorException If the block is not valid.
     */
    List<T> deslickObjs(ResizableByteBuffer buff) throws ErrorException;
}
