package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc41.S41UpdatableForwardResultSet;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;
import com.brameto.utilities.conversion.TypeConverter;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;

/**
 * S42UpdatableForwardResultSet implements the JDBC 4 interface that represents a table of data. An IResultSet object
 * maintains a cursor pointing to its current row of data. Initially the cursor is positioned before the first row. The
 * `next` method moves the cursor to the next row, and because it returns `false` when there are no more rows in the
 * result, it can be used in a while loop to iterate through the result.
 * <p>
 * This class basically maintains the state as the maximum scrollability of this result set is forward direction only.
 */
public class S42UpdatableForwardResultSet extends S41UpdatableForwardResultSet
{

	/**
	 * Constructor for S42UpdatableForwardResultSet
	 *
	 * @param statement
	 *            SStatement associated with the IResultSet.
	 * @param internalRawResultSet
	 *            internal representation of a result set
	 * @throws SQLException
	 */
	public S42UpdatableForwardResultSet( SStatement statement, IResultSet internalRawResultSet, ILogger logger)
			throws SQLException
	{
		// Set after the superclass constructor returns, so anything the superclass constructor
		// reads sees the inherited version value rather than JDBC42.
		super( statement, internalRawResultSet, logger );
		m_jdbcVersion = JDBCVersion.JDBC42;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Retrieves the number, types and properties of this ResultSet object's columns.
	 * </p>
	 *
	 * @see {@link ResultSetMetaData}
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( getLogger() );

			checkIfOpen();
			// Columns must be loaded before the cached metadata is checked, since both this method
			// and updates depend on the column list.
			initializeColumnsIfNeeded();

			if ( null == getResultSetMetaData() )
			{
				initializeResultSetColumns();
				// Built once from the loaded columns and cached for later calls.
				setResultSetMetadata( new S42ResultSetMetaData( getResultSetColumns(), getLogger(),
						getWarningListener() ) );
			}

			return getResultSetMetaData();
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, getWarningListener(), getLogger() );
		}
	}


	/**
	 * Updates the designated column with an Object value, with the targetJdbcType specifying the JDBC type that should
	 * be sent to the database.
	 *
	 * @param columnIndex 	The column to update in the set.
	 * @param columnValue 	The new value used to update the column.
	 * @param targetJdbcType A {@code java.sql.Types} type to be sent to the database.
	 * @throws SQLException If SStatement is closed, or if incorrect column index given.
	 */
	@Override
	public void updateObject( int columnIndex, Object columnValue, SQLType targetJdbcType) throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( m_logger, columnIndex, columnValue, targetJdbcType );

			checkIfOpen();

			checkIfValidColumnNumber( columnIndex );
			// Any stream value still pending for this column is discarded, so the object value set
			// below replaces it.
			clearStream( columnIndex );

			// columnIndex is 1-based as in JDBC; the engine's column list is 0-based, so column 1
			// reads entry 0.
			TypeMetadata typeMetadata = m_resultSet.getSelectColumns().get( columnIndex - 1 )
					.getTypeMetadata();
			// Unlike the prepared statement's setObject, any SQLType is accepted here, and only
			// its vendor type number is used.
			int targetIntSqlType = targetJdbcType.getVendorTypeNumber();
			DataWrapper data = new DataWrapper();

			if ( null == columnValue )
			{
				// A null value is stored as a typed null of the column's own type, ignoring
				// targetJdbcType.
				data.setNull( typeMetadata.getType() );
			} else
			{
				try
				{
					DataWrapper valueData = new DataWrapper();
					// The value is wrapped under its own inferred SQL type so the first conversion
					// has a known source type.
					valueData.setData( TypeConverter.getSqlType( columnValue ), columnValue );

					// The value is converted twice: first to the requested target type, then to
					// the column's declared type, so the stored value always matches the column.
					data = TypeConverter.toType( valueData, columnValue, targetIntSqlType, m_warningListener,
							getParentConnection() );

					data = TypeConverter.toType( data, typeMetadata, m_warningListener, getParentConnection() );
				} catch (IncorrectTypeException e)
				{
					// Type mismatches during either conversion are reported with the offending
					// value's text.
					throw ExceptionConverter.getInstance().toSQLException( JDBCMessageKey.PARAM_OBJECT_MISMATCH ,
							m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf( columnValue ) );
				}
			}

			// Values are only staged here; the row changes only when the staged updates are
			// applied.
			m_updateValues.set( columnIndex - 1, data );
			m_hasUpdateValues = true;
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, m_warningListener, m_logger );
		}
	}

	/**
	 * Updates the designated column with an Object value, with the targetJdbcType specifying the JDBC type that should
	 * be sent to the database.
	 * <p>
	 * For JDBCTypes DECIMAL and NUMERIC, the scale is the number of digits to the right of the decimal point. For all
	 * other types, the value will not be changed. The number of digits will not be checked.
	 *
	 * @param columnIndex 	The column to update in the set.
	 * @param columnValue 	The new value used to update the column.
	 * @param targetJdbcType A {@code java.sql.Types} type to be sent to the database.
	 * @param scale 		For DECIMAL and NUMERIC types, this is the number of digits after the decimal point. For
	 *                   	all other types, the value of this parameter will be ignored.
	 * @throws SQLException If SStatement is closed, or if incorrect column index given.
	 */
	@Override
	public void updateObject( int columnIndex, Object columnValue, SQLType targetJdbcType, int scale)
			throws SQLException
	{
		try
		{
			LogUtilities.logFunctionEntrance( m_logger, columnIndex, columnValue, targetJdbcType, scale );

			checkIfOpen();

			checkIfValidColumnNumber( columnIndex );
			clearStream( columnIndex );

			TypeMetadata typeMetadata = m_resultSet.getSelectColumns().get( columnIndex - 1 )
					.getTypeMetadata();

			int targetIntSqlType = targetJdbcType.getVendorTypeNumber();
			DataWrapper data = new DataWrapper();

			if ( null == columnValue )
			{
				data.setNull( typeMetadata.getType() );
			} else
			{
				try
				{
					DataWrapper valueData = new DataWrapper();
					valueData.setData( TypeConverter.getSqlType( columnValue ), columnValue );

					data = TypeConverter.toType( valueData, columnValue, targetIntSqlType, m_warningListener,
							getParentConnection() );

					data = TypeConverter.toType( data, typeMetadata, m_warningListener, getParentConnection() );

				} catch (IncorrectTypeException e)
				{
					throw ExceptionConverter.getInstance().toSQLException( JDBCMessageKey.PARAM_OBJECT_MISMATCH ,
							m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf( columnValue ) );
				}

				// Scale is applied only when the final converted type is NUMERIC or DECIMAL; for
				// any other column type it is ignored.
				if ( JDBCType.NUMERIC.getVendorTypeNumber() == data.getType() || JDBCType.DECIMAL.getVendorTypeNumber() == data.getType() )
				{
					// Set the scale of the value accordingly
					BigDecimal decimalValue = ( BigDecimal ) data.getObject();
					// Rounds half up, for example 2.345 at scale 2 becomes 2.35, and at scale 0
					// becomes 2.
					data.setData( data.getType(), decimalValue.setScale( scale, BigDecimal.ROUND_HALF_UP ) );
				}

			}

			m_updateValues.set( columnIndex - 1, data );
			m_hasUpdateValues = true;
		} catch (Exception e)
		{
			throw ExceptionConverter.getInstance().toSQLException( e, m_warningListener, m_logger );
		}
	}

	/**
	 * Updates the designated column with an Object value, with the targetJdbcType specifying the JDBC type that should
	 * be sent to the database.
	 *
	 * @param columnName	   The label of the column to update in the set.
	 * @param columnValue 	The new value used to update the column.
	 * @param targetJdbcType A {@code java.sql.Types} type to be sent to the database.
	 * @throws SQLException If SStatement is closed, or if incorrect column index given.
	 */
	@Override
	public void updateObject( String columnName, Object columnValue, SQLType targetJdbcType)
			throws SQLException
	{
		LogUtilities.logFunctionEntrance( m_logger, columnName, columnValue, targetJdbcType );
		// findColumn maps the label to a 1-based index; an unknown label fails there before any
		// value is staged.
		updateObject( findColumn( columnName ), columnValue, targetJdbcType );
	}

	/**
	 * Updates the designated column with an Object value, with the targetJdbcType specifying the JDBC type that should
	 * be sent to the database.
	 * <p>
	 * For JDBCTypes DECIMAL and NUMERIC, the scale is the number of digits to the right of the decimal point. For all
	 * other types, the value will not be changed. The number of digits will not be checked.
	 *
	 * @param columnName	   The label of the column to update in the set.
	 * @param columnValue 	The new value used to update the column.
	 * @param targetJdbcType A {@code java.sql.Types} type to be sent to the database.
	 * @param scale 		For DECIMAL and NUMERIC types, this is the number of digits after the decimal point. For
	 *                   	all other types, the value of this parameter will be ignored.
	 * @throws SQLException If SStatement is closed, or if incorrect column index given.
	 */
	@Override
	public void updateObject( String columnName, Object columnValue, SQLType targetJdbcType, int scale)
			throws SQLException
	{
		LogUtilities.logFunctionEntrance( m_logger, columnName, columnValue, targetJdbcType, scale );
		// Resolves the label and delegates, so scale handling is identical to the index form.
		updateObject( findColumn( columnName ), columnValue, targetJdbcType, scale );
	}
}
