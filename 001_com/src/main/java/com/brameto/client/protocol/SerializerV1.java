package com.brameto.client.protocol;

import com.brameto.client.communication.MessageHeader;
import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.slick.IDeslicker;
import com.brameto.client.protocol.slick.IEnslicker;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.ConnectionSetting;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*******************************************************************************************
 * This class serializes and deserializes protocol messages. Strings are sent using
 * EncodingType's default charset.
 *
 *******************************************************************************************/
public class SerializerV1 implements ISerializer
{

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor:
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Constructor for SerializerV1.
     *
     * @param checker  A PropertyChecker object that is unique per connection.
     **************************************************************************/
    public SerializerV1(PropertyChecker checker)
    {
        m_checker = checker;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeStrAttrMap(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes a map of attributes from a synchronous Response's buffer.
     *
     * @param inputArr   A Buffer containing incoming data.
     * @return The map of keyValues in the buffer.
     * @throws ErrorException Thrown when an there is an issue deserializing the map.
     *************************************************************************************/
    public Map<String, Variant> deserializeStrAttrMap(ResizableByteBuffer inputArr) throws ErrorException
    {
        // Each entry is read as a string key and then a tagged attribute value, so the buffer
        // position must always advance past both parts, even when the entry is not kept.
        assert (inputArr != null);

        // The count returned is the number of entries, already halved from the serialized
        // key-plus-value count.
        int keyCounts = deserializeKeyCount(inputArr);
        HashMap<String, Variant> result = new HashMap<String, Variant>(keyCounts);
        for (int i = 0; i < keyCounts; i++)
        {
            String key = deserializeString(inputArr);
            Variant val = deserializeAttribute(inputArr);
            // An entry whose value comes back null is dropped, but its key and value bytes have
            // still been consumed, so later entries stay aligned.
            if (null != val)
            {
                result.put(key, val);
            }
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeAttrMap(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes a map of attributes from a synchronous Response's buffer.
     *
     * @param inputArr   A Buffer containing incoming data.
     * @return The map of keyValues in the buffer.
     * @throws ErrorException Thrown when an there is an issue deserializing the map.
     *************************************************************************************/
    public Map<RazorVariantKey, Variant> deserializeAttrMap(ResizableByteBuffer inputArr) throws ErrorException
    {
        // In this format each entry is a signed varint key id followed by a tagged attribute, with
        // no flags on the wire.
        int keyCounts = deserializeKeyCount(inputArr);
        HashMap<RazorVariantKey, Variant> result = new HashMap<RazorVariantKey, Variant>(keyCounts);
        for (int i = 0; i < keyCounts; i++)
        {
            long key = inputArr.getVarSInt64();
            // The id is read as a 64-bit varint but stored as an int, so anything outside the int
            // range is rejected before the cast below.
            if (key > Integer.MAX_VALUE || key < Integer.MIN_VALUE) {
                throwErr("Size is not supported: " + key, SCMessageKey.COMM_PROTOCOL_ERR.name());
            }
            Variant val = deserializeAttribute(inputArr);
            if (null != val)
            {
                int k = (int)key;
                // This format sends no custom flag, so it is derived locally: a key counts as
                // custom only when the checker knows it neither as a connection property nor as a
                // JDBC property.
                boolean isCustom = !m_checker.isKnownConnProp(k) && !m_checker.isJDBCConnProp(k);
                result.put(new RazorVariantKey(k, isCustom), val);
            }
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeConnSettingResponseMap(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes the ConnectionSettingResponseMap from a ProtocolBuffer.
     *
     * @param buff The ProtocolBuffer that contains the incoming data.
     * @return The map deserialized from the buffer.
     *************************************************************************************/
    public ConnSettingResponseMap deserializeConnSettingResponseMap(ResizableByteBuffer buff)
    throws ErrorException
    {
        assert (buff != null);
        // Each entry is a string key followed by a full connection setting, read by
        // deserializeConnSetting.
        int keyCounts = deserializeKeyCount(buff);
        ConnSettingResponseMap connSettingResponseMap = new ConnSettingResponseMap();
        for(int i = 0; i < keyCounts; i++)
        {
            String key = deserializeString(buff);
            ConnectionSetting connectionSetting = deserializeConnSetting(buff);
            connSettingResponseMap.setProperty(key, connectionSetting);
        }
        return connSettingResponseMap;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeConnSetting(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes the ConnectionSetting from a ProtocolBuffer.
     *
     * @param buff The ProtocolBuffer that contains the incoming data.
     * @return The ConnectionSetting from the buffer.
     *************************************************************************************/
    public ConnectionSetting deserializeConnSetting(ResizableByteBuffer buff) throws ErrorException
    {
        assert (buff != null);
        @SuppressWarnings("unused")
        long key = buff.getVarUInt32(); // key
        // The field order is key id, label, status byte, then a variant list, and it must match
        // what the peer writes.
        String label = deserializeString(buff);
        short status = buff.getVarUInt8();
        ConnectionSetting connectionSetting = new ConnectionSetting(status);
        connectionSetting.setLabel(label);
        // The cast relies on deserializeVariantList building an ArrayList.
        connectionSetting.setValues((ArrayList<Variant>)deserializeVariantList(buff));
        return connectionSetting;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeDeslick(ResizableByteBuffer, IDeslicker)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes an IDeslicker from a synchronous Response's buffer.
     *
     * @param buff The buffer that contains the deserilized data.
     * @param deslick The deslicker that the data is deserilized into.
     * @return The size of the deserializeed object.
     * @throws ErrorException Thrown if an error occurs while deserializing.
     *************************************************************************************/
    public int deserializeDeslick(ResizableByteBuffer buff, IDeslicker deslick) throws ErrorException
    {
        // Read the size of the slicked data.
        int slickSize = (int)buff.getUInt32();
        // A null deslicker or a zero size both skip exactly slickSize bytes. When the size is zero
        // the position does not move, and a non-null deslicker is cleared so it holds no rows left
        // over from earlier data.
        if (deslick == null || slickSize == 0)
        {
            // Nothing to load; skip over the slicked data.
            buff.position(buff.position() + slickSize);
            if(deslick != null)
            {
                deslick.clear();
            }
            return slickSize;
        }

        // Here the deslicker reads the slicked bytes itself and is expected to leave the position
        // just past them. The size is returned either way so callers can account for the bytes.
        deslick.load(buff);
        return slickSize;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeKeyList(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes a list of Strings from a synchronous Response.
     *
     * @param buff A buffer containing the incoming message.
     * @return The list of Strings.
     * @throws ErrorException Thrown when an there is an error with deserialization.
     *************************************************************************************/
    public List<String> deserializeKeyList(ResizableByteBuffer buff) throws ErrorException
    {
        assert (buff != null);

        // The key count is a variable length uint64_t integer.
        int keyCounts = deserializeSize(buff);
        // deserializeSize has already checked that the count is no larger than the remaining
        // bytes, so this capacity cannot exceed the unread input.
        List<String> keyList = new ArrayList<String>(keyCounts);

        for(int i = 0; i < keyCounts; i++)
        {
            String str = deserializeString(buff);
            keyList.add(str);
        }
        return keyList;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeStringByteArrMap(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes a map of Strings and byte arrays from a synchronous Response.
     *
     * @param buff A buffer containing the incoming message.
     * @return The Map of Strings and byte arrays.
     * @throws ErrorException Thrown when an there is an error with deserialization.
     *************************************************************************************/
    public Map<String, byte[]> deserializeStringByteArrMap(ResizableByteBuffer buff) throws ErrorException
    {
        assert (buff != null);

        int keyCounts = deserializeKeyCount(buff);
        Map<String, byte[]> keyValueList = new HashMap<String, byte[]>(keyCounts);

        for(int i = 0; i < keyCounts; i++)
        {
            String keyStr = deserializeString(buff);
            byte[] val = deserializeByteArray(buff);
            keyValueList.put(keyStr, val);
        }
        return keyValueList;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeMessageHeader(ResizableByteBuffer, MessageHeader)
    ///////////////////////////////////////////////////////////////////////////////////////////////


    /**************************************************************************************
     * Deserialize the consumed message fields into the Message Header.
     *
     * @param inputArr    ResizableByteBuffer which contains the Message Fields to be deserialized.
     * @param out_header  MessageHeader which contains the values from the deserialized message.
     * @throws ErrorException Throws ErrorException if there is deserialization error in the
     *                   Message.
     *************************************************************************************/
    public void deserializeMessageHeader(ResizableByteBuffer inputArr, MessageHeader out_header)
    throws ErrorException
    {
        assert (inputArr != null);
        // The read order is request id, op code, byte count, which mirrors serializeMessageHeader.
        // Changing one side without the other misreads every header.
        long requestId = inputArr.getUInt32();
        int opCode = inputArr.getSInt32();
        long byteCount = inputArr.getUInt32();
        out_header.setByteCount(byteCount).
                   setOpCode(Razor.OpCode.getCodeByValue(opCode)).
                   setRequestId(requestId);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeVariantList(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes a list of Variants from a synchronous Response's buffer.
     *
     * @param inputArr A buffer containing the incoming message.
     * @return The list of Variants.
     * @throws ErrorException Thrown when an there is an issue with deserialization.
     *************************************************************************************/
    public List<Variant> deserializeVariantList(ResizableByteBuffer inputArr) throws ErrorException
    {
        assert (inputArr != null);

        // The count is checked against the remaining bytes before the list is allocated, so a
        // corrupt count fails here rather than forcing a huge allocation.
        int keyCounts = deserializeSize(inputArr);
        List<Variant> variantList = new ArrayList<Variant>(keyCounts);
        for (long i = 0; i < keyCounts; i += 1)
        {
            variantList.add(deserializeVariant(inputArr));
        }
        return variantList;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeString(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Deserializes a byte array to a string form the buffer.
     * Strings are decoded using the default encoding.
     *
     * @param buff The buffer with the incoming data.
     * @return The String created from buff.
     * @throws ErrorException Thrown when there is a issue deserializing the string.
     **************************************************************************/
    public String deserializeString(ResizableByteBuffer buff) throws ErrorException
    {
        assert (buff != null);
        // The string is a length-prefixed byte array decoded with the same charset serializeString
        // uses. Both sides must agree on the default encoding type.
        byte[] b = deserializeByteArray(buff);

        // Decode the bytes using the default encoding.
        return new String(b, EncodingType.getDefaultEncodingType().getCharset());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeByteArray(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Deserializes a byte array from the buffer.
     *
     * @param buff The buffer with the incoming data.
     * @return byte array created from buff.
     * @throws ErrorException Thrown when there is a issue deserializing the string.
     **************************************************************************/
    public byte[] deserializeByteArray(ResizableByteBuffer buff) throws ErrorException
    {
        assert (buff != null);
        // The length has already been checked against the remaining bytes, so the get below has
        // enough input to fill the array.
        int length = deserializeSize(buff);
        byte[] b = new byte[length];
        buff.get(b);

        return b;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeStrAttrMap(ResizableByteBuffer, Map)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************
     * Prepares the buffer for sending a map of attributes to a client.
     *
     * @param buff The buffer to place the data in.
     * @param in_attributeMap The Map of Strings to Variants.
     * @throws ErrorException Thrown when the buffer cannot be resized.
     *************************************************************************/
    public void serializeStrAttrMap(ResizableByteBuffer buff, Map<String, Variant> in_attributeMap)
                                    throws ErrorException
    {
        // Write the size of the map.
        buff.putVarUInt64(in_attributeMap.size() * 2); // each entry takes the key part and the value part.

        // Serialize & write each key value pair into the buffer.
        for (Map.Entry<String, Variant> entry : in_attributeMap.entrySet())
        {
            // Write in the Key as a string.
            serializeString(buff, entry.getKey());

            // Write in the value.
            serializeAttribute(buff, entry.getValue());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeAttrMap(ResizableByteBuffer, Map)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************
     * Prepares the buffer for sending a map of attributes to a client.
     *
     * @param buff The buffer to place the data in.
     * @param in_attributeMap The Map of RazorVariantKeys to Variants.
     * @throws ErrorException Thrown when the buffer cannot be resized.
     *************************************************************************/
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

            // Write in the value.
            serializeAttribute(buff, entry.getValue());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeEnslick(ResizableByteBuffer, IEnslicker)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************
     * Prepares the buffer for sending the data of an IEnslicker to a client.
     *
     * @param buff The buffer to place the data in.
     * @param in_enslick The enslicker whose data is written.
     *************************************************************************/
    public void serializeEnslick(ResizableByteBuffer buff, IEnslicker in_enslick)
    {
        // Reserve space for the size of the slicked data.
        int intPos = buff.position();
        // A 4-byte placeholder is written now and overwritten once the slicked length is known.
        buff.putUInt32(0);

        // With no rows the placeholder stays 0. On read, deserializeDeslick treats a size of 0 as
        // "nothing to load" and clears the target.
        if (in_enslick.getNumRows() == 0)
        {
            // No rows; the size stays 0.
            return;
        }
        // The size counts only the slicked bytes and excludes the 4-byte size field itself. For
        // example, a placeholder at 10 and a start at 14 with the position ending at 114 gives a
        // size of 100.
        int slickStartPos = buff.position();

        // extract writes at the current position and advances it, which is what the size
        // calculation below depends on.
        in_enslick.extract(buff);

        // slickSize = next pos - slickStartPos
        int slickSize = buff.position() - slickStartPos;

        // Write the size into the reserved position.
        buff.getBuffer().putInt(intPos, slickSize);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeStrList(ResizableByteBuffer, List)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************
     * Prepares the buffer for sending a list of String objects to a client.
     *
     * @param buff The buffer to place the List of Strings into.
     * @param in_keyList  The list of strings to serialize.
     *************************************************************************/
    public void serializeStrList(ResizableByteBuffer buff, List<String> in_keyList)
    {
        // Write out the list's size, then write out each Strings.
        buff.putVarUInt64(in_keyList.size());

        // Each string carries its own length prefix, so the reader needs only the list count
        // written above.
        for (String item : in_keyList)
        {
            serializeString(buff, item);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeList(ResizableByteBuffer, List)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************
     * Prepares the buffer for sending a list of RazorVariantKey objects to a client.
     *
     * @param buff The buffer to place the List of keys into.
     * @param in_keyList  The list of keys to serialize.
     *************************************************************************/
    public void serializeList(ResizableByteBuffer buff, List<RazorVariantKey> in_keyList)
    {
        // Write out the list's size, then write out each key.
        buff.putVarUInt64(in_keyList.size());

        // Only key ids are written in this format. The custom flag is not sent, so the reader must
        // work it out again.
        for (RazorVariantKey item : in_keyList)
        {
            // Write in the key id.
            buff.putVarSInt32(item.m_key);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeStringStringMap(ResizableByteBuffer, Map)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Serializes a map of string keys and string values into the output byte buffer. The
     * serialized map has a variable size uint64_t field (to write the size of the map), followed
     * by repeated key-value pairs, in which the key and the value are both string-serialized.
     *
     * @param buff       [in] The byte buffer to write the serialized map to.
     * @param in_keyValList [in] The map of string keys and string values to be serialized.
     *************************************************************************************/
    public void serializeStringStringMap(ResizableByteBuffer buff, Map<String, String> in_keyValList)
    {
        // Unlike the attribute maps, values here are plain length-prefixed strings with no type
        // tag.
        assert (buff != null);
        assert (in_keyValList != null);

        // Write the size of the map.
        buff.putVarUInt64(in_keyValList.size() * 2); // each entry takes the key part and the value part.

        // Serialize & write each key value pair into the buffer.
        for (Map.Entry<String, String> entry : in_keyValList.entrySet())
        {
            // Write in the Key as a string.
            serializeString(buff, entry.getKey());

            // Write in the value as a string.
            serializeString(buff, entry.getValue());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeMessageHeader(ResizableByteBuffer, MessageHeader)
    ///////////////////////////////////////////////////////////////////////////////////////////////


    /**************************************************************************************
     * Prepares the buffer for sending a Message Header.
     *
     * @param buff The buffer to place the data in.
     * @param in_header The MessageHeader to serialize for sending.
     *************************************************************************************/
    public void serializeMessageHeader(ResizableByteBuffer buff, MessageHeader in_header)
    {
        // Three fixed-width fields are written, so every header takes the same number of bytes.
        assert ((buff != null));
        assert ((in_header != null));

        // The order must match deserializeMessageHeader: request id, op code, byte count.
        buff.putUInt32(in_header.getRequestId());
        buff.putSInt32(in_header.getOpCode().getIntValue());
        buff.putUInt32(in_header.getByteCount());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeVariantList(ResizableByteBuffer, List)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************
     * Prepares the buffer for sending a list of Variant objects to the client.
     *
     * @param buff The buffer to place the Variants into.
     * @param in_variantList The list of Variants to serialize.
     * @throws ErrorException Thrown when the buffer cannot be resized.
     *************************************************************************/
    public void serializeVariantList(ResizableByteBuffer buff, List<Variant> in_variantList)
            throws ErrorException
    {
        assert (buff != null);
        assert (in_variantList != null);

        // Write out the list's size.
        buff.putVarUInt64(in_variantList.size());

        // Write out each Variant.
        for (Variant variant : in_variantList)
        {
            // Each variant is written as its type, a null flag, and then the value only when it is
            // not null.
            serializeVariant(buff, variant);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeString(ResizableByteBuffer, String)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************
     * Prepares the buffer to be sent to the client.
     * Strings are encoded using the default encoding.
     *
     * @param buff The buffer to place the string into.
     * @param in_string The string to serialize.
     *************************************************************************/
    public void serializeString(ResizableByteBuffer buff, String in_string)
    {
        assert (buff != null);
        // A null string is not accepted. The encoding must match the charset deserializeString
        // decodes with.
        assert (in_string != null);

        // Encode the string using the default encoding.
        final byte[] b = in_string.getBytes(EncodingType.getDefaultEncodingType().getCharset());
        // The length written is the number of encoded bytes, not the number of characters, so
        // multi-byte characters are counted correctly.
        serializeByteArray(buff, b);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeByteArray(ResizableByteBuffer, byte[])
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Prepares the buffer to be sent to the client.
     *
     * @param buff The buffer to place the array into.
     * @param in_byteArray The byte array
     *************************************************************************/
    public void serializeByteArray(ResizableByteBuffer buff, byte[] in_byteArray)
    {
        assert (buff != null);
        assert (in_byteArray != null);

        // Write the length, then the bytes.
        buff.putVarUInt64(in_byteArray.length);
        // The length prefix is a varint, so short arrays cost one byte of overhead. An empty array
        // writes only a 0.
        buff.put(in_byteArray);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Protected helper functions:
    ///////////////////////////////////////////////////////////////////////////////////////////////

    //##########################################################################################//

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeSize()
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**************************************************************************************
     * Returns the integer value serialized in the buffer.
     *
     * @param buff The byte buffer to read the size from.
     * @return The size read from the buffer.
     * @throws ErrorException The value cannot fit into a signed int (either greater or
     *                   less than INT_MAX_VALUE / INT_MIN_VALUE, respectively), or it is
     *                   larger than the data left in the buffer.
     *************************************************************************************/
    protected int deserializeSize(ResizableByteBuffer buff) throws ErrorException
    {
        // A size must fit in a non-negative int because it is used as an array or collection
        // length.
        assert (buff != null);
        long temp = buff.getVarUInt64();
        // Because the value is read into a signed long, a uint64 above the long range arrives as a
        // negative number and is rejected here along with values above the int range.
        if (temp < 0 || temp > Integer.MAX_VALUE) {
            throwErr("Size is not supported: " + temp, SCMessageKey.COMM_PROTOCOL_ERR.name());
        }
        // Every counted item takes at least one byte, so a size larger than the unread bytes
        // cannot be valid and is rejected before anything is allocated.
        checkRemaining(buff, temp);
        return (int) temp;
    }

    /**************************************************************************************
     * Checks that the buffer holds at least the given number of unread bytes.
     *
     * @param buff The byte buffer being read.
     * @param size The number of bytes the following data needs at least.
     * @throws ErrorException The buffer holds fewer bytes than required.
     *************************************************************************************/
    private void checkRemaining(ResizableByteBuffer buff, long size) throws ErrorException
    {
        // Only the bytes still unread are compared, not the buffer's capacity.
        if (size > buff.getBuffer().remaining()) {
            throwErr("Size is not supported: " + size, SCMessageKey.COMM_PROTOCOL_ERR.name());
        }
    }

    /**************************************************************************************
     * Reads a map size from the buffer. The serialized size counts keys and values, so
     * the number of entries is half of it.
     *
     * @param buff The byte buffer to read the size from.
     * @return The number of entries.
     * @throws ErrorException The size is out of the supported range.
     *************************************************************************************/
    protected int deserializeKeyCount(ResizableByteBuffer buff) throws ErrorException
    {
        assert (buff != null);
        // Map sizes on the wire count keys and values separately, which is why every serializer
        // writes size() * 2.
        long value = buff.getVarUInt64();

        //The upper bound. It is 4294967294.
        long limit = 4294967294L;
        if (value < 0 || value > limit) {
            throwErr("Size is not supported: " + value, SCMessageKey.COMM_PROTOCOL_ERR.name());
        }
        // Each entry needs at least a key byte and a value byte. Checking half the serialized
        // count against the remaining bytes is therefore a lower bound: for example, a value of 6
        // means 3 entries and needs at least 3 unread bytes.
        checkRemaining(buff, value / 2);

        // An odd count is rounded down, so a trailing unpaired key is never read.
        return (int)(value / 2);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeAttribute(ResizableByteBuffer, Variant)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Writes an attribute value, preceded by its attribute type tag, into the buffer.
     *
     * @param buff The buffer to place the data in.
     * @param var The Variant to store in the buffer.
     * @throws ErrorException Thrown when the underlying buffer cannot be resized.
     *************************************************************************************/
    protected void serializeAttribute(ResizableByteBuffer buff, Variant var) throws ErrorException
    {
        // Write the type tag, then the value.
        try
        {
            // The tag written for each Variant type must match the tag handled in
            // deserializeAttribute. Type 2 goes out as 'S', type 3 as 'I', and so on.
            switch (var.getType())
            {
                case 0:
                {
                    // Type 0 is written as a length-prefixed string under the 'W' tag.
                    buff.putVarUInt32(87L); // 'W'
                    serializeString(buff, var.getString());
                    break;
                }
                case 2:
                {
                    buff.putVarUInt32(83L); // 'S'
                    // The char type travels as an unsigned 16-bit varint of its code.
                    buff.putVarUInt16(var.getInt());
                    break;
                }
                case 3:
                {
                    buff.putVarUInt32(73L); // 'I'
                    // The type 3 value is read as a long but written as an unsigned 32-bit varint.
                    buff.putVarUInt32(var.getLong()); //Not BigInt
                    break;
                }
                case 4:
                {
                    buff.putVarUInt32(78L); // 'N'
                    // Only the low 64 bits of the BigInteger are written.
                    buff.putVarUInt64(var.getBigInteger().longValue());
                    break;
                }
                case 5:
                {
                    buff.putVarUInt32(115L); // 's'
                    buff.putVarSInt16(var.getShort());
                    break;
                }
                case 6:
                {
                    buff.putVarUInt32(105L); // 'i'
                    buff.putVarSInt32(var.getInt());
                    break;
                }
                case 7:
                {
                    buff.putVarUInt32(110L); // 'n'
                    buff.putVarSInt64(var.getLong());
                    break;
                }
                default:
                {
                    // This throws.
                    throwErr("The Variant type is not correct.");
                    // throwErr always throws, so this break is never reached. It is there only to
                    // keep the switch well-formed.
                    break;
                }
            }
        }
        catch (NumericOverflowException e)
        {
            // Conversion failures from the Variant getters are rethrown as internal errors that
            // keep the original as the cause.
            throwErr(e);
        }
        catch (IncorrectTypeException e)
        {
            throwErr(e);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeAttribute(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Deserializes an attributes from the buffer from a synchronous Response.
     *
     * @param inputArr A buffer containing the incoming message.
     * @return The variant deserialized.
     * @throws ErrorException Thrown when the attribute type is not supported.
     *************************************************************************************/
    protected Variant deserializeAttribute(ResizableByteBuffer inputArr) throws ErrorException
    {
        // The tag is a single character code sent as a varint. Unknown tags fail rather than being
        // skipped, because the length of their value is unknown.
        int type = (int)inputArr.getVarUInt32();

        try
        {
            switch (type)
            {
                case 73: // 'I'
                {
                    return new Variant(Variant.TYPE_UINT32, Long.valueOf(inputArr.getVarUInt32()));
                }

                case 78: // 'N'
                {
                    // The unsigned 64-bit value is kept as a Long, so values above Long.MAX_VALUE
                    // appear as negative numbers.
                    return new Variant(Variant.TYPE_UINT64, Long.valueOf(inputArr.getVarUInt64()));
                }

                case 83: // 'S'
                {
                    return new Variant(Variant.TYPE_CHAR, Character.valueOf((char)inputArr.getVarUInt16()));
                }

                case 87: // 'W'
                {
                    return new Variant(Variant.TYPE_WSTRING, deserializeString(inputArr));
                }

                // 'X' carries no value bytes and yields a type 8 Variant with null data. No
                // serializer writes this tag.
                case 88: // 'X'
                {
                    return new Variant(Variant.TYPE_NULL, null);
                }

                case 105: // 'i'
                {
                    return new Variant(Variant.TYPE_INT32, Integer.valueOf(inputArr.getVarSInt32()));
                }

                case 110: // 'n'
                {
                    return new Variant(Variant.TYPE_INT64, Long.valueOf(inputArr.getVarSInt64()));
                }

                case 115: // 's'
                {
                    return new Variant(Variant.TYPE_INT16, Short.valueOf(inputArr.getVarSInt16()));
                }

                default:
                // throwErr always throws, so the null return below is reached only in theory.
                throwErr("The Attribute Data type is not correct.");
            }
        }
        catch (IncorrectTypeException e)
        {
            throwErr(e);
        }
        catch (NumericOverflowException e)
        {
            throwErr(e);
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: deserializeVariant(ResizableByteBuffer)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /*******************************************************************************
     * Deserializes a Variant from a synchronous Response's buffer.
     *
     * @param inputArr A buffer containing the incoming message.
     * @return The Variant deserialized.
     * @throws ErrorException Thrown when an there is an issue deserializing the Variant.
     *******************************************************************************/
    protected Variant deserializeVariant(ResizableByteBuffer inputArr) throws ErrorException
    {
        // The layout is a type, a null flag, and then the value only when the flag is false. This
        // must match serializeVariant.
        int type = inputArr.getVarSInt32();
        boolean isNull;
        try
        {
            // is the Variants data null?
            isNull = inputArr.getBoolean();
            if (isNull)
            {
                // A null boolean takes the char type, matching non-null booleans, which are also
                // returned as chars.
                if (9 == type)
                {
                    type = 2; // A null boolean is returned with the char type.
                }
                // A null value has no payload bytes after the flag.
                return new Variant(type, null);
            }

            switch (type)
            {
                case 0:
                // Types 0 and 1 share the same string payload and are both returned as type 0.
                case 1:
                {
                    // Read the string value of the Variant.
                    return (new Variant(Variant.TYPE_WSTRING, deserializeString(inputArr)));
                }

                case 2:
                {
                    // Read 2 bytes from the buffer, and return a Variant with just the char.
                    int dataAsInt = inputArr.getVarUInt16();
                    // getVarUInt16 should not yield more than 16 bits, so the cast to char loses
                    // nothing.
                    assert (dataAsInt <= 0xFFFF);
                    char dataAsChar = (char)dataAsInt;

                    return new Variant(Variant.TYPE_CHAR, Character.valueOf(dataAsChar));
                }

                case 3:
                {
                    return new Variant(Variant.TYPE_UINT32, Long.valueOf(inputArr.getVarUInt32()));
                }

                case 4:
                {
                    // The raw 64-bit pattern is converted to the unsigned value type 4 uses.
                    return new Variant(Variant.TYPE_UINT64, NumberUtils.longToUInt64(inputArr.getVarUInt64()));
                }

                case 5:
                {
                    return (new Variant(Variant.TYPE_INT16, Short.valueOf(inputArr.getVarSInt16())));
                }

                case 6:
                {
                    // Read the integer value of the Variant.
                    return (new Variant(Variant.TYPE_INT32, Integer.valueOf(inputArr.getVarSInt32())));
                }

                case 7:
                {
                    // Read the long value of the Variant.
                    return (new Variant(Variant.TYPE_INT64, Long.valueOf(inputArr.getVarSInt64())));
                }

                // Booleans are read from a boolean varint and returned as the char '1' or '0' with
                // type 2, not as a boolean Variant.
                case 9:
                {
                    // Booleans are returned as the char '1' or '0'.
                    boolean data = inputArr.getVarBoolean();
                    char cd = data ? '1' : '0';
                    return new Variant(Variant.TYPE_CHAR, Character.valueOf(cd));
                }

                default:
                {
                    // Throw error.
                    throwErr("The Variant type is not correct.");
                    break;
                }
            }
        }
        catch (Exception e)
        {
            throwErr(e);
        }

        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: serializeVariant(ResizableByteBuffer, Variant)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************
     * Serializes a variant into a buffer
     *
     * @param buff The buffer to place the data in.
     * @param data The Variant to serialze.
     * @throws ErrorException Thrown when the underlying buffer cannot be resized.
     *************************************************************************/
    protected void serializeVariant (ResizableByteBuffer buff, Variant data) throws ErrorException
    {
        // The type is written before the null flag, in the same order deserializeVariant reads
        // them.
        int type = data.getType();

        // Write out the type of the Variant.
        buff.putVarSInt32(type);
        // Is the Variants data null?
        boolean isNull;
        // A null value is detected through getString(), so any type whose data is null is written
        // with only its type and the flag.
        isNull = data.getString() == null;

        buff.putVarBoolean(isNull);
        if (isNull)
        {
            return;
        }
        try
        {
            switch (type)
            {
                case 0:
                {
                    serializeString(buff, data.getString());
                    break;
                }

                case 2:
                {
                    // Type 2 goes out as an unsigned 16-bit varint of the char code, as
                    // deserializeVariant reads it. Types 1 and 9 are not handled here and fall to
                    // the error below.
                    buff.putVarUInt16(data.getInt());
                    break;
                }

                case 3:
                {
                    buff.putVarUInt32(data.getLong());
                    break;
                }

                case 4:
                {
                    // This converts the unsigned value back to its 64-bit pattern, the reverse of
                    // NumberUtils.longToUInt64 on read.
                    buff.putVarUInt64(NumberUtils.uInt64ToLong(data.getBigInteger()));
                    break;
                }

                case 5:
                {
                    buff.putVarSInt16(data.getShort());
                    break;
                }

                case 6:
                {
                    // Write out the integer value of the Variant.
                    buff.putVarSInt32(data.getInt());
                    break;
                }

                case 7:
                {
                    // Write out the long value of the Variant.
                    buff.putVarSInt64(data.getLong());
                    break;
                }

                default:
                {
                    // Throw error.
                    throwErr("The Variant type is not correct.");
                    break;
                }
            }
        }
        catch (NumericOverflowException e)
        {
            throwErr(e);
        }
        catch (IncorrectTypeException e)
        {
            throwErr(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: throwErr(String, String...)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Use the provided exception builder to throw a general exception with the given
     * message key, or the "InternalError" key when none is given.
     *
     * @param errorMessage A description of the error; it is not passed to the exception.
     * @param msgKeys Either zero or one of the SCMessageKey.
     * @throws ErrorException Always thrown.
     *************************************************************************************/
    protected void throwErr(String errorMessage, String... msgKeys) throws ErrorException
    {
        // At most one message key may be passed; any extra keys are ignored.
        assert (msgKeys.length == 1 || msgKeys.length == 0);
        // With no key given, the error falls back to the internal error key. errorMessage never
        // reaches the exception.
        String msgKey = (msgKeys.length == 0) ? SCMessageKey.INTERNAL_ERROR.name() : msgKeys[0];
        // This always throws, so callers treat the call as the end of their path.
        throw SCDriver.s_SCExceptionBuilder.createGeneralException(msgKey);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Function: throwErr(Exception)
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************************************
     * Use the provided exception builder to throw an "InternalError" general exception
     * back to the user.
     *
     * @param e The cause of the exception.
     *************************************************************************************/
    protected void throwErr(Exception e) throws ErrorException
    {
        // The cause is kept, but the message key is always the internal error key.
        throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Variables:
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected final PropertyChecker m_checker;
}
