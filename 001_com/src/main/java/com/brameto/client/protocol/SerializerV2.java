package com.brameto.client.protocol;

import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * V2 adds a custom flag after each key id in attribute maps and key lists. A peer must use the
 * same version, or every field after the first key is misread.
 */
public class SerializerV2 extends SerializerV1
{
    public SerializerV2(PropertyChecker checker)
    {
        super(checker);
    }

    public Map<RazorVariantKey, Variant> deserializeAttrMap(ResizableByteBuffer inputArr) throws ErrorException
    {
        int keyCounts = deserializeKeyCount(inputArr);
        HashMap<RazorVariantKey, Variant> result = new HashMap<RazorVariantKey, Variant>(keyCounts);
        for (int i = 0; i < keyCounts; i++)
        {
            // The id must fit in an int, checked the same way as in V1.
            long key = inputArr.getVarSInt64();
            if (key > Integer.MAX_VALUE || key < Integer.MIN_VALUE) {
                throwErr("Size is not supported: " + key, SCMessageKey.COMM_PROTOCOL_ERR.name());
            }
            // The custom flag comes from the wire instead of being derived from the property
            // checker as in V1. It sits between the key id and the value.
            boolean isCustom = inputArr.getVarBoolean();
            Variant val = deserializeAttribute(inputArr);
            if (null != val)
            {
                int k = (int)key;
                result.put(new RazorVariantKey(k, isCustom), val);
            }
        }
        return result;
    }

    /**
     * Writes key id, custom flag, then tagged value, matching deserializeAttrMap in this class.
     */
    @Override
    public void serializeAttrMap(ResizableByteBuffer buff, Map<RazorVariantKey, Variant> in_attributeMap)
                                 throws ErrorException
    {
        // Write the size of the map.
        buff.putVarUInt64(in_attributeMap.size() * 2); // each entry takes the key part and the value part.

        // Serialize & write each key value pair into the buffer.
        for (Map.Entry<RazorVariantKey, Variant> entry : in_attributeMap.entrySet())
        {
            // Write in the key id.
            buff.putVarSInt32(entry.getKey().m_key);

            buff.putVarBoolean(entry.getKey().m_isCustom);

            // Write in the value.
            serializeAttribute(buff, entry.getValue());
        }
    }

    /**
     * Each key is written as its id followed by its custom flag.
     */
    @Override
    public void serializeList(ResizableByteBuffer buff, List<RazorVariantKey> in_keyList)
    {
        // Write out the list's size, then write out each key.
        buff.putVarUInt64(in_keyList.size());

        for (RazorVariantKey item : in_keyList)
        {
            // Write in the key id.
            buff.putVarSInt32(item.m_key);

            buff.putVarBoolean(item.m_isCustom);
        }
    }

}
