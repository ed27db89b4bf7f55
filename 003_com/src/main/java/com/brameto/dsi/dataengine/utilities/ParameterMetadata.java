/*
 * Describes one prepared statement parameter. The short constructor derives the type from an SQL
 * type code through TypeMetadata.createTypeMetadata and fills every other attribute with a fixed
 * default; the full constructor takes each attribute as given. The number is fixed for the
 * object's life. The direction, type and length can be replaced later through setters, while the
 * name, case sensitivity and nullability are set only at construction.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.support.exceptions.ErrorException;

/**
 * Describes one parameter of a prepared statement: its number, direction, type, length, name,
 * case sensitivity and nullability.
 */
public class ParameterMetadata
{
    /** The 1-based number of the parameter. */
    private final int m_parameterNumber;

    /** The direction of the parameter. */
    private ParameterType m_parameterType;

    /** The type of the parameter. */
    private TypeMetadata m_typeMetadata;

    /** The length: characters or bytes for the character and binary types. */
    private long m_columnLength;

    /** The name of the parameter, or "" if it has none. */
    private String m_name;

    /**
     * Whether values compare case-sensitively; false when the parameter is built from a type code.
     */
    private boolean m_isCaseSensitive;

    /**
     * Whether the parameter accepts NULL; Nullable.UNKNOWN when the parameter is built from a type
     * code.
     */
    private Nullable m_nullable;

    /**
     * Constructs a parameter of an SQL type with the type's defaults, no name, and unknown
     * nullability.
     *
     * @param parameterNumber The 1-based number of the parameter.
     * @param parameterType   The direction of the parameter.
     * @param sqlType         The SQL type code.
     * @throws ErrorException If the type code is not a known SQL type.
     */
    public ParameterMetadata(int parameterNumber, ParameterType parameterType, int sqlType)
        throws ErrorException
    {
        // An unknown type code makes createTypeMetadata throw before any field is set. Otherwise
        // the parameter gets length 0, the empty name, no case sensitivity and unknown
        // nullability; for a DECIMAL code the type is DECIMAL with precision 38 and scale 0.
        this(parameterNumber, parameterType, TypeMetadata.createTypeMetadata(sqlType), 0, "", false,
            Nullable.UNKNOWN);
    }

    /**
     * Constructs a parameter with every attribute given.
     *
     * @param parameterNumber The 1-based number of the parameter.
     * @param parameterType   The direction of the parameter.
     * @param typeMetadata    The type of the parameter.
     * @param columnLength    The length for the character and binary types.
     * @param name            The name of the parameter, or "".
     * @param isCaseSensitive Whether values compare case-sensitively.
     * @param nullable        Whether the parameter accepts NULL.
     */
    public ParameterMetadata(
        int parameterNumber,
        ParameterType parameterType,
        TypeMetadata typeMetadata,
        long columnLength,
        String name,
        boolean isCaseSensitive,
        Nullable nullable)
    {
        // No argument is checked: nulls and any numbers are stored as given and come back
        // unchanged from the getters.
        m_parameterNumber = parameterNumber;
        m_parameterType = parameterType;
        m_typeMetadata = typeMetadata;
        m_columnLength = columnLength;
        m_name = name;
        m_isCaseSensitive = isCaseSensitive;
        m_nullable = nullable;
    }

    /**
     * @return The 1-based number of the parameter.
     */
    public int getParameterNumber()
    {
        return m_parameterNumber;
    }

    /**
     * @return The direction of the parameter.
     */
    public ParameterType getParameterType()
    {
        return m_parameterType;
    }

    /**
     * @param parameterType The direction of the parameter.
     */
    public void setParameterType(ParameterType parameterType)
    {
        m_parameterType = parameterType;
    }

    /**
     * @return The type of the parameter.
     */
    public TypeMetadata getTypeMetadata()
    {
        return m_typeMetadata;
    }

    /**
     * @param typeMetadata The type of the parameter.
     */
    public void setTypeMetadata(TypeMetadata typeMetadata)
    {
        // Only the type reference is replaced and the column length is left alone, so a caller
        // switching to a character or binary type sets the length separately.
        m_typeMetadata = typeMetadata;
    }

    /**
     * @return The length for the character and binary types.
     */
    public long getColumnLength()
    {
        return m_columnLength;
    }

    /**
     * @param columnLength The length for the character and binary types.
     */
    public void setColumnLength(long columnLength)
    {
        m_columnLength = columnLength;
    }

    /**
     * @return The name of the parameter, or "".
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @return Whether values compare case-sensitively.
     */
    public boolean isCaseSensitive()
    {
        return m_isCaseSensitive;
    }

    /**
     * @return Whether the parameter accepts NULL.
     */
    public Nullable getNullable()
    {
        return m_nullable;
    }

    @Override
    public String toString()
    {
        // Relies on TypeMetadata.toString, so parameter 2 built from a DECIMAL code prints "#2 ",
        // then the direction, then " DECIMAL(38,0)".
        return "#" + m_parameterNumber + " " + m_parameterType + " " + m_typeMetadata;
    }
}
