package com.brameto.client.dataengine;

import com.brameto.client.protocol.EncodingType;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;

/**
 * The class represents a protocol specific column of a result set.
 *
 * It extends the more generic ColumnMetadata with the column's encoding.
 */
public class SCColumn extends ColumnMetadata
{
    /**
     * The encoding type of this column used for character related operations.
     */
    private EncodingType m_encType;

    /**
     * Initialize a column object.
     *
     * @param typeMetadata  The type of this column.
     * @throws NullPointerException In case typeMetadata is null.
     */
    public SCColumn(TypeMetadata typeMetadata) throws NullPointerException
    {
        // A null typeMetadata throws NullPointerException, as the constructor declares.
        super(typeMetadata);
    }

    /**
     * Return the encoding type set for this column.
     *  
     * @return The encoding type.
     */
    public EncodingType getEncoding()
    {
        // The encoding is null until setEncoding is called, and LongData needs it to decode
        // character data.
        return m_encType;
    }

    /**
     * Sets the encoding for this column.
     * 
     * @param encType The encoding type.
     */
    public void setEncoding(EncodingType encType)
    {
        // This setter is separate from the constructor, so the encoding must be set before any
        // character data is read.
        m_encType = encType;
    }
}
