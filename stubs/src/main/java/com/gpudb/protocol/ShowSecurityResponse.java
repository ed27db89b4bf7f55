// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb.protocol;

import java.util.List;
import java.util.Map;

/**
 * Answer of showSecurity: for every requested name, its list of permission entries.
 */
public class ShowSecurityResponse {

    private final Map<String, List<Map<String, String>>> m_permissions;

    public ShowSecurityResponse(Map<String, List<Map<String, String>>> permissions) {
        m_permissions = permissions;
    }

    public Map<String, List<Map<String, String>>> getPermissions() {
        return m_permissions;
    }
}
