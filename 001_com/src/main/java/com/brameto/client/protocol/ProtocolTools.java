package com.brameto.client.protocol;

import com.brameto.client.protocol.slick.ISlickFactory;
import com.brameto.client.protocol.slick.SlickFactoryV1;
import com.brameto.support.ILogger;

/**
 * This class contains everything needed to communicate with a given version of a server,
 * or a client.
 */
public class ProtocolTools implements PropertyChecker {
	/**
	 * The maximum JDBC connection option recognized by the client.
	 */
	private static final int MAX_JDBCPROP = 1010;
	/**
	 * The minimum JDBC connection option recognized by the client.
	 */
	private static final int MIN_JDBCPROP = 1000;

	/**
	 * All fields are fixed by the constructor and never reassigned afterwards.
	 */
	private final IClientProtocol m_protocol;
	private final ISerializer m_serializer;
	private final ISlickFactory m_slickFactory;
	private final Razor.RazorProtocolVersion m_version;
	private final int m_minOpCode;
	private final int m_maxOpCode;
	private final int m_maxConnPropKey;
	private final int m_maxStmtPropKey;
	private final int m_maxEncoding;

	/**
	 * Assigns all the needed components of a ProtocolTools object for the given protocol version.
	 * @param version The protocol version, to be set for negotiation with the server.
	 */
	public ProtocolTools(String version, ILogger log) {
		// An unrecognised string maps to UNKNOWN, which reaches the default branch and throws.
		m_version = Razor.RazorProtocolVersion.GetVersion(version);
		m_slickFactory = new SlickFactoryV1();
		m_minOpCode = Razor.OpCode.TEST.getIntValue();
		// Each new version needs a case here, or construction throws IllegalArgumentException.
		switch (m_version) {
		case ONE_DOT_ZERO:
			m_maxOpCode = Razor.OpCode.CANCELEXEC.getIntValue();
			//The set of conn properties supported by version ONE_DOT_ZERO
			m_maxConnPropKey = 168;
			m_maxStmtPropKey = 107;
			m_serializer = new SerializerV1(this);
			// Compared with EncodingType ordinals, so inserting into that enum shifts which
			// encodings each version allows.
			m_maxEncoding = 116;
			break;
		case TWO_DOT_ZERO:
			m_maxOpCode = Razor.OpCode.SET_V2.getIntValue();
			//The set of conn properties supported by version TWO_DOT_ZERO
			m_maxConnPropKey = 170;
			m_maxStmtPropKey = 107;
			m_serializer = new SerializerV2(this);
			m_maxEncoding = 116;
			break;
		case THREE_DOT_ZERO:
			m_maxOpCode = Razor.OpCode.SET_V3.getIntValue();
			//The set of conn properties supported by version THREE_DOT_ZERO
			m_maxConnPropKey = 170;
			m_maxStmtPropKey = 107;
			m_serializer = new SerializerV3(this);
			m_maxEncoding = 116;
			break;
		case FOUR_DOT_ZERO:
			// Versions four and five keep the SET_V3 opcode ceiling and differ only in their
			// encoding limits.
			m_maxOpCode = Razor.OpCode.SET_V3.getIntValue();
			//The set of conn properties supported by version FOUR_DOT_ZERO
			m_maxConnPropKey = 170;
			m_maxStmtPropKey = 107;
			m_serializer = new SerializerV3(this);
			m_maxEncoding = 118;
			break;
		case FIVE_DOT_ZERO:
			m_maxOpCode = Razor.OpCode.SET_V3.getIntValue();
			m_maxConnPropKey = 170;
			m_maxStmtPropKey = 107;
			m_serializer = new SerializerV3(this);
			m_maxEncoding = 139;
			break;
		default:
			throw new IllegalArgumentException();
		}
		// Built last because it is given this, after every version field is set.
		m_protocol = new ClientProtocolV1(this, log);
	}

	/**
	 *
	 * @return The highest currently supported version
	 */
	static public Razor.RazorProtocolVersion getHighestVersion() {
		// The last value is UNKNOWN, so the highest real version is the one before it.
		Razor.RazorProtocolVersion[] rpvs =  Razor.RazorProtocolVersion.values();
		// Relies on UNKNOWN being declared last in RazorProtocolVersion; new versions must go
		// before it.
		return rpvs[rpvs.length-2];
	}

	/**
	 *
	 * @return The lowest version of the protocol currently supported (by the client).
	 */
	static public Razor.RazorProtocolVersion getLowestVersion() {
		// Relies on the first declared version being the oldest.
		return Razor.RazorProtocolVersion.values()[0];
	}

	/**
	 * Gets the IClientProtocol object for the protocol negotiated for a connection
	 * @return The IClientProtocol of the given version.
	 */
	public IClientProtocol getProtocol() {
		return m_protocol;
	}

	/**
	 * Get the ISerializer object for the protocol negotiated for a connection
	 * @return The ISerializer of the given version.
	 */
	public ISerializer getSerializer() {
		return m_serializer;
	}

	/**
	 * Get the ISlickFactory object for the protocol negotiated for a connection
	 * @return The ISlickFactory of the given version.
	 */
	public ISlickFactory getSlickFactory() {
		return m_slickFactory;
	}

	@Override
	/**
	* Returns true if the server supports unknown property keys, or if the given connection key is
	* within the range known for the negotiated version.
	*/
	public boolean isKnownConnProp(int key) {
		// From version 3.0 every key counts as known, so m_maxConnPropKey is no longer consulted.
		return supportsUnknownProperties() || key <= m_maxConnPropKey;
	}

	@Override
	public boolean isKnownStmtProp(int key) {
		return supportsUnknownProperties() || key <= m_maxStmtPropKey;
	}

	@Override
	public boolean isJDBCConnProp(int key) {
		// Inclusive range: keys 1000 through 1010 both count.
		return key <= MAX_JDBCPROP && key >= MIN_JDBCPROP;
	}

	/**
	 * Checks whether a given encoding type is valid for the negotiated version.
	 * @param encodingType The {@link EncodingType} to check if the current protocol supports.
	 * @return True if the given encoding is supported by the current protocol.
	 */
	public boolean isEncodingSupported(EncodingType encodingType) {
		// Assumes each version has a superset of the previous version.
		return encodingType.ordinal() <= m_maxEncoding;
	}

	/**
	 * Checks whether the server supports the given Razor OpCode
	 * @param code The {@link Razor.OpCode} to check if the version supports
	 * @return True if the given version supports the given {@link Razor.OpCode}
	 */
	public boolean supportsOpCode(Razor.OpCode code) {
		int val = code.getIntValue();
		// Compares packed values, so a V2 or V3 revision is above every version-1 opcode, e.g.
		// SET_V2 is 0x0200009b.
		return m_minOpCode <= val && m_maxOpCode >= val;
	}

	/**
	 *
	 * @param code The {@link com.brameto.client.protocol.Razor.OpCode} who's newest version is needed.
	 * @return The most recent revision of the given {@link com.brameto.client.protocol.Razor.OpCode} supported by the
	 * current protocol.
	 */
	public Razor.OpCode getLatest(Razor.OpCode code) {
		switch (code) {
			case SET:
			case SET_V2:
			case SET_V3:
				// Any SET revision maps to the newest one the negotiated version allows, falling
				// back to plain SET.
				return supportsOpCode(Razor.OpCode.SET_V3) ? Razor.OpCode.SET_V3 :
					supportsOpCode(Razor.OpCode.SET_V2) ? Razor.OpCode.SET_V2 : Razor.OpCode.SET;
			case GET:
			case GET_V2:
			case GET_V3:
				return supportsOpCode(Razor.OpCode.GET_V3) ? Razor.OpCode.GET_V3 :
				supportsOpCode(Razor.OpCode.GET_V2) ? Razor.OpCode.GET_V2 : Razor.OpCode.GET;
			default:
				assert supportsOpCode(code);
				// Other codes pass through; only the assertion flags an opcode the version lacks.
				return code;
		}
	}

	public boolean supportsUnknownProperties() {
		// Assumes the versions are in order.
		return m_version.toInt() >= Razor.RazorProtocolVersion.THREE_DOT_ZERO.toInt();
	}
}
