/*
 * Turns a slick layout (a list of SCColumn) into per-column sets of containers and hands the
 * layout and containers to a version 1 deslicker or enslicker. Each column's SQL type picks a
 * fixed sequence of integer, floating-point or binary containers, and composite types such as
 * decimals, dates and times get several containers each. Every factory call builds new containers,
 * so objects made from the same layout never share them. A type not handled in the switch stops
 * creation with an error.
 */
package com.brameto.client.protocol.slick;

import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.slick.column.BinaryColumnContainer;
import com.brameto.client.protocol.slick.column.DoubleColumnContainer;
import com.brameto.client.protocol.slick.column.FloatColumnContainer;
import com.brameto.client.protocol.slick.column.IColumnContainer;
import com.brameto.client.protocol.slick.column.Int16ColumnContainer;
import com.brameto.client.protocol.slick.column.Int32ColumnContainer;
import com.brameto.client.protocol.slick.column.Int64ColumnContainer;
import com.brameto.client.protocol.slick.column.Int8ColumnContainer;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SlickFactory that creates desliccter and enslicker according to slick format version 1.
 */
public class SlickFactoryV1 implements ISlickFactory
{
    /**
     * Create a desliccker with format version 1
     */
    @Override
    public IDeslicker createDeslicker(List<SCColumn> meta) throws ErrorException
    {
        // The containers are built fresh here, so ParameterMetadataSlicker, which asks for both a
        // deslicker and an enslicker on one layout, gets two independent container sets.
        return new DeslickerV1(meta, createColumnContainers(meta));
    }

    /**
     * Create a enslicker with format version 1
     */
    @Override
    public IEnslicker createEnslicker(List<SCColumn> meta) throws ErrorException
    {
        // An unsupported column type throws ErrorException from createColumnContainers before any
        // enslicker is constructed.
        return new EnslickerV1(meta, createColumnContainers(meta));
    }

    /*
     * Creates Containers for desliccting the portion of the slick for each column.
     *
     * @param meta The metadata for the slick (SCColumn).
     * @return A list of lists of containers for each column. Each innner list is the containers required to represent
     * one column in the slick.
     */
    private List<List<IColumnContainer>> createColumnContainers(List<SCColumn> meta) throws ErrorException
    {
        // The outer list stays in the same order as meta, one inner list per column, so index i of
        // the result describes column i of the layout.
        List<List<IColumnContainer>> columns = new ArrayList<List<IColumnContainer>>(meta.size());

        for (SCColumn scc : meta)
        {
            TypeMetadata tm = scc.getTypeMetadata();
            // The switch is on the concise SQL type code of the column's TypeMetadata.
            switch (tm.getType())
            {
                // GUID: Int32, two Int16, binary and Int8 parts.
                case -11:
                    columns.add(Arrays.<IColumnContainer>asList(
                            new Int32ColumnContainer(false),
                            new Int16ColumnContainer(false),
                            new Int16ColumnContainer(false),
                            new BinaryColumnContainer(scc),
                            new Int8ColumnContainer(false)));
                    break;
                // Handle Character/Binary Data first; -8 and -10 are the wide character types.
                case Types.CHAR:
                case -8:
                case Types.VARCHAR:
                case Types.NVARCHAR:
                case Types.LONGVARCHAR:
                case -10:
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    // The binary container receives the whole column rather than a flag, so it has
                    // the column's metadata, including the encoding that
                    // SlickUtils.createSCColumns sets.
                    columns.add(Collections.<IColumnContainer>singletonList(new BinaryColumnContainer(scc)));
                    break;
                // BIT Types
                case Types.BOOLEAN:
                case Types.BIT:
                    // Boolean and bit columns always get an unsigned 8-bit container, whatever the
                    // column's signedness.
                    columns.add(Collections.<IColumnContainer>singletonList(new Int8ColumnContainer(false)));
                    break;
                // Handle Integer Columns.
                case Types.TINYINT:
                    // Integer types pass the column's signedness on; for example
                    // ParameterMetadataSlicker's INTEGER column created with true gets a signed
                    // Int32 container, while its SMALLINT column created with false gets an
                    // unsigned Int16 one.
                    columns.add(Collections.<IColumnContainer>singletonList(new Int8ColumnContainer(tm.isSigned())));
                    break;
                case Types.SMALLINT:
                    columns.add(Collections.<IColumnContainer>singletonList(new Int16ColumnContainer(tm.isSigned())));
                    break;
                case Types.INTEGER:
                    columns.add(Collections.<IColumnContainer>singletonList(new Int32ColumnContainer(tm.isSigned())));
                    break;
                case Types.BIGINT:
                    columns.add(Collections.<IColumnContainer>singletonList(new Int64ColumnContainer(tm.isSigned())));
                    break;
                // Handle Float and Doubles.
                case Types.DOUBLE:
                case Types.FLOAT:
                    // FLOAT is stored like DOUBLE in a double container, while REAL gets the
                    // single-precision float container.
                    columns.add(Collections.<IColumnContainer>singletonList(new DoubleColumnContainer()));
                    break;
                case Types.REAL:
                    columns.add(Collections.<IColumnContainer>singletonList(new FloatColumnContainer()));
                    break;
                // Handle Decimal and Numeric Types.
                case Types.DECIMAL:
                case Types.NUMERIC:
                    // Add the 14 unsigned 32-bit word columns first.
                    int wordCols = 14;
                    // The capacity covers only the 14 words; the four containers added afterwards
                    // make the list grow to 18.
                    List<IColumnContainer> numericFormat = new ArrayList<IColumnContainer>(wordCols);
                    for (int i = 0; i < wordCols; i++)
                    {
                        numericFormat.add(new Int32ColumnContainer(false));
                    }

                    // Add all the other information columns
                    numericFormat.addAll(Arrays.<IColumnContainer>asList(
                            new Int16ColumnContainer(false),
                            new Int8ColumnContainer(true),
                            new Int8ColumnContainer(true),
                            new Int32ColumnContainer(true)
                    ));

                    // Each decimal or numeric column therefore has 18 containers in this order: 14
                    // unsigned 32-bit, one unsigned 16-bit, two signed 8-bit and one signed
                    // 32-bit.
                    columns.add(numericFormat);
                    break;
                case Types.DATE:
                    // A date uses three 16-bit parts, only the first of them signed.
                    columns.add(Arrays.<IColumnContainer>asList(
                            new Int16ColumnContainer(true),
                            new Int16ColumnContainer(false),
                            new Int16ColumnContainer(false)));
                    break;
                case Types.TIME:
                    // A time uses three unsigned 16-bit parts followed by one unsigned 32-bit
                    // part.
                    columns.add(Arrays.<IColumnContainer>asList(
                            new Int16ColumnContainer(false),
                            new Int16ColumnContainer(false),
                            new Int16ColumnContainer(false),
                            new Int32ColumnContainer(false)));
                    break;
                case Types.TIMESTAMP:
                    // A timestamp uses seven parts: a signed 16-bit one, five unsigned 16-bit ones
                    // and an unsigned 32-bit one.
                    columns.add(Arrays.<IColumnContainer>asList(
                            new Int16ColumnContainer(true),
                            new Int16ColumnContainer(false),
                            new Int16ColumnContainer(false),
                            new Int16ColumnContainer(false),
                            new Int16ColumnContainer(false),
                            new Int16ColumnContainer(false),
                            new Int32ColumnContainer(false)));
                    break;
                // Error in all other cases.
                default:
                    // The exception aborts the whole loop, so callers get no partial list; the
                    // message names the offending column's type.
                    throw SCDriver.s_SCExceptionBuilder
                            .createGeneralException(SCMessageKey.INCORRECT_TYPE.name(), tm.getTypeName());
            }
        }

        // On success the list holds exactly meta.size() entries.
        return columns;
    }
}
