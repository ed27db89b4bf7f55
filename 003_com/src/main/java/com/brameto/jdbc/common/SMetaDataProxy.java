/*
 * Exposes a DSI metadata result, or an empty result when there is none, as a forward-only JDBC
 * metadata result set whose columns carry the standard JDBC names for the requested metadata type.
 * The constructor picks the column list once. With a DSI result set, its columns are renamed by
 * position to match the standard layout. Without one, the standard layout itself is used. That
 * list is stored in m_columns and becomes m_resultSetColumns through initializeResultSetColumns or
 * generateMetadataList. The constructor order matters: the metadata type and JDBC version must be
 * stored before the layout is built, and the column name map can only be built after m_columns
 * exists.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.RenameColumn;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;
import com.brameto.utilities.MetaDataFactory;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Result set for JDBC metadata results: the DSI metadata result set with its columns named as
 * JDBC names them for the metadata type (JDBC 4 / 4.1 layout), or, without a DSI result set,
 * an empty result with the standard columns.
 */
public abstract class SMetaDataProxy extends SForwardResultSet
{
    /**
     * The metadata columns to return.
     */
    private List<? extends IColumn> m_columns;

    /**
     * The metadata type we're creating.
     */
    private final MetadataSourceID m_metadataType;

    /**
     * Create a MetaDataProxy for the given metadata type.
     * <p>
     * If the resultSet param is null, the metadata will be based on the metadataType given.
     *
     * @param metadata the database metadata object that owns this result.
     * @param resultSet an IResultSet for the data in the result, if any.
     * @param metadataType the metadata type of the result.
     * @param logger the logger to use.
     * @param jdbcVersion the jdbc version whose metadata layout is exposed.
     *
     * @throws SQLException on error.
     */
    protected SMetaDataProxy(DatabaseMetaData metadata, IResultSet resultSet,
        MetadataSourceID metadataType, ILogger logger, JDBCVersion jdbcVersion) throws SQLException
    {
        // The database metadata object is the parent of its results when it can be one.
        super(metadata instanceof IResultSetParent ? (IResultSetParent) metadata : null, resultSet, logger);

        LogUtilities.logFunctionEntrance(m_logger, metadata, resultSet, metadataType, logger, jdbcVersion);

        // Read by createStandardColumns, which is called below, so it must be assigned before the
        // try block.
        m_metadataType = metadataType;
        // Must be set before the standard columns are built, because the COLUMNS, PROCEDURES and
        // PROCEDURE_COLUMNS layouts depend on the version.
        m_jdbcVersion = jdbcVersion;

        // Both branches call createStandardColumns, so an unsupported metadata type fails here
        // even when a DSI result set is supplied.
        try
        {
            // Use the resultSet columns if there is a result set, otherwise the standard columns;
            // either way the names are the standard ones.
            m_columns = null != resultSet
                ? wrapColumnsIfNeeded(resultSet.getSelectColumns())
                : createStandardColumns();
        }
        catch (Exception exception)
        {
            // Every failure while choosing columns leaves the constructor as an SQLException,
            // including the SQLException raised for an unknown type, so no half-built proxy is
            // returned.
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }

        // Has to run after m_columns is set, since the name map is built from those columns.
        initializeColumnNameMap();
    }

    /**
     * Wraps the result set columns whose names differ from the standard ones in a RenameColumn,
     * matching by position. Columns beyond the standard count keep their own names.
     *
     * @param origColumns the columns the DSI result set has.
     * @return the columns to expose.
     * @throws SQLException on error.
     */
    private List<IColumn> wrapColumnsIfNeeded(List<? extends IColumn> origColumns) throws SQLException
    {
        // The standard layout is rebuilt on each call and is used only for its names, by index.
        List<ColumnMetadata> standardMetadata = createStandardColumns();
        List<IColumn> columns = new ArrayList<IColumn>(origColumns.size());
        for (int i = 0; i < origColumns.size(); i++)
        {
            IColumn column = origColumns.get(i);
            // A DSI result with fewer columns than the standard layout gives a shorter list; the
            // missing standard columns are not added.
            if (i < standardMetadata.size())
            {
                String standardName = standardMetadata.get(i).getName();
                // The comparison ignores case, so "table_name" keeps its name for TABLE_NAME.
                if (!standardName.equalsIgnoreCase(column.getName()))
                {
                    // For example, if the DSI column at index 2 is named "TBL" and the standard
                    // name there is "TABLE_NAME", the column is exposed as "TABLE_NAME" and reads
                    // still go to the wrapped column.
                    column = new RenameColumn(column, standardName);
                }
            }
            // Order is preserved, so position i in the result still matches DSI column i.
            columns.add(column);
        }
        return columns;
    }

    /**
     * Makes the exposed metadata columns the columns of this result set; subclasses call this
     * before building their ResultSetMetaData from m_resultSetColumns.
     *
     * @throws SQLException on error.
     */
    protected void generateMetadataList() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // This assigns the same list that initializeResultSetColumns uses, so calling both leaves
        // one consistent column set.
        m_resultSetColumns = m_columns;
    }

    /**
     * Builds the standard JDBC columns of the metadata type.
     *
     * @return the standard columns.
     * @throws SQLException if the metadata type has no standard layout.
     */
    private List<ColumnMetadata> createStandardColumns() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // A null metadata type makes this switch throw NullPointerException, because a Java switch
        // on a null enum does so before any case or the default is reached.
        switch (m_metadataType)
        {
            case ATTRIBUTES:
                return MetaDataFactory.createAttributeMetaData();
            case COLUMN_PRIVILEGES:
                return MetaDataFactory.createColumnPrivilegesMetaData();
            case COLUMNS:
                return MetaDataFactory.createColumnsMetaData(m_jdbcVersion);
            case CATALOG_ONLY:
                return MetaDataFactory.createCatalogOnlyMetaData();
            case FUNCTION_COLUMNS_JDBC4:
                return MetaDataFactory.createFunctionColumnsMetaData();
            case FUNCTIONS_JDBC4:
                return MetaDataFactory.createFunctionsMetaData();
            // Both schema cases fall through to one layout.
            case SCHEMA_ONLY:
            // Schema-only and catalog-plus-schema requests share the same schemas layout.
            case CATALOG_SCHEMA_ONLY:
                return MetaDataFactory.createSchemasOnlyMetaData();
            case STATISTICS:
                return MetaDataFactory.createIndexInfoMetaData();
            case PRIMARY_KEYS:
                return MetaDataFactory.createPrimaryKeysMetaData();
            case FOREIGN_KEYS:
                return MetaDataFactory.createForeignKeysMetaData();
            case PROCEDURE_COLUMNS:
                return MetaDataFactory.createProcedureColumnsMetaData(m_jdbcVersion);
            case PROCEDURES:
                return MetaDataFactory.createProceduresMetaData(m_jdbcVersion);
            case PSEUDO_COLUMNS_JDBC41:
                // Pseudo columns exist only in the JDBC 4.1 layout.
                if (JDBCVersion.JDBC4 == m_jdbcVersion)
                {
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.UNKNOWN_METADATA_TYPE,
                        m_warningListener, ExceptionType.DATA, String.valueOf(m_metadataType));
                }
                return MetaDataFactory.createPseudoColumnsMetaData();
            case SPECIAL_COLUMNS:
                return MetaDataFactory.createSpecialColumnsMetaData();
            case SUPERTABLES:
                return MetaDataFactory.createSuperTablesMetaData();
            case SUPERTYPES:
                return MetaDataFactory.createSuperTypesMetaData();
            case TABLE_PRIVILEGES:
                return MetaDataFactory.createTablePrivilegesMetaData();
            case TABLETYPE_ONLY:
                return MetaDataFactory.createTableTypesMetaData();
            case TABLES:
                return MetaDataFactory.createTablesMetaData();
            case TYPE_INFO:
                return MetaDataFactory.createTypeInfoMetaData();
            case UDT:
                return MetaDataFactory.createUDTMetaData();
            default:
                // Reached for any metadata type without a case above. The type's name is put in
                // the message.
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.UNKNOWN_METADATA_TYPE,
                    m_warningListener, ExceptionType.DATA, String.valueOf(m_metadataType));
        }
    }

    /**
     * Uses the columns prepared in the constructor as the result set columns.
     *
     * @see SForwardResultSet#initializeResultSetColumns()
     */
    @Override
    protected void initializeResultSetColumns() throws ErrorException, SQLException
    {
        // This shares the constructor's list and does not copy it, so both fields refer to the
        // same columns.
        m_resultSetColumns = m_columns;
    }
}
