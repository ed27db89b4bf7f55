/*
 * Serves a fixed catalogue of SQL data types as metadata rows, one row per TypeInfo entry. The
 * constructor builds the list once, and the cursor m_currentIndex walks it. The first
 * moveToNextRow after construction or closeCursor starts at entry 0, and each later call advances
 * by one. getMetadata reads the current entry and turns its fields into column values: string
 * columns return the result of outputVarCharStringData, and other columns write into the
 * DataWrapper and return false. Several numeric-only columns are written as SQL NULL when the type
 * is not numeric.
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

import java.sql.Types;
import java.util.ArrayList;

/**
 * Implementation of IMetadataSource interface to retrieve Talrotix data
 * types information.
 */
public class KiTypeInfoMetadataSource implements IMetadataSource {

    /**
     * Tells the first moveToNextRow from later ones; closeCursor clears it so the next pass starts
     * again at entry 0.
     */
    private boolean m_isFetching = false;
    private int m_currentIndex = 0;
    /**
     * The order of additions in initializeDataTypes is the order rows are returned.
     */
    ArrayList<TypeInfo> m_dataTypes = new ArrayList<TypeInfo>();
    private ILogger m_logger;

    /**
     * Constructor.
     * @param logger
     */
    public KiTypeInfoMetadataSource(ILogger logger) {
        LogUtilities.logFunctionEntrance(logger, logger);
        this.m_logger = logger;
        initializeDataTypes();
    }
    
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(this.m_logger);
        try {
            closeCursor();
        } catch (ErrorException e) {
            LogUtilities.logError(e, this.m_logger);
        }
    }

    @Override
    public void closeCursor() throws ErrorException {
        LogUtilities.logFunctionEntrance(this.m_logger);
        // Only the flag is reset; m_currentIndex keeps its value until the next moveToNextRow sets
        // it to 0.
        m_isFetching = false;
    }

    @Override
    public boolean getMetadata(MetadataSourceColumnTag metadataSourceColumnTag, long offset, long maxSize,
            DataWrapper data) throws ErrorException {
        LogUtilities.logFunctionEntrance(this.m_logger, metadataSourceColumnTag, offset, maxSize);
        
        // Non-string cases break out of the switch and reach the final return false after setting
        // data.
        switch (metadataSourceColumnTag) {
            case DATA_TYPE_NAME:                   		
                return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName, data, offset, maxSize);

            case DATA_TYPE:
                data.setSmallInt(m_dataTypes.get(m_currentIndex).m_sqlType);
                break;
                
            case COLUMN_SIZE:
            	data.setInteger(m_dataTypes.get(m_currentIndex).m_columnSize);
                break;

            case LITERAL_PREFIX:
            {
                return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalPrefix, data, offset, maxSize);
            }

            case LITERAL_SUFFIX:
            {
            	return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalSuffix, data, offset, maxSize);
            }
                
            case CREATE_PARAM:
            {
            	return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_createParams, data, offset, maxSize);
            }

            case NULLABLE:
                // The enum's ordinal is written as the numeric code; every entry keeps the
                // NULLABLE default from the TypeInfo constructor.
                data.setSmallInt(m_dataTypes.get(m_currentIndex).m_nullable.ordinal());
                break;

            case CASE_SENSITIVE:
                // The boolean is mapped to 1 or 0; only CHAR and VARCHAR set it to true.
                if (m_dataTypes.get(m_currentIndex).m_caseSensitive)
                    data.setSmallInt(1);
                else
                    data.setSmallInt(0);
                break;

            case SEARCHABLE:
                data.setSmallInt(m_dataTypes.get(m_currentIndex).m_searchable.ordinal());
                break;

            case UNSIGNED_ATTRIBUTE:
            {
            	TypeInfo typeInfo = m_dataTypes.get(m_currentIndex);
            	
            	// The unsigned flag is reported only for numeric types; for example,
            	// UNSIGNED_BIGINT gives 1, BIGINT gives 0 and CHAR gives NULL.
            	if (TypeUtilities.isApproximateNumericType(typeInfo.m_sqlType) 
	                	|| TypeUtilities.isExactNumericType(typeInfo.m_sqlType)
	                	|| TypeUtilities.isIntegerType(typeInfo.m_sqlType))
                	if (m_dataTypes.get(m_currentIndex).m_unsignedAttr)
                        data.setSmallInt(1);
                    else
                        data.setSmallInt(0);
            	else
            		data.setNull(Types.SMALLINT);
                break;
            }

            case FIXED_PREC_SCALE:
                // No entry overrides the default, so every row reports 0 here.
                data.setSmallInt(m_dataTypes.get(m_currentIndex).m_fixedPrecScale);
                break;

            case AUTO_UNIQUE:
            {
            	TypeInfo typeInfo = m_dataTypes.get(m_currentIndex);
            	
            	if (TypeUtilities.isApproximateNumericType(typeInfo.m_sqlType) 
	                	|| TypeUtilities.isExactNumericType(typeInfo.m_sqlType)
	                	|| TypeUtilities.isIntegerType(typeInfo.m_sqlType))
	            	
	            	if (-1 == m_dataTypes.get(m_currentIndex).m_autoUnique)
	                    data.setNull(Types.SMALLINT);
	                else
	                    data.setSmallInt(m_dataTypes.get(m_currentIndex).m_autoUnique);
            	else
            		data.setNull(Types.SMALLINT);
                break;
            }
            	
            case LOCAL_TYPE_NAME:
            	// The local type name is the same string as DATA_TYPE_NAME.
            	return DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName, data, offset, maxSize);
            	
            case MINIMUM_SCALE:
            {
            	TypeInfo typeInfo = m_dataTypes.get(m_currentIndex);
            	
            	// Scale is reported for exact numeric, integer, BIT, TIME and TIMESTAMP codes;
            	// NUMERIC gives 0, and the others in this group keep the default of 0.
            	if (TypeUtilities.isExactNumericType(typeInfo.m_sqlType) 
	                	|| TypeUtilities.isIntegerType(typeInfo.m_sqlType)
	                	|| Types.BIT == typeInfo.m_sqlType
	                	|| Types.TIME == typeInfo.m_sqlType
	                	|| Types.TIMESTAMP == typeInfo.m_sqlType)
            		
	                data.setSmallInt(m_dataTypes.get(m_currentIndex).m_minScale);
	            else
	                data.setNull(Types.SMALLINT);
            	break;
            }
            	
            case MAXIMUM_SCALE:
            {
            	TypeInfo typeInfo = m_dataTypes.get(m_currentIndex);
            	
            	// Same type test as MINIMUM_SCALE; NUMERIC reports 38, and the other qualifying
            	// entries report the default 0.
            	if (TypeUtilities.isExactNumericType(typeInfo.m_sqlType) 
	                	|| TypeUtilities.isIntegerType(typeInfo.m_sqlType)
	                	|| Types.BIT == typeInfo.m_sqlType
	                	|| Types.TIME == typeInfo.m_sqlType
	                	|| Types.TIMESTAMP == typeInfo.m_sqlType)
            		
	                data.setSmallInt(m_dataTypes.get(m_currentIndex).m_maxScale);
	            else
	                data.setNull(Types.SMALLINT);
            	break;
            }
            	
            case SQL_DATA_TYPE:
            {
            	int typeCode = m_dataTypes.get(m_currentIndex).m_sqlType;
            	
            	// The concise code from m_sqlType is converted by TypeUtilities before being
            	// written.
            	data.setSmallInt(TypeUtilities.getVerboseTypeFromConciseType(typeCode));
            	break;
            }
            	
            case SQL_DATETIME_SUB:
            {
            	TypeInfo typeInfo = m_dataTypes.get(m_currentIndex);
            	
            	short intervalCode = TypeUtilities.getIntervalCodeFromConciseType(typeInfo.m_sqlType);
            	// An interval code of 0 means the type has no datetime sub-code, so NULL is
            	// written instead.
            	if (0 == intervalCode)
            		data.setNull(Types.SMALLINT);
            	else
            		data.setSmallInt(intervalCode);
            	
            	break;
            }
            	
            case NUM_PREC_RADIX:
            {
            	TypeInfo typeInfo = m_dataTypes.get(m_currentIndex);
            	
            	// Approximate numeric types get radix 2, exact numeric and integer types get radix
            	// 10, and everything else gets NULL.
            	if (TypeUtilities.isApproximateNumericType(typeInfo.m_sqlType))
            		data.setInteger(2);
            	else if (TypeUtilities.isExactNumericType(typeInfo.m_sqlType) 
	                	|| TypeUtilities.isIntegerType(typeInfo.m_sqlType))
            		data.setInteger(10);
	            else
	                data.setNull(Types.INTEGER);
            	break;
            }
            	
            case INTERVAL_PRECISION:
            	// No entry in the list is an interval type, so this column is always NULL.
            	data.setNull(Types.SMALLINT);
            	break;
            	
            case USER_DATA_TYPE:
            	data.setSmallInt(0);
            	break;
            	
            default:
                throw KiDriver.s_ULMessages.createGeneralException(
                		KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[] {metadataSourceColumnTag.toString()});
        }
        
        // Reached only by the cases that set data directly; string cases return earlier.
        return false;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // True while another entry follows the current one; with the 20 entries built here, index
        // 18 gives true and index 19 gives false.
        return (m_currentIndex + 1 < m_dataTypes.size());
    }

    @Override
    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);
        
        // The first call lands on 0 without incrementing; later calls advance, so 20 calls visit
        // indexes 0 to 19.
        if (m_isFetching)
            m_currentIndex++;
        else {
            m_isFetching = true;
            m_currentIndex = 0;
        }
        
        // The 21st call moves to index 20, which equals the size, so it returns false.
        return (m_currentIndex < m_dataTypes.size());
    }
    
    /**
    * Initialize Talrotix SQL data type information.
    */
    private void initializeDataTypes() {
        
        LogUtilities.logFunctionEntrance(this.m_logger);
        
        // Character types take a length parameter, use single-quote literals and are the only
        // case-sensitive entries.
        TypeInfo typeInfo = new TypeInfo(Types.CHAR, "CHAR", 256);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        typeInfo.m_createParams = "LENGTH";
        typeInfo.m_caseSensitive = true;
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.VARCHAR, "VARCHAR", 256);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        typeInfo.m_createParams = "max length";
        typeInfo.m_caseSensitive = true;
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.BIT, "BIT", 1);
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.BOOLEAN, "BOOLEAN", 1);
        m_dataTypes.add(typeInfo);
        
        // NUMERIC is the only entry with "precision,scale" create parameters and a non-zero
        // maximum scale.
        typeInfo = new TypeInfo(Types.NUMERIC, "NUMERIC", 38);
        typeInfo.m_createParams = "precision,scale";
        typeInfo.m_minScale = 0;
        typeInfo.m_maxScale = 38;
        m_dataTypes.add(typeInfo);
        
        // DECIMAL and the floating and integer entries that follow keep all defaults apart from
        // their code, name and size.
        typeInfo = new TypeInfo(Types.DECIMAL, "DECIMAL", 15);
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.DOUBLE, "DOUBLE", 15);
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.FLOAT, "FLOAT", 15);
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.REAL, "REAL", 7);
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.TINYINT, "TINYINT", 3);
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.SMALLINT, "SMALLINT", 5);
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.INTEGER, "INTEGER", 10);
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.BIGINT, "BIGINT", 20);
        m_dataTypes.add(typeInfo);
        
        // Shares the Types.BIGINT code with the previous entry and differs only by name and the
        // unsigned flag, so BIGINT appears twice in the listing.
        typeInfo = new TypeInfo(Types.BIGINT, "UNSIGNED_BIGINT", 20);
        typeInfo.m_unsignedAttr = true;
        m_dataTypes.add(typeInfo);

        // Each date and time code is listed twice, once with a TYPE_ name and once with a plain
        // name, and both copies have identical attributes.
        typeInfo = new TypeInfo(Types.TIMESTAMP, "TYPE_TIMESTAMP", 29);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.TIMESTAMP, "TIMESTAMP", 29);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.DATE, "TYPE_DATE", 10);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.DATE, "DATE", 10);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.TIME, "TYPE_TIME", 8);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);
        
        typeInfo = new TypeInfo(Types.TIME, "TIME", 8);
        typeInfo.m_literalPrefix = "'";
        typeInfo.m_literalSuffix = "'";
        m_dataTypes.add(typeInfo);
    }
    
    /**
     * Class for storing individual data type info.
     */
    private static class TypeInfo {
    	/**
    	 * Holds one row's worth of type metadata; getMetadata reads these public fields directly.
    	 */
    	public String m_typeName;
        public int m_sqlType;
        public int m_columnSize;
        public String m_literalPrefix;
        public String m_literalSuffix;
        public String m_createParams;
        public Nullable m_nullable;
        public boolean m_caseSensitive;
        public Searchable m_searchable;
        public boolean m_unsignedAttr;
        public short m_fixedPrecScale;
        /**
         * -1 means unknown, and getMetadata writes it as NULL.
         */
        public short m_autoUnique;
        public short m_minScale;
        public short m_maxScale;
        
        /**
         * Takes the code, name and size, then sets defaults: no literal affixes or create
         * parameters, nullable, searchable, not case-sensitive, signed, autoUnique -1, and scales
         * of 0.
         */
        public TypeInfo(int sqlType, String typeName, int columnSize) {
        	this.m_sqlType = sqlType;
        	this.m_typeName = typeName;
        	this.m_columnSize = columnSize;
        	this.m_literalPrefix = null;
        	this.m_literalSuffix = null;
        	this.m_createParams = null;
        	this.m_nullable = Nullable.NULLABLE;
        	this.m_caseSensitive = false;
        	this.m_searchable = Searchable.SEARCHABLE;
        	this.m_unsignedAttr = false;
        	this.m_fixedPrecScale = 0;
        	this.m_autoUnique = -1;
        	this.m_minScale = 0;
        	this.m_maxScale = 0;
        }
    }
}
