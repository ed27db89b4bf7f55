package com.talrotix.jdbc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotted version number, such as the server's "7.1.9.3" core version. Versions compare part by
 * part as numbers, a missing part counting as 0, so "7.1" equals "7.1.0.0" and is below "7.1.0.1".
 */
public class VersionObject implements Comparable<VersionObject> {

    private final List<Integer> m_parts = new ArrayList<Integer>();
    private final String m_version;

    /**
     * Reads the leading numeric parts of the given text; parsing stops at the first part that does
     * not start with a digit, and a part such as "0-rc1" counts as 0. Null or empty text gives a
     * version with no parts, which is below every version that has a non-zero part.
     *
     * @param version the dotted version text
     */
    public VersionObject(String version) {
        if (null != version) {
            for (String part : version.trim().split("\\.")) {
                int end = 0;
                while (end < part.length() && Character.isDigit(part.charAt(end))) {
                    ++end;
                }
                if (0 == end) {
                    break;
                }
                try {
                    m_parts.add(Integer.valueOf(part.substring(0, end)));
                } catch (NumberFormatException e) {
                    // Too many digits for a version part
                    break;
                }
                if (end < part.length()) {
                    break;
                }
            }
        }

        StringBuilder text = new StringBuilder();
        for (Integer part : m_parts) {
            if (text.length() > 0) {
                text.append('.');
            }
            text.append(part);
        }
        m_version = text.toString();
    }

    /**
     * @return the parsed version, its numeric parts joined by dots ("" when none was found)
     */
    public String get() {
        return m_version;
    }

    @Override
    public int compareTo(VersionObject other) {
        int count = Math.max(m_parts.size(), other.m_parts.size());
        for (int i = 0; i < count; ++i) {
            int mine = (i < m_parts.size()) ? m_parts.get(i) : 0;
            int theirs = (i < other.m_parts.size()) ? other.m_parts.get(i) : 0;
            if (mine != theirs) {
                return (mine < theirs) ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return m_version;
    }
}
