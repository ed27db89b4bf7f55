/*
 * Serves the client info properties rows through the vector interface. Instead of filling a
 * DataWrapper, getSqlDataSource returns one source object per column, whose get reads that field
 * from whatever row the cursor is on at the moment of the call. The constructor sorts the
 * properties by name into a list and then registers the connection's warning listener with the
 * DSISimpleResultSet base. The cursor methods compare the base's current row index with the list
 * size.
 */
package com.brameto.jdbc.common.utilities.future;

import com.brameto.dsi.core.utilities.ClientInfoData;
import com.brameto.dsi.dataengine.impl.future.DSISimpleResultSet;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSourceVector;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.utilities.MetaDataFactory;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rows of DatabaseMetaData.getClientInfoProperties() for the future result set API: one per
 * client info property of the DSI connection (NAME, MAX_LEN, DEFAULT_VALUE, DESCRIPTION), ordered
 * by name, each column read through an {@link ISqlDataSource}.
 */
public class ClientInfoPropertiesMetadataSource extends DSISimpleResultSet implements ISqlDataSourceVector
{
    /**
     * The columns.
     */
    private final List<ColumnMetadata> m_columns = MetaDataFactory.createClientInfoPropertiesMetadata();

    /**
     * The properties, ordered by name.
     */
    private final List<ClientInfoData> m_rows = new ArrayList<ClientInfoData>();

    /**
     * Constructor.
     *
     * @param clientInfoProperties
     *            The client info properties of the connection, by name; may be null.
     * @param warningListener
     *            The warning listener of the connection.
     */
    public ClientInfoPropertiesMetadataSource(
        Map<String, ClientInfoData> clientInfoProperties,
        IWarningListener warningListener)
    {
        if (null != clientInfoProperties)
        {
            // The TreeMap orders the rows by the property names used as keys; a null map gives
            // zero rows, and getRowCount then reports 0.
            m_rows.addAll(new TreeMap<String, ClientInfoData>(clientInfoProperties).values());
        }
        registerWarningListener(warningListener);
    }

    @Override
    public long getRowCount()
    {
        return m_rows.size();
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    public List<ColumnMetadata> getSelectColumns()
    {
        return m_columns;
    }

    @Override
    public boolean hasMoreRows()
    {
        return (getCurrentRow() + 1) < m_rows.size();
    }

    @Override
    protected void doCloseCursor()
    {
        // The rows are held in memory; nothing to release.
    }

    @Override
    protected boolean doMoveToNextRow()
    {
        return (getCurrentRow() + 1) < m_rows.size();
    }

    @Override
    public ISqlDataSource getSqlDataSource(final int column) throws ErrorException
    {
        // The index is checked once against the column list, so with four columns only 0 to 3 get
        // a source. Because of this check, the switch in get can treat every remaining index as
        // the description column.
        if ((column < 0) || (column >= m_columns.size()))
        {
            throw new ErrorException("HY002", "Invalid column index " + column + ".", 0);
        }

        return new ISqlDataSource()
        {
            @Override
            public Object get() throws ErrorException
            {
                // The row is looked up on every call, not when the source is made, so one source
                // keeps serving its column as the cursor moves. Called before the first row or
                // past the last row, it fails with HY109.
                int row = getCurrentRow();
                if ((row < 0) || (row >= m_rows.size()))
                {
                    throw new ErrorException("HY109", "The cursor is not on a row.", 0);
                }

                ClientInfoData info = m_rows.get(row);
                switch (column)
                {
                    case 0:
                        return info.getName();
                    case 1:
                        return Integer.valueOf(info.getMaxLength());
                    case 2:
                        return info.getDefaultValue();
                    default:
                        return info.getDescription();
                }
            }

            @Override
            public Reader getAsReader() throws IncorrectTypeException, ErrorException
            {
                Object value = get();
                // Only string values can be read as a Reader: the MAX_LEN column, which get
                // returns as an Integer, raises IncorrectTypeException, and a null value yields a
                // null Reader.
                if ((null != value) && !(value instanceof String))
                {
                    throw new IncorrectTypeException();
                }
                return (null == value) ? null : new StringReader((String) value);
            }

            @Override
            public InputStream getAsInputStream() throws IncorrectTypeException
            {
                // Every column is character or numeric data.
                throw new IncorrectTypeException();
            }
        };
    }
}
