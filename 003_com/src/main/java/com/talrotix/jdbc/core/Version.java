/*
 * Loads build properties once, when the class is loaded, and exposes them as version constants. A
 * missing resource, a read failure, blank values or unexpanded placeholders all fall back: VERSION
 * becomes "unknown", and versionString adds the build number only when both values are present.
 * MAJOR and MINOR come from the first two dot-separated parts, defaulting to 0.
 */
package com.talrotix.jdbc.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Version
{
    private static final String RESOURCE = "/talrotix-jdbc-build.properties";
    private static final String UNKNOWN = "unknown";

    public static final String versionString;
    public static final String VERSION;
    public static final int MAJOR;
    public static final int MINOR;

    static
    {
        Properties build = new Properties();

        // getResourceAsStream returns null when the resource is absent, and IOException is
        // ignored, so loading the class does not fail; the properties simply stay empty.
        try (InputStream in = Version.class.getResourceAsStream(RESOURCE))
        {
            if (in != null)
                build.load(in);
        }
        catch (IOException e)
        {
        }

        String version = filled(build.getProperty("version"));
        String buildNumber = filled(build.getProperty("buildNumber"));

        VERSION = version != null ? version : UNKNOWN;
        versionString = (version == null || buildNumber == null)
                ? VERSION
                : version + "." + buildNumber;

        // The dot is escaped because split takes a regex. "2.5.1" gives MAJOR 2 and MINOR 5; a
        // missing version gives no parts, so both are 0.
        String[] parts = version != null ? version.split("\\.") : new String[0];

        MAJOR = parse(parts, 0);
        MINOR = parse(parts, 1);
    }

    private Version()
    {
    }

    private static String filled(String value)
    {
        if (value == null)
            return null;

        value = value.trim();
        // A value that still holds a "${" placeholder is treated the same as an unset one.
        return value.isEmpty() || value.contains("${") ? null : value;
    }

    private static int parse(String[] parts, int index)
    {
        try
        {
            // A missing part or a non-numeric one such as "5-SNAPSHOT" gives 0.
            return index < parts.length ? Integer.parseInt(parts[index]) : 0;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
