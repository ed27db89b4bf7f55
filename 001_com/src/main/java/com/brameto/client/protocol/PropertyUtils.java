package com.brameto.client.protocol;

import com.brameto.client.communication.Message;
import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.communication.ServerConnection;
import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.dsi.core.utilities.AttributeDataMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.util.Collections;
import java.util.Map;

/**
 * Simple utility functions for getting and setting properties on the server.
 */
public class PropertyUtils {
	private PropertyUtils() {}

	/**
	 * @param key {@link RazorVariantKey} which to get the property of
	 * @param requester The Requester will be used to check identity to see if a request exists, and
	 * also for exception handling if needed.
	 * @param timeout Timeout waiting for a response.
	 * @param connection Used to send requests
	 * @param logger The logger on which anything will be logged.
	 * @param listen The listener which the default message handlers will use to post warnings
	 *               and errors.
	 * @param handle The handle (ConnectionID or StatementID) which the property is for.
	 * @return The value of the requested property, or null if the server did not return it.
	 * @throws ErrorException
	 */
	public static Variant getPropertyFromServer(RazorVariantKey key, Object requester, int timeout,
										 ServerConnection connection,
										 ILogger logger, IWarningListener listen, long handle)
	throws ErrorException {
		// The request carries just this one key, so the response map is searched for it below.
		ResizableByteBuffer buff = new ResizableByteBuffer();
		connection.getProtocolTools().getProtocol().writeGetMessage(buff, handle, Collections.singletonList(key));
		buff.flip();
		Razor.OpCode getOp = connection.getProtocolTools().getLatest(Razor.OpCode.GET);
		ResponseQueue getResp = connection.sendRequest(requester, getOp, buff, timeout, true);
		Message m;
		boolean done = false;
		Variant result = null;
		// Loop until a default handler reports completion; property responses alone never end it.
		while (!done) {
			// poll(0) is relied on to return a message; m is used without a null check.
			m = getResp.poll(0);
			if (m.m_opCode == getOp) {
				// Parse out all the returned properties.
				Map<RazorVariantKey, Variant> getMap =
					connection.getProtocolTools().getProtocol().parseGetResponse(m);
				// Stays true when the key is absent, so a missing key counts as a known-property
				// failure.
				boolean isKnown = true;
				for (Map.Entry<RazorVariantKey, Variant> entry : getMap.entrySet()) {
					RazorVariantKey entryKey = entry.getKey();
					// equals ignores m_isKnown, so a server entry marked unknown still matches the
					// request.
					if (entryKey.equals(key)) {
						result = entry.getValue();
						isKnown = entryKey.m_isKnown;
					}
				}
				// A key the server returned with a null value is logged here the same way as a
				// missing one.
				if (null == result) {
					// Get didn't return the property we asked for.
					logger.logError("com.brameto.client.protocol", "PropertyUtils", "getPropertyFromServer",
							String.format("Requested key %d not found.", key.m_key));
				}
				// For versions that support unknown properties, a known property must be returned.
				if (connection.getProtocolTools().supportsUnknownProperties()
						&& isKnown && null == result) {
					// Before unknown-property support, a missing value is only logged and null is
					// returned.
					throw SCDriver.s_SCExceptionBuilder.createGeneralException(
							SCMessageKey.COMM_PROTOCOL_ERR.name(), "Get property did not return the " +
							"requested value.");
				}
			} else {
				// Errors and warnings go to listen; the returned flag is the only exit from the
				// loop.
				done = connection.getProtocolTools().getProtocol().handleDefaultMessages(m, listen, true);
			}
		}
		// Null when the server omitted the key, or when it was marked unknown on versions that
		// support unknown properties.
		return result;
	}

	/**
	 * This function sets the given property to the server, and if successful,
	 * adds the property to toPut, or errorPropertes as necessary.
	 *
	 * It is assumed that the calling function has checked that the property value is not set in the toPut.
	 *
	 * @throws ErrorException
	 *
	 */
	public static void setPropertyOnServer(RazorVariantKey propKey, Variant propValue, Object requester,
									   ServerConnection connection, int timeout,
									   Map<RazorVariantKey, ErrorException> errorProperties, ILogger log,
									   IWarningListener listen, AttributeDataMap toPut, long handle)
	throws ErrorException {
		ResizableByteBuffer setBuff = new ResizableByteBuffer();
		connection.getProtocolTools().getProtocol().writeSetMessage(setBuff, handle,
				Collections.singletonMap(propKey, propValue));
		setBuff.flip();
		Razor.OpCode set = connection.getProtocolTools().getLatest(Razor.OpCode.SET);
		// The opcode sent and the one matched below must be the same revision, so both come from
		// getLatest.
		ResponseQueue setResponses = connection.sendRequest(requester, set, setBuff, timeout, true);
		Message m;
		boolean done = false;
		while (!done) {
			m = setResponses.poll(0);
			if (m.m_opCode == set) {
				// Parse out all the set properties.
				Map<RazorVariantKey, Variant> results =
					connection.getProtocolTools().getProtocol().parseSetResponse(m);
				// Technically only one entry would be parsed, but just by convention we won't assume that here.
				boolean updated = false;
				for (Map.Entry<RazorVariantKey, Variant> entry : results.entrySet()) {
					boolean isKnown = entry.getKey().m_isKnown;
					Variant val = entry.getValue();
					// A reply whose type differs from the value sent counts as unsupported even
					// when it is non-null.
					boolean propErr = null == val || propValue.getType() != val.getType();
					if (propErr) {
						// The logged method name is not this method's name; the key is formatted
						// with %s.
						log.logError("com.brameto.client.protocol", "PropertyUtils", "doPreLogin",
								String.format("Setting: %s not supported", propKey.m_key));
					}
					// An unknown key that fails is only logged; it neither lands in
					// errorProperties nor sets updated.
					if (isKnown && propErr) {
						errorProperties.put(propKey, SCDriver.s_SCExceptionBuilder.createGeneralException(
								SCMessageKey.PROPERTY_NOT_SUPPORTED.name(),
								new String[]{String.valueOf(propKey.m_key)}));
					} else if (isKnown) {
						// Prefer to put the set value from the server.
						toPut.setProperty(entry.getKey().m_key, val);
						// Keeps the fallback below from overwriting the value the server returned.
						updated = true;
					}
				}
				// We are preferring to set the returned server value, but if it isn't updated,
				// revert to the pre-set value.
				if (!updated && !errorProperties.containsKey(propKey)) {
					// Only update it if it is not in error properties or updated.
					toPut.setProperty(propKey.m_key, propValue);
				}
			} else {
				done = connection.getProtocolTools().getProtocol().handleDefaultMessages(m, listen, true);
			}
		}
	}
}
