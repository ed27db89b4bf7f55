package com.brameto.dsi.ext;

import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.utilities.AttributeDataMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.dsi.exceptions.BadAttrValException;
import com.brameto.dsi.exceptions.BadPropertyKeyException;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.dsi.exceptions.ParsingException;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * This abstract class represents a SQL engine that compliant with the DSI external API. To interact with external SQL engine,
 * application must derive this class.
 */
public abstract class SqlDataEngine implements IDataEngine {

	// ---------------------------------------------------------
	// Private member variables
	// ---------------------------------------------------------

	/**
	 * This is a map of the DSI Engine Properties.
	 */
	private AttributeDataMap m_engineProperties = new AttributeDataMap();

	// ---------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------

	/**
	 * Constructor for SqlDataEngine.
	 * 
	 * @throws ErrorException
	 */
	protected SqlDataEngine() throws ErrorException {
		try {
			// The defaults must be in the map before any subclass code can call getProperty, so
			// this runs in the base constructor.
			loadProperties();
		} catch (NumericOverflowException e) {
			// Property load failures are mapped to general DSI exceptions so the constructor
			// throws only ErrorException.
			throw (DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.PROP_NUMERIC_OVERFLOW.name()));
		} catch (IncorrectTypeException e) {
			throw (DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.PROP_VALTYPE_MISMATCH.name()));
		}
	}

	// ---------------------------------------------------------
	// Public interfaces
	// ---------------------------------------------------------

	/**
	 * Creates the metadata helper. No helper is provided by default.
	 * 
	 * @return null
	 */
	public IMetadataHelper createMetadataHelper() {
		return null;
	}

	/**
	 * Creates the operation handler factory. No factory is provided by default.
	 * 
	 * @return null
	 */
	public OperationHandlerFactory createOperationHandlerFactory() {
		return null;
	}

	/**
	 * Returns the engine property for the given key.
	 * 
	 * @param iPropertyKey The property key.
	 * @return The property value.
	 */
	public Variant getProperty(int iPropertyKey) throws BadPropertyKeyException, ErrorException {
		// Validate the attribute map
		if (null == m_engineProperties)
			throw (DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_PROPMAP.name()));

		// Check if the property exists
		if (m_engineProperties.isProperty(iPropertyKey)) {
			// Only keys stored by loadProperties or setProperty are found here; any other key
			// throws BadPropertyKeyException with the key as text.
			return m_engineProperties.getProperty(iPropertyKey);
		} else {
			throw (new BadPropertyKeyException(2, DSIMessageKey.INVALID_PROPKEY.name(),
					String.valueOf(iPropertyKey)));
		}
	}

	// ---------------------------------------------
	// Internal Methods
	// ---------------------------------------------

	/**
	 * This methods returns a reference to the property map
	 * 
	 * @return The property map
	 */
	public AttributeDataMap getPropertyMap() {
		// The live map is returned rather than a copy, so changes made through it affect
		// getProperty for this engine.
		return m_engineProperties;
	}

	/**
	 * @see com.brameto.dsi.dataengine.interfaces.IDataEngine#makeNewMetadataResult(com.brameto.dsi.dataengine.utilities.MetadataSourceID,
	 *      java.util.ArrayList, java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public IResultSet makeNewMetadataResult(MetadataSourceID metadataID, ArrayList<String> filters, String escapePattern,
			String identifierQuoteString, boolean forceQuoteAll) throws ErrorException {
		// SqlEngine does not support this method.
		throw (DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_ACTION_SQLENGINE.name()));
	}

	/**
	 * @see com.brameto.dsi.dataengine.interfaces.IDataEngine#makeNewMetadataResult(com.brameto.dsi.dataengine.utilities.MetadataSourceID,
	 *      java.util.ArrayList, java.lang.String, java.lang.String, boolean, com.brameto.dsi.dataengine.utilities.OrderType)
	 */
	@Override
	public IResultSet makeNewMetadataResult(MetadataSourceID metadataID, ArrayList<String> filters, String escapePattern,
	        String identifierQuoteString, boolean forceQuoteAll, OrderType orderOption) throws ErrorException {
		// Unlike the five-argument overload, this form returns null instead of throwing, so
		// callers must handle a null result.
		return null;
	}

	/**
	 * Creates a metadata source for the given metadata identifier and filters.
	 */
	public abstract IMetadataSource makeNewMetadataTable(MetadataSourceID metadataID, ArrayList<String> filters,
	        String escapePattern, String identifierQuoteString, boolean forceQuoteAll) throws ErrorException;

	/**
	 * Opens the stored procedure with the given catalog, schema and procedure name.
	 */
	public abstract StoredProcedure
	        openProcedure(String catalogPattern, String schemaPattern, String procedurePattern) throws ErrorException;

	/**
	 * Opens the table with the given catalog, schema and table name.
	 */
	public abstract DSIExtResultSet openTable(String catalogPattern, String schemaPattern, String tablePattern,
	        TableOpenType openType) throws ErrorException;

	/**
	 * @see com.brameto.dsi.dataengine.interfaces.IDataEngine#prepare(java.lang.String)
	 */
	@Override
	final public IQueryExecutor prepare(String statement) throws ParsingException, ErrorException {
		// Declared final so subclasses cannot turn on text preparation; this engine type works
		// through tables and procedures instead.
		throw (DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_ACTION_SQLENGINE.name()));
	}

	/**
	 * @see com.brameto.dsi.dataengine.interfaces.IDataEngine#prepareBatch(java.util.List)
	 */
	@Override
	final public IQueryExecutor prepareBatch(List<String> statements) throws ParsingException, ErrorException {
		throw (DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_ACTION_SQLENGINE.name()));
	}

	/**
	 * @see com.brameto.dsi.dataengine.interfaces.IDataEngine#setDirectExecute()
	 */
	@Override
	public void setDirectExecute() {
	}

	/**
	 * @see com.brameto.dsi.dataengine.interfaces.IDataEngine#setMetadataNeeded(boolean)
	 */
	@Override
	public void setMetadataNeeded(boolean needMetadata) {
	}

	/**
	 * Sets the engine property for the given key.
	 * 
	 * @param iPropertyKey The property key.
	 * @param value The property value.
	 */
	public void setProperty(int iPropertyKey, Variant value) throws BadAttrValException, ErrorException {
		// Validate the attribute map
		if (null == m_engineProperties)
			throw (DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_PROPMAP.name()));

		// No key check is made here, so setting an unknown key adds it and later makes it readable
		// by getProperty.
		m_engineProperties.setProperty(iPropertyKey, value);
	}

	// ---------------------------------------------
	// Private methods
	// ---------------------------------------------

	/**
	 * This function sets the engine's properties
	 * 
	 * @throws NumericOverflowException
	 */
	private void loadProperties() throws IncorrectTypeException, NumericOverflowException {
		// Keys are skipped at 1 and 13 to 16, so those are absent and getProperty throws for them
		// unless set later.
		m_engineProperties.setProperty(0, 0, "N");
		m_engineProperties.setProperty(2, 0, "N");
		m_engineProperties.setProperty(3, 0, "Y");
		// Key 4 is the only entry with type 3 and a Long value; every other entry uses type 0 with
		// a Y or N string.
		m_engineProperties.setProperty(4, 3, Long.valueOf(0L));
		m_engineProperties.setProperty(5, 0, "Y");
		m_engineProperties.setProperty(6, 0, "N");
		m_engineProperties.setProperty(7, 0, "N");
		m_engineProperties.setProperty(8, 0, "N");
		m_engineProperties.setProperty(9, 0, "N");
		m_engineProperties.setProperty(10, 0, "Y");
		m_engineProperties.setProperty(11, 0, "Y");
		m_engineProperties.setProperty(12, 0, "N");
		m_engineProperties.setProperty(17, 0, "N");
		m_engineProperties.setProperty(18, 0, "N");
	}
}
