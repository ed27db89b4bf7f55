package com.brameto.jdbc.common.utilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A read-only map from a class's 'name' to something allowing for fast lookups by name.
 */
public final class NameToIndexMap
{
    /**
     * A class that extracts the name from an object.
     *
     * @param <T> the type to extract a name from
     */
    public interface NameGetter<T>
    {
        String getName(T object);
    }

    private final String[] m_names;
    private final int[] m_indices;

    /**
     * Create a new NameToIndexMap from a sorted map of names to indices.
     *
     * @param data element key-value pairs
     */
    private NameToIndexMap(SortedMap<String, Integer> data)
    {
        m_names = new String[data.size()];
        m_indices = new int[data.size()];
        int i = 0;
        // The entry order is the sorted key order, so m_names stays sorted for binarySearch.
        for (Map.Entry<String, Integer> entry : data.entrySet())
        {
            m_names[i] = entry.getKey();
            m_indices[i] = entry.getValue();
            i++;
        }
    }

    /**
     * Given a list of elements, construct a SortedMap containing each name mapped to the 1-based position
     * of the first element it was found in.
     *
     * @param <T> the type to extract a name from
     * @param list a list of elements whose getter, when called, will return a name
     * @param nameGetter a getter that pulls the name from the object in the list
     * @return sorted map mapping elements as named by their getter to their order in the list.
     */
    private static <T> SortedMap<String, Integer> listToMap(List<? extends T> list, NameGetter<T> nameGetter)
    {
        // Case-insensitive ordering makes names differing only by case collapse to one key, and
        // fixes the sort order the binary search depends on.
        TreeMap<String, Integer> result = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < list.size(); i++)
        {
            String name = nameGetter.getName(list.get(i));
            // Elements with a null name get no entry but still count toward later positions.
            if (null != name)
            {
                // On a case-insensitive duplicate, the first occurrence wins: for names "id",
                // "ID", "Id", lookups of any of them return 1.
                if (!result.containsKey(name))
                {
                    // Indices are 1-based so that 0 can mean "not found" in getIndex.
                    result.put(name, i + 1);
                }
            }
        }
        return result;
    }

    /**
     * Create a new NameToIndexMap.
     *
     * @param list a list of elements whose getter, when called, will return a name
     * @param nameGetter a getter that pulls the name from the object in the list
     */
    public <T> NameToIndexMap(List<? extends T> list, NameGetter<T> nameGetter)
    {
        this(listToMap(list, nameGetter));
    }

    /**
     * Get the index of the name, if available.
     *
     * @param columnLabel the label of the column
     * @return 0 if the label is unknown, or a 1-based index.
     */
    public int getIndex(String columnLabel)
    {
        // The search must use the same case-insensitive comparator the names were sorted with, or
        // lookups miss entries. A null label is not rejected here.
        int arrayIndex = Arrays.binarySearch(m_names, columnLabel, String.CASE_INSENSITIVE_ORDER);
        return arrayIndex < 0 ? 0 : m_indices[arrayIndex];
    }
}
