/*
 * Collects the parameter sets of one execute call against a single list of parameter metadata.
 * addContext takes each set's input values, creates an empty DataWrapper for every parameter whose
 * type yields a value back, and appends the new context, so contexts keep the order in which they
 * were added. The executor then walks them with contextIterator, or only their output lists with
 * outputIterator, and sets each context's status.
 */
package com.brameto.dsi.dataengine.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All parameter sets of one execute call, with the metadata of the parameters they are for.
 */
public class ExecutionContexts
{
    /** The parameters, in parameter order. */
    private final List<ParameterMetadata> m_metadata;

    /** The parameter sets, in execution order. */
    private final List<ExecutionContext> m_contexts = new ArrayList<ExecutionContext>();

    /**
     * Constructs an empty set of contexts.
     *
     * @param metadata The parameters, in parameter order (empty for a statement without any).
     */
    public ExecutionContexts(List<ParameterMetadata> metadata)
    {
        m_metadata = metadata;
    }

    /**
     * Adds a parameter set; its output wrappers are created here, one per OUTPUT, INPUT_OUTPUT
     * or RETURN_VALUE parameter.
     *
     * @param inputs The input values, in parameter order.
     * @return The new context.
     */
    public ExecutionContext addContext(ArrayList<ParameterInputValue> inputs)
    {
        // Outputs hold only the returning parameters, so indexes here differ from metadata
        // indexes: for IN, OUT, IN, RETURN_VALUE the list has two wrappers, one for the OUT at
        // metadata index 1 and one for the return value at index 3.
        ArrayList<DataWrapper> outputs = new ArrayList<DataWrapper>();
        for (ParameterMetadata parameter : m_metadata)
        {
            ParameterType type = parameter.getParameterType();
            if ((ParameterType.OUTPUT == type)
                || (ParameterType.INPUT_OUTPUT == type)
                || (ParameterType.RETURN_VALUE == type))
            {
                outputs.add(new DataWrapper());
            }
        }

        ExecutionContext context = new ExecutionContext(inputs, outputs);
        m_contexts.add(context);
        return context;
    }

    /**
     * @return The parameters, in parameter order.
     */
    public List<ParameterMetadata> getMetadata()
    {
        return m_metadata;
    }

    /**
     * @return The number of parameter sets.
     */
    public int getCount()
    {
        return m_contexts.size();
    }

    /**
     * @return The parameter sets, in execution order.
     */
    public Iterator<ExecutionContext> contextIterator()
    {
        return m_contexts.iterator();
    }

    /**
     * @return The output wrappers of each parameter set, in execution order.
     */
    public Iterator<ArrayList<DataWrapper>> outputIterator()
    {
        // Both iterators read the live list, so a context added while iterating makes the
        // underlying ArrayList iterator throw ConcurrentModificationException on its next call.
        final Iterator<ExecutionContext> contexts = m_contexts.iterator();
        return new Iterator<ArrayList<DataWrapper>>()
        {
            @Override
            public boolean hasNext()
            {
                return contexts.hasNext();
            }

            @Override
            public ArrayList<DataWrapper> next()
            {
                return contexts.next().getOutputs();
            }
        };
    }
}
