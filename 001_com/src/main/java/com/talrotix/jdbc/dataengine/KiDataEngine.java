/*
 * Acts as the data engine for one KiStatement: it turns SQL text into KiQueryExecutor instances
 * and maps each metadata request to a matching metadata source. The executors and most metadata
 * sources are built against the connection of the statement passed to the constructor, and all of
 * them share the engine's log. A batch is merged into a single query text, and its executor is
 * switched to batch mode before it is returned. Metadata IDs with no case of their own get an
 * empty source rather than an error.
 */
package com.talrotix.jdbc.dataengine;

import com.talrotix.jdbc.core.KiStatement;
import com.talrotix.jdbc.dataengine.metadata.KiCatalogOnlyMetadataSource;
import com.talrotix.jdbc.dataengine.metadata.KiColumnsMetadataSource;
import com.talrotix.jdbc.dataengine.metadata.KiPrimaryKeysMetadataSource;
import com.talrotix.jdbc.dataengine.metadata.KiProceduresMetadataSource;
import com.talrotix.jdbc.dataengine.metadata.KiSchemaMetadataSource;
import com.talrotix.jdbc.dataengine.metadata.KiStatisticsMetadataSource;
import com.talrotix.jdbc.dataengine.metadata.KiTablesMetadataSource;
import com.talrotix.jdbc.dataengine.metadata.KiTypeInfoMetadataSource;
import com.brameto.dsi.dataengine.impl.DSIDataEngine;
import com.brameto.dsi.dataengine.impl.DSIEmptyMetadataSource;
import com.brameto.dsi.dataengine.impl.DSITableTypeOnlyMetadataSource;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.exceptions.ParsingException;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;

/**
 * Core DataEngine that all functionality flows through
 * 
 */
public class KiDataEngine extends DSIDataEngine {

	/**
	 * Creates an instance of DataEngine.
	 */
	public KiDataEngine(KiStatement in_statement) {
		// The base class keeps the statement; each later getParentStatement() call, used to reach
		// the connection, relies on it.
		super(in_statement);
		LogUtilities.logFunctionEntrance( getLog(), in_statement );
	}

	/**
	 *
	 * Implements IDataEngine.prepare().
	 */
	@Override
	public IQueryExecutor prepare(String in_queryText) throws ParsingException, ErrorException {
		LogUtilities.logFunctionEntrance( getLog(), in_queryText );
		// Each call makes a new executor and looks up the parent connection again; nothing is
		// cached between prepares.
		return new KiQueryExecutor( getLog(), in_queryText, getParentStatement().getParentConnection() );
	}

	/**
	 * Implements batch execution
	 *
	 */
	@Override
	public IQueryExecutor prepareBatch(List<String> in_queries) throws ParsingException, ErrorException {
		// The queries are joined with a newline, semicolon and newline, so ["A","B"] becomes
		// "A\n;\nB"; a one-item list is passed unchanged, and an empty list gives an empty text.
		KiQueryExecutor qe = new KiQueryExecutor( 
				getLog(),
				String.join("\n;\n", in_queries),
				getParentStatement().getParentConnection());
		// Only batch preparation sets this mode, and it is set before the executor reaches the
		// caller; prepare() never sets it.
		qe.setBatchMode();
		return  qe;
	}

	@Override
	protected IMetadataSource makeNewMetadataSource(MetadataSourceID in_metadataSourceId,
			Map<MetadataSourceColumnTag, String> in_restrictionSpec, String in_escapePattern,
			String in_identifierQuoteString, boolean in_bUseOrdinalityForTypeInfoColumnNums)
					throws ErrorException {
		LogUtilities.logFunctionEntrance(
				getLog(), in_metadataSourceId, in_restrictionSpec, in_escapePattern, in_identifierQuoteString,
				in_bUseOrdinalityForTypeInfoColumnNums);

		// Every branch, including default, assigns this, so the method never returns null.
		IMetadataSource ms;

		// Switching on a null enum throws NullPointerException in Java, so the ID must be set.
		switch (in_metadataSourceId) {
			// Catalog-only, table-type and type-info sources are built without the connection.
			case CATALOG_ONLY:
				LogUtilities.logInfo( "Request for Catalog", getLog() );
				ms = new KiCatalogOnlyMetadataSource( getLog() );
				break;
			// This ID and SCHEMA_ONLY build the same source with the same arguments, so both
			// requests are answered alike.
			case CATALOG_SCHEMA_ONLY:
				LogUtilities.logInfo( "Request for Catalog Schema", getLog() );
				ms = new KiSchemaMetadataSource( getLog(), getParentStatement().getParentConnection());
				break;
			case COLUMNS:
				LogUtilities.logInfo( "Request for Columns", getLog() );
				ms = new KiColumnsMetadataSource( getLog(), getParentStatement().getParentConnection());
				break;
			case PROCEDURES:
				LogUtilities.logInfo( "Request for Procedures", getLog() );
				ms = new KiProceduresMetadataSource( getLog(), getParentStatement().getParentConnection());
				break;
			// Only primary keys and statistics receive the restriction map; the escape pattern,
			// quote string and ordinality flag are logged but used by no branch.
			case PRIMARY_KEYS:
				LogUtilities.logInfo( "Request for PrimaryKeys", getLog() );
				ms = new KiPrimaryKeysMetadataSource( getLog(), getParentStatement().getParentConnection(), in_restrictionSpec );
				break;
			case SCHEMA_ONLY:
				LogUtilities.logInfo( "Request for Schema", getLog() );
				ms = new KiSchemaMetadataSource( getLog(), getParentStatement().getParentConnection());
				break;		
			case STATISTICS:
				LogUtilities.logInfo( "Request for Statistics", getLog() );
				ms = new KiStatisticsMetadataSource( getLog(), getParentStatement().getParentConnection(), in_restrictionSpec );
				break;		
			case TABLES:
				LogUtilities.logInfo( "Request for Tables", getLog() );
				ms = new KiTablesMetadataSource( getLog(), getParentStatement().getParentConnection());
				break;
			case TABLETYPE_ONLY:
				LogUtilities.logInfo( "Request for Table Type", getLog() );
				ms = new DSITableTypeOnlyMetadataSource( getLog() );
				break;
			case TYPE_INFO:
				LogUtilities.logInfo( "Request for Type Info", getLog() );
				ms = new KiTypeInfoMetadataSource( getLog() );
				break;

			// Unlisted IDs fall through to an empty source, so the request gets a source instead
			// of an exception.
			default:
				LogUtilities.logInfo( "Unhandled Metadata Request", getLog() );
				ms = new DSIEmptyMetadataSource( getLog() );
		}

		return ms;
	}

} // class KiDataEngine
