package com.brameto.client.protocol;

import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * V3 adds a known flag after the custom flag. The order of key id, custom, known and value must
 * match on both sides.
 */
public class SerializerV3 extends SerializerV2
{
    public SerializerV3(PropertyChecker checker)
    {
        super(checker);
    }

    public Map<RazorVariantKey, Variant> deserializeAttrMap(ResizableByteBuffer inputArr) throws ErrorException
    {
        int keyCounts = deserializeKeyCount(inputArr);
        HashMap<RazorVariantKey, Variant> result = new HashMap<RazorVariantKey, Variant>(keyCounts);
        for (int i = 0; i < keyCounts; i++)
        {
            long key = inputArr.getVarSInt64();
            if (key > Integer.MAX_VALUE || key < Integer.MIN_VALUE) {
                throwErr("Size is not supported: " + key, SCMessageKey.COMM_PROTOCOL_ERR.name());
            }
            // The two flags are read in the same order serializeAttrMap writes them.
            boolean isCustom = inputArr.getVarBoolean();
            boolean isKnown = inputArr.getVarBoolean();
            Variant val = deserializeAttribute(inputArr);
            if (null != val)
            {
                int k = (int)key;
                result.put(new RazorVariantKey(k, isCustom, isKnown), val);
            }
        }
        return result;
    }

    /**
     * Writes key id, custom flag, known flag, then tagged value.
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

            buff.putVarBoolean(entry.getKey().m_isKnown);

            // Write in the value.
            serializeAttribute(buff, entry.getValue());
        }
    }

    /**
     * Each key is written as its id followed by its custom and known flags, with no value.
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

            buff.putVarBoolean(item.m_isKnown);
        }
    }

}
