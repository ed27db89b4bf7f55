package com.brameto.client.protocol;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.support.exceptions.ErrorException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Mapping of enumeration values to the standard encoding names.
 * 
 * WARNING! These enumerators must match the enumerators defined in the Razor
 * protocol.
 */
public enum EncodingType
{
    /** Unicode */
    ENC_UTF8(
            "UTF-8",
            "UTF8"),

        /** Unicode */
    ENC_UTF16_LE(
                "UTF-16LE",
                "UnicodeLittleUnmarked"),

        /** Unicode */
    ENC_UTF16_BE(
                "UTF-16BE",
                "UnicodeBigUnmarked"),

        /** Unicode */
    ENC_UTF32_LE(
                "UTF-32LE",
                "UTF_32LE"),

        /** Unicode */
    ENC_UTF32_BE(
                "UTF-32BE",
                "UTF_32BE"),

        /** Latin 1 */
    ENC_LATIN1(
                "ISO-8859-1",
                "ISO-8859_1"),

        /** MSWIN 1252 Ansi Latin 1; Western European (Windows) */
    ENC_CP1252(
                "CP1252",
                "Cp1252"),

        /** 7-bit ASCII coded character set */
    ENC_US_ASCII(
                "US-ASCII",
                "ASCII"),

        /** ISO Latin 2 */
    ENC_ISO_8859_2(
                "ISO-8859-2",
                "ISO8859_2"),

        /** ISO Latin 3 */
    ENC_ISO_8859_3(
                "ISO-8859-3",
                "ISO8859_3"),

        /** ISO Latin 4 */
    ENC_ISO_8895_4(
                "ISO-8859-4",
                "ISO8859_4"),

        /** ISO 8859 Latin/Cyrillic */
    ENC_ISO_8859_5(
                "ISO-8859-5",
                "ISO8859_5"),

        /** ISO 8859 Latin/Arabic */
    ENC_ISO_8859_6(
                "ISO-8859-6",
                "ISO8859_6"),

    /**
     * Wire value is this constant's declaration position. It maps to ISO-8859-7.
     */
    ENC_ISO_8895_7(
                "ISO-8859-7",
                "ISO8859_7"),

        /** ISO 8859 Latin/Hebrew */
    ENC_ISO_8859_8(
                "ISO-8859-8",
                "ISO8859_8"),

        /** ISO Latin 5, Turkish */
    ENC_ISO_8859_9(
                "ISO-8859-9",
                "ISO8859_9"),

        /** SHIFT-JIS - MS version is named "windows-31j" */
    ENC_SHIFT_JIS(
                "Shift_JIS",
                "SJIS"),

        /** EUC-JP */
    ENC_EUC_JP(
                "EUC-JP",
                "EUC_JP"),

        /** KS C 5601-1987 */
    ENC_KS_C_5601(
                "EUC-KR",
                "EUC_KR"),

        /** Korean, 7-bit ASCII encoding */
    ENC_ISO_2022_KR(
                "ISO-2022-KR",
                "ISO2022KR"),

        /** EUC-KR */
    ENC_EUC_KR(
                "EUC-KR",
                "EUC_KR"),

        /** Japanese, 7-bit ASCII encoding */
    ENC_ISO_2022_JP(
                "ISO-2022-JP",
                "ISO2022JP"),

        /** Guo Biao 2312-80 standard. Chinese character set */
    ENC_GB_2312_80(
                "x-ISO2022-CN-GB",
                "ISO2022_CN_GB"),

        /** Chinese character set, 7-bit ASCII encoding */
    ENC_ISO_2022_CN(
                "ISO-2022-CN",
                "ISO2022CN"),

        /** 7-bit coded character set for the written Chinese language */
    ENC_ISO_2022_CN_EXT(
                "x-ISO2022-CN-CNS",
                "ISO2022_CN_CNS"),

        /** ISO Latin 7, Baltic */
    ENC_ISO_8859_13(
                "ISO-8859-13",
                "ISO8859_13"),

        /** ISO Latin 9 (ISO Latin 0) */
    ENC_ISO_8859_15(
                "ISO-8859-15",
                "ISO8859_15"),

        /** Guo Biao K (Simplified Chinese) */
    ENC_GBK(
                "GBK",
                "GBK"),

        /** OEM Western Europe and USA (DOS) */
    ENC_CP850(
                "IBM850",
                 "Cp850"),

        /** OEM Eastern Europe (DOS) */
    ENC_PC_EASTERN_EUROPE(
                "IBM852",
                "Cp852"),

        /** PC-8, Primary Latin/American (DOS) */
    ENC_CP437_US(
                "IBM437",
                "Cp437"),

        /** MS version for Japanese (Windows) */
    ENC_MS_CP932(
                "windows-31j",
                "MS932"),

        /** GB2312, Simplified Chinese */
    ENC_EUC_CNS(
                "GB2312",
                "EUC_CN"),

        /** Big5, Traditional Chinese */
    ENC_BIG5(
                "Big5",
                "Big5"),

        /** MacOS system character set, compatible with ISO8859-1 */
    ENC_STD_MAC_ROMAN(
                "x-MacRoman",
                "MacRoman"),

        /** Original EBCDIC USA/Canada */
    ENC_IBM_EBCDIC_8859_1(
                "IBM037",
                "Cp037"),

    /**
     * Maps to IBM273. Its position in this list is its wire value.
     */
    ENC_IBM_EBCDIC_GERMANY_AUSTRIA(
                "IBM273",
                "Cp273"),

        /** Original EBCDIC DenmarkNorway - European site */
    ENC_IBM_EBCDIC_DENMARK_NORWAY(
                "IBM277",
                "Cp277"),

        /** Original EBCDIC Finland/Sweden - European site */
    ENC_IBM_EBCDIC_FINLAND_SWEDEN(
                "IBM278",
                "Cp278"),

    ENC_IBM_280(
                "IBM280",
                "Cp280"),

        /** Original EBCDIC Spain, Latin America - Spanish */
    ENC_IBM_EBCDIC_SPAIN_LATIN_AMERICA(
                "IBM284",
                "Cp284"),

    ENC_IBM_EBCDIC_UK(
                "IBM285",
                "Cp285"),

        /** Original EBCDIC France - European site */
    ENC_IBM_EBCDIC_FRANCE(
                "IBM297",
                "Cp297"),

        /** Original EBCDIC Arabic - bilingual (Arabic/English) */
    ENC_IBM_EBCDIC_ARAB_BILINGUAL(
                "IBM420",
                "Cp420"),

        /** Original EBCDIC Israel - Hebrew */
    ENC_IBM_424(
                "IBM424",
                "Cp424"),

        /** EBCDIC International */
    ENC_IBM_EBCDIC_W_EUROPE(
                "IBM500",
                "Cp500"),

    ENC_PC_CYRILLIC(
                "IBM855",
                "Cp855"),

    ENC_PC_TURKISH(
                "IBM857",
                "Cp857"),

        /** OEM Portugese (DOS) */
    ENC_PC_PORTUGUESE(
                "IBM860",
                "Cp860"),

        /** OEM Icelandic (DOS) */
    ENC_PC_ICELANDIC(
                "IBM861",
                "Cp861"),

        /** OEM Canadian French (DOS) */
    ENC_PC_CANADIAN_FRENCH(
                "IBM863",
                "Cp863"),

        /** OEM Arabic (DOS) */
    ENC_PC_ARABIC(
                "IBM864",
                "Cp864"),

        /** OEM Nordic (DOS) */
    ENC_PC_NORDIC(
                "IBM865",
                "Cp865"),

    ENC_PC_GREEK(
                "IBM869",
                "Cp869"),

    /**
     * EBCDIC Multilingual Latin 2, Eastern Europe.
     */
    ENC_IBM_EBCDIC_EASTERN_EUROPE(
                "IBM870",
                "Cp870"),

    ENC_IBM_871(
                "IBM871",
                "Cp871"),

    ENC_IBM_918(
                "IBM918",
                "Cp918"),

    ENC_IBM_1026(
                "IBM1026",
                "Cp1026"),

    /** Cyrillic encoding used predominantly in Russian */
    ENC_KO18_CYRILLIC(
                "KOI8-R",
                "KOI8_R"),

    ENC_IBM_866(
                "IBM866",
                "Cp866"),

    /** Baltic character set */
    ENC_IBM_775(
                "IBM775",
                "Cp775"),

        /** OEM Multilingual Latin */
    ENC_IBM_00858(
                "IBM00858",
                "Cp858"),

        /** EBCDIC Multilingual (Roman) Latin 9 - US */
    ENC_IBM_1140(
                "IBM01140",
                "Cp1140"),

        /** EBCDIC Multilingual (Roman) Latin 9 - Germany & Austria */
    ENC_IBM_1141(
                "IBM01141",
                "Cp1141"),

            /** EBCDIC Multilingual (Roman) Latin 9 - Denmark & Norway */
    ENC_IBM_1142(
                "IBM01142",
                "Cp1142"),

    /** EBCDIC Multilingual (Roman) Latin 9 - Sweden & Finland */
    ENC_IBM_1143(
                "IBM01143",
                "Cp1143"),

    /** EBCDIC Multilingual (Roman) Latin 9 - Italy */
    ENC_IBM_1144(
                "IBM01144",
                "Cp1144"),

        /** EBCDIC Multilingual (Roman) Latin 9 - Spain, Latin America(Spanish) */
    ENC_IBM_1145(
                "IBM01145",
                "Cp1145"),

        /** EBCDIC Multilingual (Roman) Latin 9 - UK */
    ENC_IBM_1146(
                "IBM01146",
                "Cp1146"),

            /** EBCDIC Multilingual (Roman) Latin 9 - France */
    ENC_IBM_1147(
                "IBM01147",
                "Cp1147"),

    /** EBCDIC Multilingual (Roman) Latin 9 - International */
    ENC_IBM_1148(
                "IBM01148",
                "Cp1148"),

    /** EBCDIC Multilingual (Roman) Latin 9 - Iceland */
    ENC_IBM_1149(
                "IBM01149",
                "Cp1149"),

    /** EBCDIC Open Edition */
    ENC_MVS_OPEN_EDITION(
                "IBM1047",
                "Cp1047"),

        /** MS-Windows 3.1 Eastern European encoding */
    ENC_MSWIN31_EASTERN_EUROPE(
                "windows-1250",
                "Cp1250"),

        /** MS-Windows 3.1 Cyrillic encoding */
    ENC_MSWIN31_CYRILLIC(
                "windows-1251",
                "Cp1251"),

        /** MS-Windows 3.1 Greek encoding */
    ENC_MSWIN31_GREEK(
                "windows-1253",
                "Cp1253"),

        /** MS-Windows 3.1 Turkish encoding */
    ENC_MSWIN31_TURKISH(
                "windows-1254",
                "Cp1254"),

        /** MS-Windows 3.1 Hebrew encoding */
    ENC_MSWIN31_HEBREW(
                "windows-1255",
                "Cp1255"),

            /** MS-Windows 3.1 Arabic encoding */
    ENC_MSWIN31_ARABIC(
                "windows-1256",
                "Cp1256"),

    /** MS-Windows 3.1 Baltic encoding */
    ENC_MSWIN31_BALTIC(
                "windows-1257",
                "Cp1257"),

    /** MS-Windows 3.1 Vietnamese encoding */
    ENC_MSWIN31_VIETNAMESE(
                "windows-1258",
                "Cp1258"),

    /** Thai */
    ENC_TIS_620(
                "TIS-620",
                "TIS620"),

    /**
     * This constant and the ones below reuse the windows code page names of earlier constants.
     * They differ only in the value sent on the wire.
     */
    ENC_IBM_1250_EASTERN_EUROPE(
                "windows-1250",
                "Cp1250"),

    ENC_IBM_5346_EASTERN_EUROPE_V2(
                "windows-1250",
                "Cp1250"),

    ENC_IBM_1251_CYRILLIC(
                "windows-1251",
                "Cp1251"),

    ENC_IBM_5347_CYRILLIC_V2(
                "windows-1251",
                "Cp1251"),

    ENC_IBM_1252_LATIN1(
                "windows-1252",
                "Cp1252"),

    ENC_IBM_5348_LATIN1_V2(
                "windows-1252",
                "Cp1252"),

    ENC_IBM_1253_GREEK(
                "windows-1253",
                "Cp1253"),

    ENC_IBM_5349_GREEK_V2(
                "windows-1253",
                "Cp1253"),

    ENC_IBM_1254_TURKISH(
                "windows-1254",
                "Cp1254"),

    ENC_IBM_5350_TURKISH_V2(
                "windows-1254",
                "Cp1254"),

    ENC_IBM_9447_HEBREW(
                "windows-1255",
                "Cp1255"),

    ENC_IBM_9448_ARABIC(
                "windows-1256",
                "Cp1256"),

    ENC_IBM_9449_BALTIC(
                "windows-1257",
                "Cp1257"),

    ENC_IBM_1258_VIETNAMESE(
                "windows-1258",
                "Cp1258"),

    ENC_IBM_5354_VIETNAMESE_V2(
                "windows-1258",
                "Cp1258"),

    ENC_IBM_874_SBSC(
                "x-IBM874",
                "Cp874"),

    ENC_MSWIN31_949_KOREAN(
                "x-IBM949",
                "Cp949"),

    ENC_MSWIN31_936_SIMPLIFIED_CHINESE(
                "x-mswin-936",
                "MS936"),

    ENC_MSWIN31_950_TRADITIONAL_CHINESE(
                "x-windows-950",
                "MS950"),
    /**
     * Declared after the position-only aliases. Its wire value is its ordinal like every other
     * constant.
     */
    ENC_IBM_862(
                "IBM862",
                "Cp862"),
    /**
     * The last constant. Adding constants after it extends the value range accepted by
     * getEncoding.
     */
    ENC_IBM_868(
                "IBM868",
                "Cp868");

    /**
     * Get the default encoding.
     *
     * @return the default encoding type
     */
    public static EncodingType getDefaultEncodingType()
    {
        // UTF-8 is the encoding used when none is negotiated.
        return ENC_UTF8;
    }

    /**
     * Looks up an encoding by its declaration position, which is the value used on the wire.
     * Reordering, inserting or removing constants above changes the meaning of every later value.
     */
    public static EncodingType getEncoding(int encValue) throws ErrorException
    {
        // A value past the last constant, or a position left out of the static block's switch,
        // finds no entry here.
        EncodingType encType = s_ordinalToEncodingType.get(encValue);
        if (null == encType)
        {
            // An unknown encoding value is reported as an internal error and is never mapped to a
            // fallback.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.INTERNAL_ERROR.name());
        }
        return encType;

    }
    
    /**
     * Each call resolves the charset by its NIO name. It throws if the running JVM does not
     * support that charset.
     */
    public Charset getCharset()
    {
        return Charset.forName(m_javaNIOName);
    }
    
    private String getNIOName()
    {
        return m_javaNIOName;
    }

    /**
     * Holds a name-to-encoding type map.
     */
    private static final Map<String, EncodingType> s_canonNameToEncodingType = new HashMap<String, EncodingType>();

    /**
     * Map ordinal to EncodingType
     */
    private static final Map<Integer, EncodingType> s_ordinalToEncodingType = new HashMap<Integer, EncodingType>();

    /**
     * Static initializer that initializes the map of canonical names and encoding types.
     */
    static
    {
        // The ordinals listed in the switch are not registered for lookup by value, so
        // getEncoding() reports an error for them.
        Integer m_ordinal = -1;
        // Iterates in declaration order, so the counter below equals each constant's ordinal.
        for (EncodingType encType : EncodingType.values())
        {
            m_ordinal++;
            // Several constants share an NIO name, for example "EUC-KR" and "windows-1250". The
            // constant declared last wins the name entry in this map.
            s_canonNameToEncodingType.put(encType.getNIOName(), encType);
            // Positions listed here stay out of the value lookup, while every other position maps
            // to its constant.
            switch (m_ordinal) {
            case 16: 
            case 17: 
            case 20: 
            case 25: 
            case 30: 
            case 33: 
            case 53: 
            case 67: 
            case 102: 
            case 104: 
            case 106: 
            case 109: 
            case 112: 
            case 114: 
            case 116: 
            case 119: 
            case 120: 
            case 121: 
            case 122: 
            case 123: 
            case 124: 
            case 125: 
            case 126: 
            case 127: 
            case 128: 
            case 129: 
            case 130: 
            case 131: 
            case 132: 
            case 133: 
            case 134: 
            case 135: 
            case 136: 
            case 137: 
            case 138: 
            case 139:
                break;
            default:
                // The integer key is the constant's ordinal, counted from 0.
                s_ordinalToEncodingType.put(m_ordinal, encType);
                break;
            }
        }
    }

    /**
     * javaNIOName is what getCharset() resolves. javaIOName holds the equivalent java.io alias.
     */
    EncodingType(String javaNIOName, String javaIOName)
    {
        m_javaNIOName = javaNIOName;
        m_javaIOName = javaIOName;
    }

    // Charset names as known to java.nio and to java.io.
    String m_javaNIOName;
    String m_javaIOName;

}
