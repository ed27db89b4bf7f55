/*
 * Serves a fixed catalog of data-type descriptions as rows through the IMetadataSource cursor
 * interface. The constructor fills m_dataTypes once through initializeDataTypes. Each
 * moveToNextRow call then selects a row by m_index, and getMetadata copies one column of that row
 * into a DataWrapper, deriving some columns such as radix, scale and nullability from the row's
 * SQL type. m_isFetching and m_index are shared by these calls. closeCursor clears m_isFetching,
 * so the next moveToNextRow starts again at the first row.
 */
package com.talrotix.jdbc.dataengine.metadata;

import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.Searchable;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;

public class KiTypeInfoMetadataSource implements IMetadataSource
{

    /**
     * False until the first moveToNextRow and again after closeCursor; it tells moveToNextRow
     * whether to select row 0 or advance.
     */
    private boolean m_isFetching;
    /**
     * Position of the current row in m_dataTypes; every getMetadata case reads
     * m_dataTypes.get(m_index), so calling it after moveToNextRow has returned false makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    private int m_index;

    private ILogger m_logger;

    /**
     * One catalog row; the constructor supplies defaults and initializeDataTypes overrides only
     * the attributes that differ per type.
     */
    private static class TypeInfo
    {

        public String       m_typeName;
        public int          m_sqlType;
        public int          m_columnSize;
        public String       m_literalPrefix;
        public String       m_literalSuffix;
        public String       m_createParams;
        public Nullable     m_nullable;
        public boolean      m_caseSensitive;
        public Searchable   m_searchable;
        public boolean      m_unsignedAttr;
        public short        m_fixedPrecScale;
        public short        m_autoUnique;
        public short        m_minScale;
        public short        m_maxScale;


        /**
         * Defaults make a row nullable, searchable, case-insensitive and signed, with no literal
         * quoting; m_autoUnique of -1 is a sentinel that getMetadata turns into a SMALLINT NULL
         * for AUTO_UNIQUE.
         */
        public TypeInfo( int type, String typeName, int columnSize )
        {
            m_sqlType        = type;
            m_typeName       = typeName;
            m_columnSize     = columnSize;
            m_literalPrefix  = null;
            m_literalSuffix  = null;
            m_createParams   = null;
            m_nullable       = Nullable.NULLABLE;
            m_caseSensitive  = false;
            m_searchable     = Searchable.SEARCHABLE;
            m_unsignedAttr   = false;
            m_fixedPrecScale = 0;
            m_autoUnique     = -1;
            m_minScale       = 0;
            m_maxScale       = 0;
        }

    } // end TypeInfo

    /**
     * Row order equals insertion order in initializeDataTypes, which is the order callers see
     * while iterating.
     */
    ArrayList<TypeInfo> m_dataTypes;


    public KiTypeInfoMetadataSource( ILogger logger )
    {
        m_isFetching = false;
        m_index      = 0;
        m_dataTypes  = new ArrayList<>();

        // m_logger is not assigned yet, so the parameter itself is passed for logging.
        LogUtilities.logFunctionEntrance( logger, logger );
        m_logger     = logger;

        // Must follow the m_logger assignment because initializeDataTypes logs through m_logger.
        initializeDataTypes();
    } // end KiTypeInfoMetadataSource



    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance( m_logger );
        try
        {
            // Any exception from closeCursor is logged and swallowed, so close itself never
            // throws.
            closeCursor();
        }
        catch( Exception ex )
        {
            LogUtilities.logError( ex, m_logger );
        }
        return;
    } // end close()


    @Override
    public void closeCursor() throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger );
        // Only the flag is reset; m_index keeps its value until the next moveToNextRow sets it to
        // 0.
        m_isFetching = false;
        return;
    } // end closeCursor()


    @Override
    public boolean getMetadata( MetadataSourceColumnTag metadataSourceColumnTag, /* in */                
                                long                    startIndex,              /* in */                
                                long                    maxSize,                 /* in */                     
                                DataWrapper             buffer                   /* out */ 
                              ) throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger, metadataSourceColumnTag, startIndex, maxSize );
        // isNull is never set to true, so the non-string cases always return false; NULL results
        // are written into the buffer with setNull instead.
        boolean isNull = false;
        switch( metadataSourceColumnTag )
        {
            case DATA_TYPE_NAME:
                {
                    // String columns go through outputVarCharStringData with startIndex and
                    // maxSize, so a caller can read a long value in pieces; its return value is
                    // passed back unchanged.
                    return DSITypeUtilities.outputVarCharStringData( m_dataTypes.get( m_index ).m_typeName, 
                                                                     buffer, startIndex, maxSize );
                }
            case DATA_TYPE:
                {
                    buffer.setSmallInt( m_dataTypes.get( m_index ).m_sqlType );
                    return isNull; 
                }
            case COLUMN_SIZE:
                {
                    buffer.setInteger( m_dataTypes.get( m_index ).m_columnSize );
                    return isNull; 
                }
            case LITERAL_PREFIX:
                {
                    return DSITypeUtilities.outputVarCharStringData( m_dataTypes.get( m_index ).m_literalPrefix, 
                                                                     buffer, startIndex, maxSize );
                }
            case LITERAL_SUFFIX: 
                {
                    return DSITypeUtilities.outputVarCharStringData( m_dataTypes.get( m_index ).m_literalSuffix,
                                                                     buffer, startIndex, maxSize );
                }
            case CREATE_PARAM:
                {
                    return DSITypeUtilities.outputVarCharStringData( m_dataTypes.get( m_index ).m_createParams,
                                                                     buffer, startIndex, maxSize );
                }
            case NULLABLE:
                {
                    // The code is the enum ordinal, so reordering the Nullable constants would
                    // change the reported value; no row overrides the NULLABLE default.
                    buffer.setSmallInt( m_dataTypes.get( m_index ).m_nullable.ordinal() );
                    return isNull; 
                }
            case CASE_SENSITIVE:
                {
                    // The boolean becomes 1 or 0; only the CHAR and VARCHAR rows set it to true.
                    if( m_dataTypes.get( m_index ).m_caseSensitive ) 
                        buffer.setSmallInt( (short)1 );
                    else                        
                        buffer.setSmallInt( (short)0 );
                    return isNull; 
                }
            case SEARCHABLE:
                {
                    buffer.setSmallInt( (short) m_dataTypes.get( m_index ).m_searchable.ordinal() );
                    return isNull;
                }
            case UNSIGNED_ATTRIBUTE:
                {
                    TypeInfo  currType = m_dataTypes.get( m_index );
                    // The attribute is reported only for types passing one of the three numeric
                    // checks; any other type gets a SMALLINT NULL. For example, UNSIGNED_BIGINT
                    // and BIGINT share the BIGINT code, so if it passes a check they differ only
                    // by 1 versus 0 here.
                    if( ! ( TypeUtilities.isApproximateNumericType( currType.m_sqlType )
                            || TypeUtilities.isExactNumericType( currType.m_sqlType )
                            || TypeUtilities.isIntegerType( currType.m_sqlType ) )
                        )
                    {
                        buffer.setNull( java.sql.Types.SMALLINT );
                    }
                    else if( m_dataTypes.get( m_index ).m_unsignedAttr )
                    {
                        buffer.setSmallInt( (short)1 );
                    }
                    else
                    {
                        buffer.setSmallInt( (short)0 );
                    }
                    return isNull;
                }
            case FIXED_PREC_SCALE:
                {
                    // No row overrides this, so every row reports 0.
                    buffer.setSmallInt( m_dataTypes.get( m_index ).m_fixedPrecScale );
                    return isNull; 
                }
            case AUTO_UNIQUE:
                {
                    // Two paths lead to NULL: a type that fails the numeric checks, or the -1
                    // sentinel. No row overrides the sentinel, so the shown catalog yields NULL
                    // for every row.
                    TypeInfo  currType = m_dataTypes.get( m_index );
                    if( ! ( TypeUtilities.isApproximateNumericType( currType.m_sqlType )
                            || TypeUtilities.isExactNumericType( currType.m_sqlType )
                            || TypeUtilities.isIntegerType( currType.m_sqlType ) )
                        )
                    {
                        buffer.setNull( java.sql.Types.SMALLINT );
                    }
                    else if( -1 == m_dataTypes.get( m_index ).m_autoUnique )
                    {
                        buffer.setNull( java.sql.Types.SMALLINT );
                    }
                    else
                    {
                        buffer.setSmallInt( m_dataTypes.get(  m_index ).m_autoUnique );
                    }
                    return isNull;
                }
            case LOCAL_TYPE_NAME:
                {
                    // Reuses m_typeName, so LOCAL_TYPE_NAME always equals DATA_TYPE_NAME.
                    return DSITypeUtilities.outputVarCharStringData( m_dataTypes.get( m_index ).m_typeName,
                                                                     buffer, startIndex, maxSize );
                }
            case MINIMUM_SCALE:
                {
                    TypeInfo currType = m_dataTypes.get( m_index ); 
                    // Scale is reported for exact numeric, integer, BIT, TIME and TIMESTAMP types
                    // and is NULL otherwise. For example, the NUMERIC row gives 0 here and 38 for
                    // MAXIMUM_SCALE, while TIME gives its constructor default of 0.
                    if( ! ( TypeUtilities.isExactNumericType( currType.m_sqlType )
                            || TypeUtilities.isIntegerType( currType.m_sqlType )
                            || java.sql.Types.BIT == currType.m_sqlType
                            || java.sql.Types.TIME == currType.m_sqlType
                            || java.sql.Types.TIMESTAMP == currType.m_sqlType )
                        )
                    {
                        buffer.setNull( java.sql.Types.SMALLINT );
                    }
                    else
                    {
                        buffer.setSmallInt( m_dataTypes.get( m_index ).m_minScale );
                    }
                    return isNull;
                }
            case MAXIMUM_SCALE:
                {
                    TypeInfo currType = m_dataTypes.get( m_index );
                    // This filter repeats the one in MINIMUM_SCALE; change both together so the
                    // two columns stay NULL for the same types.
                    if( ! ( TypeUtilities.isExactNumericType( currType.m_sqlType ) 
                            || TypeUtilities.isIntegerType( currType.m_sqlType )
                            || java.sql.Types.BIT == currType.m_sqlType        
                            || java.sql.Types.TIME == currType.m_sqlType           
                            || java.sql.Types.TIMESTAMP == currType.m_sqlType )
                        )
                    {
                        buffer.setNull( java.sql.Types.SMALLINT );
                    }
                    else
                    {
                        buffer.setSmallInt( m_dataTypes.get( m_index  ).m_maxScale );
                    }
                    return isNull;
                }
            case SQL_DATA_TYPE:
                {
                    int sqlType = m_dataTypes.get( m_index ).m_sqlType;
                    // The concise code stored in the row is mapped to its verbose form by
                    // TypeUtilities before being narrowed to a short.
                    buffer.setSmallInt( (short)TypeUtilities.getVerboseTypeFromConciseType( sqlType ) );
                    return isNull; 
                }
            case SQL_DATETIME_SUB:
                {
                    TypeInfo currType = m_dataTypes.get( m_index );
                    short datetimeSub = TypeUtilities.getIntervalCodeFromConciseType( currType.m_sqlType );
                    // An interval code of 0 means the type has no datetime subcode, and it is
                    // reported as NULL.
                    if( 0 == datetimeSub )
                    {
                         buffer.setNull( java.sql.Types.SMALLINT );
                    }
                    else
                    {
                        buffer.setSmallInt( datetimeSub );
                    }
                    return isNull;
                }
            case NUM_PREC_RADIX:
                {
                    TypeInfo currType = m_dataTypes.get( m_index );
                    // Approximate numeric types are checked first and get radix 2, exact numeric
                    // and integer types get 10, and every other type gets an INTEGER NULL; moving
                    // the approximate check below the exact one would not change results only if
                    // no type passes both.
                    if( TypeUtilities.isApproximateNumericType( currType.m_sqlType ) )
                    {
                        buffer.setInteger( 2 );
                    }
                    else if( ! ( TypeUtilities.isExactNumericType( currType.m_sqlType ) 
                            || TypeUtilities.isIntegerType( currType.m_sqlType ) ) )
                    {
                        buffer.setNull( java.sql.Types.INTEGER );
                    }
                    else
                    {
                        buffer.setInteger( 10 );
                    }
                    return isNull;
                }
            case INTERVAL_PRECISION:
                {
                    // No row describes an interval type, so this column is NULL for every row.
                    buffer.setNull( java.sql.Types.SMALLINT );
                    return isNull;
                }
            case USER_DATA_TYPE:
                {
                    // Always 0; rows carry no user-type code.
                    buffer.setSmallInt( (short)0 );
                    return isNull; 
                }
            default:
            {
                // Tags without a case raise a general exception whose message includes the tag's
                // text.
                throw KiDriver.s_ULMessages.createGeneralException(
                          KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(),
                          new String[] { metadataSourceColumnTag.toString() } );
            }
        }

    } // end getMetadata()


    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger );
        // Reports whether a row exists after the current one: with the 22 rows built here, m_index
        // 21 gives 21+1 < 22, which is false. Before the first moveToNextRow, m_index is 0, so
        // this reports whether row 1 exists.
        return ( m_index+1 < m_dataTypes.size() );
    } // end hasMoreRows()


    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance( m_logger );
        // The first call after construction or closeCursor selects row 0, and later calls advance
        // by one. Once m_index reaches 22 the result is false, and further calls keep incrementing
        // it.
        if( m_isFetching )
        {
            m_index++;
        }
        else
        {
            m_isFetching = true;
            m_index = 0;
        }
        return ( m_index < m_dataTypes.size() );
    } // end moveToNextRow()


    /**
     * Appends the catalog rows in a fixed order. Several names share one SQL code, such as CHAR,
     * IPV4 and UUID all using CHAR, or DATE and TYPE_DATE, so rows are told apart only by their
     * type names.
     */
    private void initializeDataTypes()
    {
        LogUtilities.logFunctionEntrance( m_logger );

        TypeInfo type;

        //---------- String types ----------
        type                = new TypeInfo( java.sql.Types.CHAR, "CHAR", 256 );
        // Quote characters reported as LITERAL_PREFIX and LITERAL_SUFFIX for writing literals of
        // this type.
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        // Text reported as CREATE_PARAM for the parameters a type declaration takes.
        type.m_createParams  = "LENGTH";
        type.m_caseSensitive   = true;
        m_dataTypes.add( type );
        
        type                = new TypeInfo( java.sql.Types.VARCHAR, "VARCHAR", 256 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        type.m_createParams  = "max length";
        type.m_caseSensitive   = true;
        m_dataTypes.add( type );

        //---------- Integral types ----------
        type                = new TypeInfo( java.sql.Types.BIGINT, "BIGINT", 20 );
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.BIT, "BIT", 1 );
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.BOOLEAN, "BOOLEAN", 1 );
        m_dataTypes.add( type );

        // DATE
        type = new TypeInfo( java.sql.Types.DATE, "DATE", 10 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        m_dataTypes.add(type);

        // DECIMAL keeps the default minimum and maximum scale of 0, unlike NUMERIC below.
        type                = new TypeInfo( java.sql.Types.DECIMAL, "DECIMAL", 15 );
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.DOUBLE, "DOUBLE", 15 );
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.FLOAT, "FLOAT", 15 );
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.INTEGER, "INTEGER", 10 );
        m_dataTypes.add( type );

        // IPV4
        type = new TypeInfo( java.sql.Types.CHAR, "IPV4", 15 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        m_dataTypes.add( type );

        // NUMERIC
        type = new TypeInfo( java.sql.Types.NUMERIC, "NUMERIC", 38 );
        type.m_createParams  = "precision,scale";
        type.m_minScale      = 0;
        type.m_maxScale      = 38;
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.REAL, "REAL", 7 );
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.SMALLINT, "SMALLINT", 5 );
        m_dataTypes.add( type );

        // TIME
        type = new TypeInfo( java.sql.Types.TIME, "TIME", 8 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        m_dataTypes.add( type );

        // TIMESTAMP
        type = new TypeInfo( java.sql.Types.TIMESTAMP, "TIMESTAMP", 29 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.TINYINT, "TINYINT", 3 );
        m_dataTypes.add( type );

        // SIMBA TYPES
        type                = new TypeInfo( java.sql.Types.DATE, "TYPE_DATE", 10 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.TIME, "TYPE_TIME", 8 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        m_dataTypes.add( type );

        type                = new TypeInfo( java.sql.Types.TIMESTAMP, "TYPE_TIMESTAMP", 29 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        m_dataTypes.add( type );

        // ULONG
        type                = new TypeInfo( java.sql.Types.BIGINT, "UNSIGNED_BIGINT", 20 );
        type.m_unsignedAttr = true;
        m_dataTypes.add( type );
        
        // 36 characters fits the textual UUID form, 32 hex digits plus 4 hyphens.
        type                = new TypeInfo( java.sql.Types.CHAR, "UUID", 36 );
        type.m_literalPrefix = "'";
        type.m_literalSuffix = "'";
        m_dataTypes.add( type );

    } // end initializeDataTypes()

} // end class KiTypeInfoMetadataSource
