// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb.protocol;

import java.util.Map;

/**
 * Answer of showSystemProperties: property name to value.
 */
public class ShowSystemPropertiesResponse {

    private final Map<String, String> m_propertyMap;

    public ShowSystemPropertiesResponse(Map<String, String> propertyMap) {
        m_propertyMap = propertyMap;
    }

    public Map<String, String> getPropertyMap() {
        return m_propertyMap;
    }
}
