package com.brameto.client.protocol;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Contains helper functions and constants for the Razor protocol, as well as general information about the
 * protocol versions.
 */
public final class Razor {
	public static final int ATTR_DATA_TYPE_WSTRING = 0x57 ; // 'W' wstring
	public static final int ATTR_DATA_TYPE_POINTER = 0x50 ; // 'P' pointer (for custom connection attributes)
	public static final int ATTR_DATA_TYPE_UINT16 = 0x53 ;  // 'S' uint16
	public static final int ATTR_DATA_TYPE_INT16 = 0x73 ;   // 's' int16
	public static final int ATTR_DATA_TYPE_UINT32 = 0x49 ;  // 'I' uint32
	public static final int ATTR_DATA_TYPE_INT32 = 0x69 ;   // 'i' int32
	public static final int ATTR_DATA_TYPE_UNATIVE = 0x4E ; // 'N' uint16/32/64
	public static final int ATTR_DATA_TYPE_NATIVE = 0x6E ;  // 'n' int16/32/64
	public static final int ATTR_DATA_TYPE_NULL = 0x58 ;    // 'X' NULL

	public static final String RAZOR_PROTOCOL_VERSION_KEY = "RAZORVERSION";

	public static final String RAZOR_API_TYPE_KEY = "APITYPE";

	public static final String RAZOR_API_VERSION_KEY = "APIVERSION";

	public static final String RAZOR_ENDIANNESS_KEY = "ENDIANNESS";

	public static final String RAZOR_SLICK_VERSION_KEY = "SLICKVERSION";

	public static final int BASE_SLICK_VERSION = 0;

	public static final String WORKERID_KEY = "worker";

	public static final String CONNID_KEY = "conn";

	public static final String CLONE_KEY = "cloneKey";

	public static final String ENCRYPT_KEY = "encryptKey";

	public static final String SIGN_KEY = "signKey";

	/**
	 * Contains all the SQL type codes the client can currently support over the Razor protocol.
	 */
	public static final Set<Integer> RAZOR_SUPPORTED_TYPES =
		Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
				1,      //char
				-2,     //binary
				12,     //varchar
				-3,     //varbinary
				-1,     //longvarchar
				-4,     //longvarbinary
				-8,     //wchar
				-9,     //wvarchar
				-10,    //wlongvarchar
				7,      //real
				6,      //float
				8,      //double
				-7,     //bit
				16,     //boolean
				-6,     //tinyint
				5,      //smallint
				4,      //integer
				-5,     //bigint
				3,      //decimal
				2,      //numeric
				92,     //time
				91,     //date
				93,     //timestamp
				-11     //guid
				)));

	/**
	 * Constant denoting size of a Razor protocol header, in bytes.
	 */
	public static final int HEADER_LENGTH = 12;

	/**
	 * Integer used to denote when a value is NOT applicable to a given message.
	 */
	public static final int NOT_APPLICABLE = -1;

	/**
	 * Integer used to denote when a value is UNKNOWN for determining how a given message is set.
	 */
	public static final int UNKNOWN = -2;

	private Razor() {}

	/**
	 * OpCode enum, maintains the mapping between the int defined by the protocol,
	 * and the string defining the remote procedure. Unless asked, does not define which
	 * version of the protocol to which a given opcode belongs.
	 */
	public enum OpCode {
		/**
		 * Version-1 opcodes must stay contiguous from TEST to CANCELEXEC, since supportsOpCode
		 * checks a range.
		 */
		TEST(0x90),
		BROWSE(0x91),
		KERB(0x92),
		SSL(0x93),
		LOGIN(0x94),
		DONE(0x95),
		NSQL(0x96),
		PREGET(0x97),
		PRESET(0x98),
		RESET(0x99),
		GET(0x9a),
		SET(0x9b),
		CLONE(0x9c),
		ARGS(0x9d),
		CAT(0x9e),
		PREP(0x9f),
		COLS(0xa0),
		DATA(0xa1),
		EXEC(0xa2),
		FETCH(0xa3),
		FREE(0xa4),
		INFO(0xa5),
		NEED(0xa6),
		NEXT(0xa7),
		VALS(0xa8),
		ROWS(0xa9),
		SEEK(0xaa),
		STOP(0xab),
		RESULT(0xac),
		DESCARGS(0xad),
		TRANS(0xae),
		PARAMS(0xaf),
		CANCELEXEC(0xb0),
		/**
		 * Same number as GET with a revision; getIntValue keeps the two apart as distinct map
		 * keys.
		 */
		GET_V2(0x9a, 2),
		SET_V2(0x9b, 2),
		GET_V3(0x9a, 3),
		SET_V3(0x9b, 3);


		private static final Map<Integer, OpCode> s_codeMap = new HashMap<Integer, OpCode>();
		private static final Map<String, OpCode> s_nameMap = new HashMap<String, OpCode>();

		private final int m_opCodeNumber;
		private final short m_opCodeVersion;

		static {
			for (OpCode code : OpCode.values()) {
				// Keyed by the packed value, so revisions of GET and SET do not collide.
				s_codeMap.put(code.getIntValue(), code);
				s_nameMap.put(code.toString(), code);
			}
		}

		OpCode(int opCodeNumber, int opCodeVersion) {
			m_opCodeNumber = opCodeNumber;
			m_opCodeVersion = (short) opCodeVersion;
		}

		OpCode(int opCodeNumber) {
			m_opCodeNumber = opCodeNumber;
			m_opCodeVersion = 0;
		}

		public static OpCode getCodeByValue(int value) {
			// Without assertions enabled an unknown value returns null.
			assert s_codeMap.containsKey(value);
			return s_codeMap.get(value);
		}

		public static OpCode getCodeByName(String value) {
			assert s_nameMap.containsKey(value);
			return s_nameMap.get(value);
		}

		/**
		 * @return The int value of the OP code. Version 1 OpCodes are the plain OpCode number; later revisions
		 * carry their OpCode version in the upper byte.
		 */
		public int getIntValue() {
			// The revision lands in the top byte: GET_V3 is 0x9a | (3 << 24) = 0x0300009a.
			return this.m_opCodeNumber | (this.m_opCodeVersion << 24);
		}
	}

	/**
	 * Out-of-band OpCode enum, maintains the mapping between the value defined by the protocol
	 * and the remote procedure.
	 */
	public enum OB_OpCode {
		CANCEL((short)0xe0),
		CHIME((short)0xe1),
		CHIMECAST((short)0xe2),
		STOP((short)0xe3);

		private static final HashMap<Short, OB_OpCode> s_codeMap = new HashMap<Short, OB_OpCode>();

		private final short m_opCodeNumber;

		static {
			for (OB_OpCode code : OB_OpCode.values()) {
				s_codeMap.put(code.getShortValue(), code);
			}
		}

		OB_OpCode(short opCodeNumber) {
			m_opCodeNumber = opCodeNumber;
		}

		public static OB_OpCode getCodeByValue(short value) {
			assert s_codeMap.containsKey(value);
			return s_codeMap.get(value);
		}

		/**
		 * @return The value of the OP code
		 */
		public short getShortValue() {
			return m_opCodeNumber;
		}
	}

	/**
	 * RazorProtocolVersion enum, maintains the mapping between the proper protocol string,
	 * and an integer that is used to negotiate version of the protcol. Because of this version numbers are limited
	 * to 65535 (0xFFFF) at the moment.
	 */
	public enum RazorProtocolVersion {
		ONE_DOT_ZERO("1.0"),
		TWO_DOT_ZERO("2.0"),
		THREE_DOT_ZERO("3.0"),
		FOUR_DOT_ZERO("4.0"),
		FIVE_DOT_ZERO("5.0"),
		/**
		 * UNKNOWN must stay the last constant; getHighestVersion depends on it.
		 */
		UNKNOWN("UNKNOWN");

		private static final Map<String, RazorProtocolVersion> s_versionMap =
			new LinkedHashMap<String, RazorProtocolVersion>();

		private final String m_strVer;
		private final int m_version;

		static {
			for (RazorProtocolVersion ver : RazorProtocolVersion.values()) {
				// UNKNOWN is left out so GetVersion("UNKNOWN") still takes the not-found path.
				if (ver != UNKNOWN) {
					s_versionMap.put(ver.toString(), ver);
				}
			}
		}

		private RazorProtocolVersion(String strVer) {
			m_strVer = strVer;
			m_version = parseVersion(m_strVer);
		}

		/**
		 *
		 * @param versionStr The version as a string.
		 * @return The matching version, or UNKNOWN if the string is not a known version.
		 */
		public static RazorProtocolVersion GetVersion(String versionStr) {
			if (s_versionMap.containsKey(versionStr)) {
				return s_versionMap.get(versionStr);
			} else {
				return UNKNOWN;
			}
		}

		@Override
		public String toString() {
			return m_strVer;
		}

		public int toInt() {
			return m_version;
		}

		private int parseVersion(String strVer) {
			if ("UNKNOWN".equalsIgnoreCase(strVer)) {
				// The -1 sentinel orders UNKNOWN below every real version.
				return -1;
			}
			String[] splitVer = strVer.split(Pattern.quote("."));
			assert splitVer.length == 2 : "Must be X.X format";
			short major = Short.parseShort(splitVer[0]);
			short minor = Short.parseShort(splitVer[1]);
			// Major in the high byte and minor in the low byte, e.g. "3.0" gives 0x0300 = 768;
			// each part must fit in a byte.
			return NumberUtils.shortToUInt16((short)(((NumberUtils.uInt8ToByte(major)) << 8) |
					NumberUtils.uInt8ToByte(minor)));
		}
	}

	/**
	 * Enumeration of the possible transaction states (obtained from Razor Integer value).
	 */
	public enum TransactionState {
		UNKNOWN(0),
		STARTED(1), //aka "begin"
		COMMITTED_NOMETA(2),
		COMMITTED_META(3),
		ROLLBACK_NOMETA(4),
		ROLLBACK_META(5);

		private static final HashMap<Integer, TransactionState> s_enumMap = new HashMap<Integer, TransactionState>();

		/* Code number */
		private final int m_enumNum;

		static {
			for (TransactionState code : TransactionState.values()) {
				s_enumMap.put(code.getIntValue(), code);
			}
		}

		TransactionState(int enumNum) {
			m_enumNum = enumNum;
		}

		public static TransactionState getEnumByValue(int value) {
			assert s_enumMap.containsKey(value);
			return s_enumMap.get(value);
		}

		/**
		 * @return The int value of the transaction state
		 */
		public int getIntValue() {
			return m_enumNum;
		}
	}

	/**
	 * Enum of Razor transactions as defined by client API.
	 */
	public enum TransactionType {
		BEGIN('B'),
		COMMIT('C'),
		ROLLBACK('R');

		/* Code character */
		private final char m_val;

		TransactionType(char c) {
			m_val = c;
		}

		/**
		 * @return The long representation for transmitting as a Razor protocol Long.
		 */
		public long getRazorValue() {
			// The character widens to its code, e.g. 'B' gives 66.
			return m_val;
		}
	}

	/**
	 * Enumeration of possible states of Kerberos.
	 */
	public enum KerberosOptions {
		KERBEROS_DISABLED,
		KERBEROS_OPTIONAL,
		KERBEROS_REQUIRED
	}

	/**
	 * Enumeration of possible states of SSL.
	 */
	public enum SSLOptions {
		SSL_DIABLED,
		SSL_OPTIONAl,
		SSL_REQUIRED
	}

	/**
	 * Source of a cached parameter value.
	 */
	public enum ParamSourceState {
		PARAM_DATA((short)0),
		PARAM_PUSHED((short)1),
		PARAM_DEFAULT((short)2);

		private final short m_paramSourceState;

		ParamSourceState(short paramSourceState) {
			m_paramSourceState = paramSourceState;
		}

		public short getAsShort() {
			return m_paramSourceState;
		}
	}
}
