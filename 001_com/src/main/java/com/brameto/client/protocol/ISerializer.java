package com.brameto.client.protocol;

import com.brameto.client.communication.MessageHeader;
import com.brameto.client.protocol.slick.IDeslicker;
import com.brameto.client.protocol.slick.IEnslicker;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.ConnectionSetting;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;

/**
 * Reads and writes protocol values to and from a ResizableByteBuffer. Each deserialize method must
 * read fields in the same order its serialize counterpart wrote them.
 */
public interface ISerializer {
	
	/**
	 * Serialize a String-Variant Attribute Map to a ResizableByteBuffer.
	 * 
	 * @param msg ResizableByteBuffer that will hold the serialized data
	 * @param attributes Map of attributes
	 */
	void serializeStrAttrMap(ResizableByteBuffer msg,
			Map<String, Variant> attributes) throws ErrorException;
	
	/**
	 * Serialize a RazorVariantKey(string)-to-Variant Attribute Map to a ResizableByteBuffer.
	 * 
	 * @param msg ResizableByteBuffer that will hold the serialized data
	 * @param attributes Map of attributes
	 */
	void serializeAttrMap(ResizableByteBuffer msg,
			Map<RazorVariantKey, Variant> attributes) throws ErrorException;
	
	/**
	 * Serialize a Enslicker to the buffer 
	 * 
	 */
	void serializeEnslick(ResizableByteBuffer msg,
			IEnslicker input); 
	
	/**
	 * Serialize a list of string to the buffer 
	 * 
	 */
	void serializeStrList(ResizableByteBuffer msg,
			List<String> input); 
	
	/**
	 * Serialize a list of Keys to the buffer 
	 * 
	 */
	void serializeList(ResizableByteBuffer msg,
			List<RazorVariantKey> keys);

	/**
	 * Serialize a string-to-string map to a byte buffer.
	 * @param msg [IN/OUT]
	 * @param map [IN]
	 */
	void serializeStringStringMap(ResizableByteBuffer msg,
			Map<String, String> map);

	/**
	 * Serialize a message header to ResizableByteBuffer
	 * 
	 * @param msg ResizableByteBuffer that will hold the serialized data
	 * @param header Message Header
	 */
	void serializeMessageHeader(ResizableByteBuffer msg, MessageHeader header);
	
	/**
	 * Writes a list of variants. It throws ErrorException when a variant cannot be encoded.
	 */
	void serializeVariantList(ResizableByteBuffer msg, List<Variant> param) throws ErrorException;
	
	/**
	 * Writes a string in the protocol's string encoding. deserializeString reads it back.
	 */
	void serializeString(ResizableByteBuffer msg, String str);
	
	/**
	 * Writes a byte array so that deserializeByteArray can recover its length and content.
	 */
	void serializeByteArray(ResizableByteBuffer msg, byte[] array);

	/**
	 * Deserialize sliced data from the buffer into the given deslicker.
	 * @param msg
	 * @param fields
	 * @throws ErrorException
	 */
	int deserializeDeslick(ResizableByteBuffer msg,
			IDeslicker fields) throws ErrorException;

	/**
	 * Deserialize a connection setting from the buffer.
	 * @param msg
	 * @return
	 */
	ConnectionSetting deserializeConnSetting(ResizableByteBuffer msg)
			throws ErrorException;

	/**
	 * Deserialize a connection setting response map from the buffer.
	 * @param msg
	 * @return
	 */
	ConnSettingResponseMap deserializeConnSettingResponseMap(
			ResizableByteBuffer msg) throws ErrorException;

	/**
	 * Deserialize a RazorVariantKey-to-Variant attribute map from the buffer.
	 * @param msg
	 * @return
	 */
	Map<RazorVariantKey, Variant> deserializeAttrMap(ResizableByteBuffer msg) throws ErrorException;

	/**
	 * Deserialize a String-to-Variant attribute map from the buffer.
	 * @param msg
	 * @return
	 */
	Map<String, Variant> deserializeStrAttrMap(ResizableByteBuffer msg) throws ErrorException;
	
	/**
	 * Reads a list of string keys, the counterpart of serializeStrList.
	 */
	public List<String> deserializeKeyList(ResizableByteBuffer msg) throws ErrorException;

	/**
	 * Deserialize a String-to-byte array map from the buffer.
	 * @param msg
	 * @return
	 */
	Map<String, byte[]> deserializeStringByteArrMap(ResizableByteBuffer msg) throws ErrorException;

	/**
	 * Deserialize a received message header.
	 * 
	 * @param msg ResizableByteBuffer that holds the serialized response data
	 * @param header Message Header
	 */
	void deserializeMessageHeader(ResizableByteBuffer msg, MessageHeader header) throws ErrorException;
	
	/**
	 * Reads back a list written by serializeVariantList.
	 */
	List<Variant> deserializeVariantList(ResizableByteBuffer msg) throws ErrorException;
	
	/**
	 * Reads a string written by serializeString.
	 */
	String deserializeString(ResizableByteBuffer msg) throws ErrorException;
	
	/**
	 * Reads a byte array written by serializeByteArray.
	 */
	byte[] deserializeByteArray(ResizableByteBuffer msg) throws ErrorException;
}
