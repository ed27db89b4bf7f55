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
 * The data engine facilitates getting the metadata from the Talrotix server
 * & transforming the raw metadata into the driver required representation. It
 * also creates the QueryExecutors that execute the queries on the Talrotix
 * server.
 */
public class KiDataEngine extends DSIDataEngine {

	/**
	 * Creates a new data engine for the given statement.
	 * 
	 * @param parentStatement
	 *            - The statement that spawn the object.
	 */
	public KiDataEngine(KiStatement parentStatement) {
		super(parentStatement);
		LogUtilities.logFunctionEntrance(getLog(), parentStatement);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public IQueryExecutor prepare(String query) throws ParsingException, ErrorException {
		LogUtilities.logFunctionEntrance(getLog(), query);
		// Each prepare builds a new executor bound to the parent connection; nothing is cached
		// between calls.
		return new KiQueryExecutor(query, getParentStatement().getParentConnection());
	}

	@Override
	public IQueryExecutor prepareBatch(List<String> queries) throws ParsingException, ErrorException {
		// Queries are joined with a newline-semicolon-newline separator, so ["A", "B"] becomes
		// "A\n;\nB". An empty list yields an empty query string. Batch mode must be set before the
		// executor is returned so it treats the text as several statements.
		KiQueryExecutor qe = new KiQueryExecutor(String.join("\n;\n", queries), getParentStatement().getParentConnection());
		qe.setBatchMode();
		return qe;
	}

	/**
	 * Creates the appropriate MetadataSource based upon the metadataId & the
	 * restrictions.
	 * 
	 * @param metadataSourceId
	 *            - The type of metadata result set to return.
	 * @param restrictions
	 *            - The restrictions used to filter the returned metadata.
	 * @param escapeChar
	 *            - The escape character.
	 * @param identifierQuoteChar
	 *            - The identifier quote character.
	 * @param filterAsIdentifier
	 *            - Whether the filters are treated as identifiers.
	 * @return The appropriate metadata source object.
	 */
	@Override
	protected IMetadataSource makeNewMetadataSource(MetadataSourceID metadataSourceId,
			Map<MetadataSourceColumnTag, String> restrictions, String escapeChar, String identifierQuoteChar,
			boolean filterAsIdentifier) throws ErrorException {
		LogUtilities.logFunctionEntrance(getLog(), metadataSourceId, restrictions, escapeChar, identifierQuoteChar,
				filterAsIdentifier);

		// A null id would throw NullPointerException here, since switching on an enum dereferences
		// it.
		switch (metadataSourceId) {
		case TYPE_INFO:
			LogUtilities.logInfo("Request for Type Info", getLog());
			return new KiTypeInfoMetadataSource(getLog());
		// Catalog-schema and schema-only requests share one source and the same restrictions; only
		// the log message differs.
		case CATALOG_SCHEMA_ONLY:
			LogUtilities.logInfo("Request for Catalog Schema", getLog());
			return new KiSchemaMetadataSource(getLog(), this.getParentStatement().getParentConnection(),
					restrictions);
		case SCHEMA_ONLY:
			LogUtilities.logInfo("Request for Schema", getLog());
			return new KiSchemaMetadataSource(getLog(), this.getParentStatement().getParentConnection(),
					restrictions);
		case CATALOG_ONLY:
			LogUtilities.logInfo("Request for Catalog", getLog());
			// Catalogs are answered from the restrictions alone, with no connection passed in.
			return new KiCatalogOnlyMetadataSource(getLog(), restrictions);
		case COLUMNS:
			LogUtilities.logInfo("Request for Columns", getLog());
			return new KiColumnsMetadataSource(getLog(), this.getParentStatement().getParentConnection(),
					restrictions);
		case PRIMARY_KEYS:
			LogUtilities.logInfo("Request for PrimaryKeys", getLog());
			return new KiPrimaryKeysMetadataSource(getLog(),
					this.getParentStatement().getParentConnection(), restrictions);
		case STATISTICS:
			LogUtilities.logInfo("Request for Statistics", getLog());
			return new KiStatisticsMetadataSource(getLog(),
					this.getParentStatement().getParentConnection(), restrictions);
		case TABLES:
			LogUtilities.logInfo("Request for Tables", getLog());
			return new KiTablesMetadataSource(getLog(), this.getParentStatement().getParentConnection(),
					restrictions);
		case TABLETYPE_ONLY:
			LogUtilities.logInfo("Request for Table Type", getLog());
			// Table types come from the generic DSI source and need no server call.
			return new DSITableTypeOnlyMetadataSource(getLog());
		case PROCEDURES:
			LogUtilities.logInfo("Request for Procedures", getLog());
			return new KiProceduresMetadataSource(getLog(),
					this.getParentStatement().getParentConnection(), restrictions);
		// Any other metadata request yields an empty result set rather than an error.
		default:
			LogUtilities.logInfo("Unhandled Metadata Request", getLog());
			return new DSIEmptyMetadataSource(getLog());
		}
	}
}
