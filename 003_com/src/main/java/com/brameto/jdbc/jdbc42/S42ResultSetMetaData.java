package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.jdbc.jdbc41.S41ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.util.List;

/**
 * S42ResultSetMetadata implements the JDBC 4 interface that gets information about the columns in a
 * ResultSet.
 *
 */
public class S42ResultSetMetaData extends S41ResultSetMetaData
{
	/**
	 * Constructor.
	 *
	 * @param resultSetMetadata
	 *            list of IColumn objects each holding the metadata of one SRD
	 *            column
	 */
	public S42ResultSetMetaData( List< ? extends IColumn > resultSetMetadata, ILogger logger,
			IWarningListener warningListener )
	{
		// Adds nothing beyond the JDBC 4.1 metadata; it exists so JDBC 4.2 statements and result
		// sets have a type of their own to return.
		super( resultSetMetadata, logger, warningListener );
	}
}
