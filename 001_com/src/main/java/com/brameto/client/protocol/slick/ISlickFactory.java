package com.brameto.client.protocol.slick;

import com.brameto.client.dataengine.SCColumn;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;

/**
 * Creates the readers and writers of slick blocks (columnar data) of one slick format version.
 */
public interface ISlickFactory
{
    /**
     * @param meta The columns of the blocks to read.
     * @return A reader of blocks with those columns.
     * @throws ErrorException If a column type has no slick layout.
     */
    IDeslicker createDeslicker(List<SCColumn> meta) throws ErrorException;

    /**
     * @param meta The columns of the blocks to write.
     * @return A writer of blocks with those columns.
     * @throws ErrorException If a column type has no slick layout.
     */
    IEnslicker createEnslicker(List<SCColumn> meta) throws ErrorException;
}
