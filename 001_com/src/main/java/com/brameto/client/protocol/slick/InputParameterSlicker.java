/*
 * Serializes the input values of a batch of parameter sets into two slick blocks and parses them
 * back. compressObjs takes the column types from the first ExecutionContext's INPUT and
 * INPUT_OUTPUT parameters. It fills an enslicker from the factory with one row per context, hands
 * it to the serializer, and then writes an empty block for the sources. deslick does the reverse:
 * it builds a deslicker from the parameter types it is given, lets the serializer fill it, turns
 * each row into ParameterInputValues, and then reads past the second block. Cells are matched to
 * parameters only by position, so both sides must agree on the parameter order and types.
 */
package com.brameto.client.protocol.slick;

import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.protocol.ISerializer;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes the input parameter values of parameter sets as two slick blocks, and reads them back
 * (for the server's side):
 * <ul>
 * <li>block A, the values: one column per INPUT or INPUT_OUTPUT parameter, in parameter order,
 * typed by the value's TypeMetadata (column length 0), one row per parameter set (a null value
 * is a NULL cell);</li>
 * <li>block B, the sources: the same columns as unsigned TINYINT holding
 * {@link Razor.ParamSourceState}. The SDK marks no value as pushed or default, so every source
 * is PARAM_DATA (0), and block B is written as an empty block, as the flags block of ROWS is
 * when no cell is flagged.</li>
 * </ul>
 */
public class InputParameterSlicker implements ISlickFormatter<ExecutionContext, Void>
{
    /**
     * Writes and reads the block framing around each enslicker or deslicker; each of the two
     * public methods goes through it twice, once per block.
     */
    private final ISerializer m_serializer;
    private final ISlickFactory m_slickFactory;

    public InputParameterSlicker(ISerializer serializer, ISlickFactory slickFactory)
    {
        m_serializer = serializer;
        m_slickFactory = slickFactory;
    }

    @Override
    public Void compressObjs(ResizableByteBuffer buff, List<ExecutionContext> objs) throws ErrorException
    {
        // Column types come from the first parameter set only, so every later set must list its
        // inputs in the same order with the same types, because its cells are matched to these
        // columns by position. With no sets, types stays empty and block A is written with no
        // columns and no rows.
        List<TypeMetadata> types = new ArrayList<TypeMetadata>();
        if (!objs.isEmpty())
        {
            for (ParameterInputValue value : objs.get(0).getInputs())
            {
                if (isInput(value.getMetadata()))
                {
                    types.add(value.getMetadata().getTypeMetadata());
                }
            }
        }

        // The enslicker is created from the full column list before any row is added, so its
        // columns fix the layout of every row added below.
        IEnslicker values = m_slickFactory.createEnslicker(SlickUtils.createSCColumns(types));
        // One list is reused for all rows and cleared at the start of each set, so it holds only
        // the current set's cells when enslickRow is called.
        List<DataWrapper> row = new ArrayList<DataWrapper>(types.size());
        for (ExecutionContext context : objs)
        {
            row.clear();
            for (ParameterInputValue value : context.getInputs())
            {
                if (isInput(value.getMetadata()))
                {
                    // A null value still adds a cell, a null one, so that it keeps its column
                    // position; skipping it would shift every later cell one column to the left.
                    row.add(value.isNull() ? null : value.getData());
                }
            }
            values.enslickRow(row);
        }
        // Block A is serialized only after the loop has added a row for every set.
        m_serializer.serializeEnslick(buff, values);

        // Block B: every source is PARAM_DATA.
        m_serializer.serializeEnslick(buff, m_slickFactory.createEnslicker(Collections.<SCColumn>emptyList()));
        // Void result: this formatter reports nothing about the objects it wrote.
        return null;
    }

    /**
     * Reads the two blocks written by {@link #compressObjs} (the server's side).
     *
     * @param inputs The INPUT and INPUT_OUTPUT parameters the values were written for, in
     *               parameter order, with the types the values were written with.
     * @param buff   The buffer, at block A.
     * @return The values of each parameter set, one per parameter.
     * @throws ErrorException If a block is not valid.
     */
    public List<ArrayList<ParameterInputValue>> deslick(List<ParameterMetadata> inputs, ResizableByteBuffer buff)
        throws ErrorException
    {
        // The types come from the caller's list, not from the buffer, so they must match the ones
        // compressObjs wrote with; a difference in count or order misreads the cells.
        List<TypeMetadata> types = new ArrayList<TypeMetadata>(inputs.size());
        for (ParameterMetadata pm : inputs)
        {
            types.add(pm.getTypeMetadata());
        }
        IDeslicker values = m_slickFactory.createDeslicker(SlickUtils.createSCColumns(types));
        // Block A is read first, and block B is read next from the same buffer by the call at the
        // end.
        m_serializer.deserializeDeslick(buff, values);

        List<ArrayList<ParameterInputValue>> sets = new ArrayList<ArrayList<ParameterInputValue>>();
        // move() steps to the next row and returns false after the last one; when no sets were
        // written, the result is an empty list.
        while (values.move())
        {
            // A new row of wrappers is made for every set rather than reused, so no two sets are
            // handed the same wrapper objects.
            List<DataWrapper> row = SlickUtils.createDataWrappers(inputs.size());
            values.deslickRow(row);
            ArrayList<ParameterInputValue> set = new ArrayList<ParameterInputValue>(inputs.size());
            for (int i = 0; i < inputs.size(); ++i)
            {
                // Cell i belongs to parameter i; the block carries only types, so the metadata is
                // paired with each cell here.
                set.add(new ParameterInputValue(inputs.get(i), row.get(i)));
            }
            sets.add(set);
        }

        // Block B: the sources, skipped by its size (no value arrives pushed or default).
        m_serializer.deserializeDeslick(buff, null);
        return sets;
    }

    /**
     * @return Whether the parameter carries an input value.
     */
    private static boolean isInput(ParameterMetadata pm)
    {
        // Parameters of any other type get no column in block A. For example, a list with two
        // INPUT parameters and one OUTPUT parameter gives two columns.
        return ParameterType.INPUT == pm.getParameterType() || ParameterType.INPUT_OUTPUT == pm.getParameterType();
    }
}
