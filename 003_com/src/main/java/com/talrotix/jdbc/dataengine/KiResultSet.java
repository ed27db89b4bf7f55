/*
 * Turns the response of a SQL execution into a forward-only row cursor for the DSI result-set
 * framework, converting each column value into a typed JDBC value. Rows arrive in pages.
 * doMoveToNextRow walks a page-relative index, and when a page runs out it advances the absolute
 * offset and re-runs the same query against the paging table, replacing the stored response.
 * getData then reads the current record from whichever response is stored. The paging table and
 * any intermediate tables named in the first response are dropped by finalize, which doCloseCursor
 * calls directly.
 */
package com.talrotix.jdbc.dataengine;

import com.gpudb.GPUdbException;
import com.gpudb.Record;
import com.gpudb.RecordBase;
import com.gpudb.Type;
import com.gpudb.protocol.ExecuteSqlResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.dataengine.metadata.KiColumnsMetadataSource;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.dataengine.impl.DSISimpleArray;
import com.brameto.dsi.dataengine.impl.DSISimpleResultSet;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class KiResultSet extends DSISimpleResultSet
{
	
	/**
	 * Key in the response info map whose value lists extra result tables as one comma-separated
	 * string; read only by the constructor.
	 */
	private static final String RESULT_TABLE_LIST = "result_table_list";
	
	/**
	 * Timestamp whose text form shows the instant as wall-clock time in the JVM default zone,
	 * always with exactly three fraction digits.
	 */
	private static class TalrotixTimestamp extends Timestamp
	{
		
		TalrotixTimestamp( long milli ) {
			super( milli );
		}
		
		@Override
		public String toString() {
	        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	        return Instant.ofEpochMilli( getTime() ).atZone( TimeZone.getDefault().toZoneId() ).toLocalDateTime().format(formatter);
	    }
		
	}
	
	/**
	 * Time counterpart of TalrotixTimestamp: the pattern keeps only the time of day, so the epoch
	 * date part never shows.
	 */
	private static class TalrotixTime extends Time
	{
		
		TalrotixTime( long milli ) {
			super( milli );
		}
		
		@Override
		public String toString() {
	        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
	        return Instant.ofEpochMilli( getTime() ).atZone( TimeZone.getDefault().toZoneId() ).toLocalDateTime().format(formatter);
	    }
		
	}

	
    /** The column metadata of the result */
    private ArrayList<ColumnMetadata> m_columns = new ArrayList<ColumnMetadata>();

    /**
     * Taken from the connection at construction and used by every instance method for entry and
     * error logging.
     */
    private final ILogger m_logger;

    /**
     * Supplies settings (Limit, RowsPerFetch, TimeZoneOverride) and the database handle used for
     * page fetches and table drops.
     */
    private KiConnection m_connection;

    /**
     * Replaced on each page fetch, so getData, getRowCount and hasMoreRows always read the most
     * recently fetched page.
     */
    private ExecuteSqlResponse m_response;   // the response from GPUdb

    private String m_originalQuery; // the original query string

    /**
     * Named by the first response and sent back as the "paging_table" option on every later page
     * fetch.
     */
    private String m_pagingTable; // the paging table holding the result

    /**
     * Includes the paging table when there is one; finalize drops every entry and then empties the
     * list.
     */
    private List<String> m_intermediateTables; // any temporary tables in addition to the paging table above

    /**
     * Absolute row number of the first row in the stored page; it grows by each page's size.
     */
    private long m_offset = 0; // the current record offset for the result set

    /**
     * Starts at -1 so the first doMoveToNextRow lands on index 0 of the first page.
     */
    private int m_index = -1; // the current index within the rows of the current subset

    /**
     * Row cap from the "Limit" setting; any negative value means no cap.
     */
    private long m_limit = -1; // for LIMIT or ROWCAP

    /**
     * Sent unchanged, together with m_data, on every page fetch so later pages run the same
     * statement.
     */
    private String m_recordSchemaString;

    private List<ByteBuffer> m_data;



    /**
     * KiResultSet constructor
     *
     * @param response
     *        the GPUdb response that contains the query result
     * @param originalQuery
     *        the original query string
     * @param connection
     *        the KiConnection that is backpointer to the connection that
     *        executed the statement that created this result set
     * @throws Exception
     */
    @SuppressWarnings( "unchecked" )
    public KiResultSet( ExecuteSqlResponse response, String originalQuery, KiConnection connection, String recordSchemaString, List<ByteBuffer> data ) throws Exception
    {
        super();
        m_connection = connection;
        m_logger = connection.getConnectionLog();
        LogUtilities.logFunctionEntrance( m_logger, m_logger );

        m_response = response;
        m_originalQuery = originalQuery;
        m_pagingTable = response.getPagingTable();
        // Read once here, so a change to the setting after construction does not affect this
        // cursor.
        m_limit   = m_connection.getSettingInt( "Limit", -1 );
        m_recordSchemaString = recordSchemaString;
        m_data = data;

        m_intermediateTables = new ArrayList<String>();
        
        // add the paging table, if any
        if( m_pagingTable != null && !m_pagingTable.isEmpty() )
	        m_intermediateTables.add( m_pagingTable );
        		        
        // Parse any intermediate tables
        Map<String, String> infoMap = response.getInfo();
        // The info map may be null or lack the key; in both cases only the paging table is
        // tracked.
        if( infoMap != null && infoMap.containsKey( RESULT_TABLE_LIST ) )
        {
        	String tableListString = infoMap.get( RESULT_TABLE_LIST );
        	// Guards the split, because splitting an empty string yields one empty name that would
        	// then be passed to clearTable.
        	if( !tableListString.isEmpty() )
        	{
        		// Intermediate tables are returned as comma-separated string by the API
        		String[] tables = tableListString.split(",");
        		// Names are not trimmed or de-duplicated; a paging table that also appears in the
        		// list is added twice.
        		m_intermediateTables.addAll( Arrays.asList( tables ) );
        	}
        }

        // Column metadata comes from the first response's type only; later page fetches do not
        // rebuild it.
        initializeColumns();
    }


    /**
     * Drops each tracked table one by one, ignoring any failure so that one bad drop does not stop
     * the rest.
     */
    @Override
    public void finalize()
    {
        LogUtilities.logFunctionEntrance( m_logger );

        Map< String, String > options = new HashMap<String, String>();
        // Asks the server not to fail when a table is already gone, for example after an earlier
        // drop.
        options.put( "no_error_if_not_exists", "true" );

        for( String table : m_intermediateTables )
        {
	        try {
	            LogUtilities.logInfo( "#### clearTable('" + table + "', '', " + KiConnection.MapToString( options ) + ")", m_logger );
	            m_connection.gpudb().clearTable( table, "", options );
	        }
	        catch( Exception ex )
	        {
	        	// eat all exceptions here
	        }
        }
        
        // Emptying the list makes a second call, such as a finalize after doCloseCursor, issue no
        // drops.
        m_intermediateTables.clear();
    }


    /**
     * Reads the record at the page-relative m_index, so it depends on doMoveToNextRow having left
     * the index inside the current page.
     */
    @Override
    public boolean getData( int column, long offset, long maxSize, DataWrapper retrievedData ) throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger, column, offset, maxSize, retrievedData );

        Record row = m_response.getData().get( m_index );

        return getDataImplementation( row, column, offset, maxSize, retrievedData, m_connection );
        
    }


    /**
     * Static so it can convert a record without a result-set instance. It returns false on every
     * path except plain strings, where the chunked-copy result from outputVarCharStringData is
     * passed through.
     */
    public static boolean getDataImplementation( Record row, int column, long offset, long maxSize, DataWrapper retrievedData, KiConnection connection ) throws ErrorException
    {
    	final ILogger logger = connection.getConnectionLog();
    	
	        RecordBase record_base = (RecordBase) row;
	        Type.Column col = row.getType().getColumn( column );

	        // A null value is reported as a null of the column's mapped SQL type, not as an
	        // untyped null.
	        if( null == row.get( column ) )
	        {
	        	try {
					retrievedData.setNull( KiColumnsMetadataSource.columnMetadataFromGPUdb( col ).getTypeMetadata().getType() );
				} catch (NumericOverflowException noe) {
					LogUtilities.logError( "Driver Error: " + KiDriver.extractMessage( noe ), logger );
					throw KiDriver.s_ULMessages.createGeneralException( KiMessageKey.GENERAL_ERR.name(), KiDriver.extractMessage( noe, false ), noe );
				}
	            return false;
	        }

	        // The handling depends on the Avro type and on column
	        // properties such as date, time, datetime, ulong, decimal,
	        // boolean, int8, int16 and timestamp.
	        switch( col.getType().getSimpleName() )
	        {
	        // Properties are tested in this order: date, time, datetime, ulong, decimal, then
	        // array; the first match decides the output type.
	        case "String":
	        	try {
	        		String str = row.getString( column );
	        		
	        		if( col.hasProperty( "date" ) )
	        		{
	        			// Talrotix returns a string, date needs to be numeric
	        			Instant instant = LocalDate.parse(str, DATE_FORMAT).atStartOfDay( TimeZone.getDefault().toZoneId() ).toInstant();
	        			// A date becomes midnight in the JVM default zone, whereas time and
	        			// datetime values use the TimeZoneOverride zone.
	        			retrievedData.setDate( new Date( instant.toEpochMilli() ) );
	        			return false;
	        		}
	        		    	        		
	        		if( col.hasProperty( "time" ) )
	        		{
	        			// Talrotix returns a string, time needs to be numeric
	        			// Add calendar setting override here, if available, otherwise UTC is assumed
	        			ZoneId overrideZoneId = getCalendarOverrideZoneId(connection);

	        			// The time is anchored to epoch day 0 in the override zone; for example
	        			// "01:00:00.000" with the UTC default gives 3600000 ms.
	        			Instant instant = LocalTime.parse(str, TIME_FORMAT).atDate( LocalDate.ofEpochDay(0) ).atZone(overrideZoneId).toInstant();
	        			retrievedData.setTime( new TalrotixTime( instant.toEpochMilli() ) );
	        			return false;
	        		}
	        		
	        		if( col.hasProperty( "datetime" ) )
	        		{
	        			// Talrotix returns a string, datetime needs to be numeric
	        			ZoneId overrideZoneId = getCalendarOverrideZoneId(connection);

	        			// The pattern requires exactly three fraction digits; a parse failure
	        			// lands in the catch below and becomes a general error.
	        			Instant instant = LocalDateTime.parse(str, DATETIME_FORMAT).atZone( overrideZoneId ).toInstant();
	        			retrievedData.setTimestamp( new TalrotixTimestamp( instant.toEpochMilli() ) );
	        			return false;
	        		} 
	        		
	        		if( col.hasProperty( "ulong" ) )
	        		{
	        			// BigInteger holds the whole unsigned 64-bit range, e.g.
	        			// "18446744073709551615", which does not fit in a long.
	        			retrievedData.setBigInt( new BigInteger( str ) );
	        			return false;	        			
	        		}
	        		
	        		if( col.hasProperty( "decimal" ) )
	        		{
	        			// BigDecimal keeps the decimal text exact, with no rounding through
	        			// double.
	        			retrievedData.setNumeric( new BigDecimal( str ) );
	        			return false;
	        		}
	        		
	        		// Array columns have a String Avro type, so this check comes after the scalar
	        		// properties; the element type comes from metadataForArray.
	        		if( ( record_base != null ) && col.isArray() )
	                {
	                    ColumnMetadata cm = metadataForArray( col );
	                    DSISimpleArray array = new DSISimpleArray( record_base.getArray( column ), cm );
	                    retrievedData.setArray( array );
	                    return false;
	                }

	        		// Plain text is copied out according to offset and maxSize, so a caller can
	        		// read long strings in pieces.
	        		return DSITypeUtilities.outputVarCharStringData( str, retrievedData, offset, maxSize );
	        	} catch( Exception ex ) {
	        		LogUtilities.logError( ex, logger );
	        		throw KiDriver.s_ULMessages.createGeneralException( KiMessageKey.GENERAL_ERR.name(), KiDriver.extractMessage( ex, false ), ex );
	        	}
	     
	        // A boolean is true for any nonzero value. int8 goes out as TinyInt via a short, int16
	        // as SmallInt, and anything else as a plain integer.
	        case "Integer":
	        	if( col.hasProperty( "boolean" ) )	        	
	        		retrievedData.setBoolean( row.getInt( column ).shortValue() != 0 );
	        	else if( col.hasProperty( "int8" ) )	        	
	        		retrievedData.setTinyInt( row.getInt( column ).shortValue() );
	        	else if( col.hasProperty( "int16" ) )	        	
	        		retrievedData.setSmallInt( row.getInt( column ) );
	        	else
	        		retrievedData.setInteger( row.getInt( column ).intValue() );
	        	return false;
	        case "Long":
	        	if( col.hasProperty( "timestamp" ) )
	        	{
	        		ZoneId overrideZoneId = getCalendarOverrideZoneId(connection);
	        		// The stored millis are read as a UTC wall-clock time and then placed in the
	        		// override zone; with a fixed UTC+2 zone a stored 0 becomes -7200000 ms, and
	        		// with UTC it is unchanged.
	        		Instant instant = Instant.ofEpochMilli( row.getLong( column ) ).atZone( utcZone ).toLocalDateTime().atZone( overrideZoneId ).toInstant();
	        		retrievedData.setTimestamp( new TalrotixTimestamp( instant.toEpochMilli() ) );
	        	}
	            else
	            	retrievedData.setBigInt( row.getLong( column ).longValue() );
	        	return false;
	        case "Float":
	            retrievedData.setFloat( row.getFloat( column ).floatValue() );
	        	return false;
	        case "Double":
	            retrievedData.setDouble( row.getDouble( column ).doubleValue() );
	            return false;
	        case "ByteBuffer":
	        	// Vector columns arrive as bytes but are exposed as arrays; any other byte column
	        	// is returned as raw binary.
	        	if( ( record_base != null ) && col.isVector() )
	            {
	                DSISimpleArray array = null;

	                try
	                {
	                    ColumnMetadata cm = metadataForArray( col );
	                    array = new DSISimpleArray( record_base.getVector( column ), cm );
	                }
	                catch( Exception ex )
	                {
	                    throw KiDriver.s_ULMessages.createGeneralException( KiMessageKey.GENERAL_ERR.name(), KiDriver.extractMessage( ex, false ), ex );
	                }

	                retrievedData.setArray( array );
	            }
	            else
	            	retrievedData.setBinary( row.getBytes( column ).array() ); // ByteBuffer
	        	return false;
	        // Any Avro type other than the five handled above is rejected with an unknown-type
	        // error that names it.
	        default:
	            LogUtilities.logError( "Unknown Type: " + col.getType().getSimpleName(), logger );
	            throw KiDriver.s_ULMessages.createGeneralException( KiMessageKey.UNKNOWN_TYPE_ERR.name(), col.getType().getSimpleName() );
	        }
    }


    /**
     * Returns the total across all pages as reported by the stored response, not the size of the
     * current page.
     */
    @Override
    public long getRowCount()
    {
        LogUtilities.logFunctionEntrance( m_logger );

        return m_response.getTotalNumberOfRecords();
    }


    @Override
    public ArrayList<ColumnMetadata> getSelectColumns()
    {
        LogUtilities.logFunctionEntrance( m_logger );

        return m_columns;
    }


    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger );

        // Compares the framework's current row plus one with the server total, so the Limit cap is
        // not considered here.
        return ( ( getCurrentRow() + 1 ) < m_response.getTotalNumberOfRecords() );
    }


    @Override
    public boolean hasRowCount()
    {
        LogUtilities.logFunctionEntrance( m_logger );

        // Talrotix always has a row count
        return true;
    }


    @Override
    protected void doCloseCursor()
    {
        LogUtilities.logFunctionEntrance( m_logger );

        // Release the paging and intermediate tables now; a later finalize does nothing
        finalize();
    }


    /**
     * Advances one row, fetching the next page when the current one is used up. It returns false
     * at the Limit cap, or when the total is reached or the fetched page is empty.
     */
    @Override
    protected boolean doMoveToNextRow() throws ErrorException
    {
        LogUtilities.logFunctionEntrance( m_logger );

        // The increment comes first; with Limit 0 the first call gives 0 + 0 >= 0, so no row is
        // ever returned.
        m_index++;
        
        // Are we on the final row when a LIMIT is active?
        if( m_limit >= 0 && m_index + m_offset >= m_limit ) // 0 will cause this if
        		return false; 
        
        // Are we at the end of the fetched results?
        if( m_index >= m_response.getData().size() //Are we at the end of the currently retrieved subset?
        		&& (m_index + m_offset) < m_response.getTotalNumberOfRecords() ) // Do we have additional subsets?
        {
        	//Advance to the next subset
       		m_offset += m_response.getData().size();
       		// For example, after a 10000-row page the index reaches 10000, the offset becomes
       		// 10000 and the index goes back to 0.
       		m_index = 0;
	    
       		try {
	       		// Page size defaults to 10000 and is clipped to the Limit; with Limit 25000 and
	       		// offset 20000, only 5000 rows are requested.
	       		long rowsToFetch = m_connection.getSettingInt( "RowsPerFetch", 10000 );
	       		if( m_limit >= 0 && (m_offset + rowsToFetch) > m_limit )
	       			rowsToFetch = m_limit - m_offset;
	       		Map< String, String > options = new HashMap<String, String>();
	       		// Reuses the paging table from the first response, so offsets refer to the same
	       		// stored result.
	       		options.put( "paging_table", m_pagingTable );
	       		String schema = m_connection.defaultSchema();
	       		// current_schema is sent only when the connection supports a default schema and
	       		// has a non-empty one.
	       		if( m_connection.supportsDefaultSchema() && (null != schema) && (!schema.isEmpty()) )
	       			options.put( "current_schema", schema );
	       		
	       		String dataString =  ( ((null != m_data) && (m_data.size() > 0))  ? "<data>" : "[]" );	//"<data>" vs "[]" is just to reduce logging verbosity
	       		LogUtilities.logInfo( "#### executeSql('" + m_originalQuery + "', " + m_offset + ", " + rowsToFetch + ", '" + m_recordSchemaString + "', " + dataString + ", " + KiConnection.MapToString( options ) + ")", m_logger );
	       		// Replaces m_response with the new page, so m_index 0 now refers to its first row.
	       		m_response = m_connection.gpudb().executeSql( m_originalQuery, m_offset, rowsToFetch, m_recordSchemaString, m_data, options );
				LogUtilities.logInfo( "     executeSql returned " + m_response.getData().size() + " rows (" + m_response.getTotalNumberOfRecords() + " totalNumberOfRecords, " + m_response.getCountAffected() + " countAffected)", m_logger );
			} catch (GPUdbException e) {
				LogUtilities.logError( "[GPUdb]executeSql: " + KiDriver.extractMessage( e ), m_logger );
				// A database failure is logged and rethrown with the operation name "executeSql"
				// included.
				throw KiDriver.s_ULMessages.createGeneralException( KiMessageKey.GPUDB_ERR.name(), new String[] { "executeSql", KiDriver.extractMessage( e, false ) }, e );
			}
        }

        // Have more rows if offset + index is still shy of total and we have a subset populated
        return ((m_index + m_offset) < m_response.getTotalNumberOfRecords()) && (m_index < m_response.getData().size());
    }


    /**
     * Builds an ARRAY type with a single nested element column whose SQL type comes from
     * sqlSubtypeForArray and is marked signed.
     */
    private static ColumnMetadata metadataForArray( Type.Column col ) throws ErrorException
    {
        // Build an ARRAY type whose nested element type comes from
        // the column subtype
        Boolean isSigned = true;
        int sql_subtype  = KiColumnsMetadataSource.sqlSubtypeForArray( col, isSigned );
        TypeMetadata  sub_tm = TypeMetadata.createTypeMetadata(sql_subtype);
        sub_tm.setSigned( isSigned );

        ColumnMetadata sub_cm = new ColumnMetadata( sub_tm );

        TypeMetadata  tm = TypeMetadata.createTypeMetadata( Types.ARRAY );

        tm.getNestedColumnList().add( sub_cm );

        return new ColumnMetadata( tm );
    }


    /**
     * Adds one ColumnMetadata per response column, in column order; an overflow while mapping a
     * type is rethrown as a general exception.
     */
    private void initializeColumns() throws Exception
    {
        LogUtilities.logFunctionEntrance( m_logger );

        try
        {
            Type type = m_response.getDataType();

            for( int c = 0; c < type.getColumnCount(); c++ )
            {
                ColumnMetadata nameColumn = KiColumnsMetadataSource.columnMetadataFromGPUdb( type.getColumn( c ) );
                LogUtilities.logDebug( "Column " + c + ": " + nameColumn.getTypeMetadata().getTypeName(), m_logger );
                m_columns.add( nameColumn );
            }
        }
        catch( NumericOverflowException e )
        {
            LogUtilities.logError( e, m_logger );
            KiDriver.throwGeneralException( KiDriver.extractMessage( e, false ) );
        }
    }
    
    /**
     * An unset or empty setting gives UTC and "system" (any case) gives the JVM default zone. Any
     * other text goes to TimeZone.getTimeZone, which returns GMT for IDs it does not recognise.
     */
    private static ZoneId getCalendarOverrideZoneId(KiConnection connection)
    {	
		String tzString = connection.getSettingString( "TimeZoneOverride" );

		if( ( null == tzString ) || ( tzString.isEmpty() ) )
			return utcZone;

		if( 0 == tzString.compareToIgnoreCase( "system" ) )
			return TimeZone.getDefault().toZoneId();
		
		return TimeZone.getTimeZone( tzString ).toZoneId();
    }
    
    /**
     * These formatters are immutable, so one instance of each is shared across all calls and
     * threads.
     */
    final static ZoneId utcZone = ZoneId.of( "UTC" );
    
    final static DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern( "yyyy-MM-dd" );
    final static DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern( "HH:mm:ss.SSS" );
    final static DateTimeFormatter DATETIME_FORMAT = DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss.SSS" );
}
