/*
 * Turns the part of a connection URL after the sub-protocol into connection properties. The only
 * method splits the text on ';'. The first segment is stored whole as the server list, and each
 * later "Key=Value" segment is copied in over any property of the same name.
 */
package com.brameto.client.core;

import java.util.Properties;

/**
 * Helpers shared by the client's driver and data source.
 */
public final class SCCoreUtils
{
    /** Property that receives the server list of the URL. */
    private static final String URL_SERVERS = "URLServers";

    private SCCoreUtils()
    {
    }

    /**
     * Parses the part of a connection URL after "jdbc:&lt;sub-protocol&gt;:", of the form
     * {@code //host[:port][,host[:port]...][;Key=Value]...}, into the given properties: the server
     * list goes to "URLServers" (split by the connection), every other setting is copied as is and
     * wins over a property of the same name.
     *
     * @param subname    The sub-name of the URL.
     * @param properties Receives the settings.
     * @return False if the sub-name names no server or holds a setting without '='.
     */
    public static boolean parseSubName(String subname, Properties properties)
    {
        // A null or empty sub-name has no server list, so it fails before the properties are
        // touched.
        if ((null == subname) || subname.isEmpty())
        {
            return false;
        }
        // The leading "//" is optional. For example, "//h1:1000,h2:1001;UID=a;PWD=b" leaves
        // "h1:1000,h2:1001" as segment 0 and two settings after it.
        String rest = subname.startsWith("//") ? subname.substring(2) : subname;
        String[] segments = rest.split(";");
        String servers = segments[0].trim();
        if (servers.isEmpty())
        {
            return false;
        }
        // This replaces any "URLServers" value that the caller already put in the properties.
        properties.setProperty(URL_SERVERS, servers);

        for (int i = 1; i < segments.length; ++i)
        {
            String segment = segments[i];
            // Empty segments, such as those from ";;" or a ";" followed only by spaces, are
            // skipped rather than treated as errors.
            if (segment.trim().isEmpty())
            {
                continue;
            }
            int eq = segment.indexOf('=');
            // An index of -1 means there is no '=', and 0 means the key is empty; both fail.
            // Settings copied before the bad segment stay in the properties.
            if (eq <= 0)
            {
                return false;
            }
            // Only the first '=' splits the segment, so "A=b=c" gives key "A" and value "b=c". The
            // key is trimmed but the value is kept exactly.
            properties.setProperty(segment.substring(0, eq).trim(), segment.substring(eq + 1));
        }
        return true;
    }
}
