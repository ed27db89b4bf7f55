package com.brameto.jdbc.common.future;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.RenameColumn;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;
import com.brameto.utilities.MetaDataFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Result set for JDBC metadata results, using the standard JDBC 4 (4.1)
 * column layout.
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
     * If the resultSet param is null, the metadata will be based on the metaType
     * given.
     *
     * @param metadata the database metadata object that owns this result.
     * @param resultSet an IResultSet for the data in the result, if any.
     * @param metadataType the metadata type of the result.
     * @param logger the logger to use.
     * @param jdbcVersion the jdbc version to use; will be 4 or 4.1 depending
     * on which metadata version JDBC would expose.
     *
     * @throws SQLException on error.
     */
    protected SMetaDataProxy(SDatabaseMetaData metadata, IResultSet resultSet,
        MetadataSourceID metadataType, ILogger logger, JDBCVersion jdbcVersion) throws SQLException
    {
        super(metadata, resultSet, logger);

        LogUtilities.logFunctionEntrance(m_logger, metadata, resultSet, metadataType, logger, jdbcVersion);

        m_metadataType = metadataType;
        // Must be set before generateMetadataList runs below, because the COLUMNS, PROCEDURES,
        // PROCEDURE_COLUMNS and PSEUDO_COLUMNS layouts depend on the version.
        m_jdbcVersion = jdbcVersion;

        try
        {
            // use the resultSet columns if the resultSet is not null, otherwise harcoded metadata
            //make sure all columns are properly renamed.
            m_columns = resultSet != null ? WrapColumnsIfNeeded(resultSet.getSelectColumns(), m_metadataType, jdbcVersion) : generateMetadataList();
        }
        catch (ErrorException errorException)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                errorException,
                m_warningListener,
                m_logger);
        }

        // Has to run after m_columns is set, since the name map is built from those columns.
        initializeColumnNameMap();
    }

    /**
     * Wraps the non-conformant result set metadata columns in the RenameColumn wrapper
     * to be able to rename them in getMetaData
     * @param origColumns - original columns the result set has
     * @param metadataType - metadata type for the result set
     * @param jdbcVersion - JDBC version of the metadata
     * @return wrapped columns
     */
    private List<IColumn> WrapColumnsIfNeeded (List<? extends IColumn> origColumns, MetadataSourceID metadataType, JDBCVersion jdbcVersion) throws SQLException
    {
        //get standard names for the metadata columns
        List<ColumnMetadata> standardMetadata = generateMetadataList();
        // Columns are matched to the standard layout by position, not by name. Extra columns
        // beyond the standard count keep their own names. For example, with 13 standard names and
        // 15 result columns, columns 14 and 15 are not renamed.
        List<IColumn> cols = new ArrayList<IColumn>(origColumns.size());
        for (int i=0; i<origColumns.size(); i++)
        {
            IColumn column = origColumns.get(i);
            // renaming column if there is a standard value and it does not match the value returned
            if (i < standardMetadata.size())
            {
                String standardName = standardMetadata.get(i).getName();
                // The comparison ignores case, so a column named "table_name" keeps its name when
                // the standard name is TABLE_NAME.
                if (!standardName.equalsIgnoreCase(column.getName()))
                    column = new RenameColumn(column, standardName);
            }
            cols.add(column);
        }
        return cols;
    }

    /**
     * Generates the metadata.
     *
     * @return the metadata.
     *
     * @throws SQLException on error.
     */
    private List<ColumnMetadata> generateMetadataList() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        List<ColumnMetadata> metadataList = null;

        switch (m_metadataType)
        {
        case ATTRIBUTES:
            metadataList = MetaDataFactory.createAttributeMetaData();
            break;
        case COLUMN_PRIVILEGES:
            metadataList = MetaDataFactory.createColumnPrivilegesMetaData();
            break;
        case COLUMNS:
            metadataList = MetaDataFactory.createColumnsMetaData(m_jdbcVersion);
            break;
        case CATALOG_ONLY:
            metadataList = MetaDataFactory.createCatalogOnlyMetaData();
            break;
        case FUNCTION_COLUMNS_JDBC4:
            metadataList = MetaDataFactory.createFunctionColumnsMetaData();
            break;
        case FUNCTIONS_JDBC4:
            metadataList = MetaDataFactory.createFunctionsMetaData();
            break;
        case SCHEMA_ONLY:
        // Schema-only and catalog-plus-schema requests share the same schemas layout.
        case CATALOG_SCHEMA_ONLY:
            metadataList = MetaDataFactory.createSchemasOnlyMetaData();
            break;
        case STATISTICS:
            metadataList = MetaDataFactory.createIndexInfoMetaData();
            break;
        case PRIMARY_KEYS:
            metadataList = MetaDataFactory.createPrimaryKeysMetaData();
            break;
        case FOREIGN_KEYS:
            metadataList = MetaDataFactory.createForeignKeysMetaData();
            break;
        case PROCEDURE_COLUMNS:
            metadataList = MetaDataFactory.createProcedureColumnsMetaData(m_jdbcVersion);
            break;
        case PROCEDURES:
            metadataList = MetaDataFactory.createProceduresMetaData(m_jdbcVersion);
            break;
        case PSEUDO_COLUMNS_JDBC41:
            // Pseudo columns exist only in the JDBC 4.1 layout. Under JDBC 4 this type is rejected
            // as unknown, the same way as the default case.
            if (JDBCVersion.JDBC4 == m_jdbcVersion)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.UNKNOWN_METADATA_TYPE,
                    m_warningListener,
                    ExceptionType.DATA,
                    String.valueOf(m_metadataType));
            }
            metadataList = MetaDataFactory.createPseudoColumnsMetaData();
            break;
        case SPECIAL_COLUMNS:
            metadataList = MetaDataFactory.createSpecialColumnsMetaData();
            break;
        case SUPERTABLES:
            metadataList = MetaDataFactory.createSuperTablesMetaData();
            break;
        case SUPERTYPES:
            metadataList = MetaDataFactory.createSuperTypesMetaData();
            break;
        case TABLE_PRIVILEGES:
            metadataList = MetaDataFactory.createTablePrivilegesMetaData();
            break;
        case TABLETYPE_ONLY:
            metadataList = MetaDataFactory.createTableTypesMetaData();
            break;
        case TABLES:
            metadataList = MetaDataFactory.createTablesMetaData();
            break;
        case TYPE_INFO:
            metadataList = MetaDataFactory.createTypeInfoMetaData();
            break;
        case UDT:
            metadataList = MetaDataFactory.createUDTMetaData();
            break;
        default:
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.UNKNOWN_METADATA_TYPE,
                m_warningListener,
                ExceptionType.DATA,
                String.valueOf(m_metadataType));
        }

        return metadataList;
    }

    /**
     * Uses the columns prepared in the constructor as the result set columns.
     *
     * @throws SQLException
     *
     * @see SForwardResultSet#initializeResultSetColumns()
     */
    @Override
    protected void initializeResultSetColumns() throws ErrorException, SQLException
    {
        // This shares the list built in the constructor rather than copying it, so the two fields
        // refer to the same columns.
        m_resultSetColumns = m_columns;
    }
}
