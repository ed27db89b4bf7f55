// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb.protocol;

import java.util.List;
import java.util.Map;

/**
 * Answer of showSqlProc: parallel lists, one entry per procedure.
 */
public class ShowSqlProcResponse {

    private final List<String> m_procedureNames;
    private final List<String> m_procedureDefinitions;
    private final List<Map<String, String>> m_additionalInfo;

    public ShowSqlProcResponse(List<String> procedureNames, List<String> procedureDefinitions,
            List<Map<String, String>> additionalInfo) {
        m_procedureNames = procedureNames;
        m_procedureDefinitions = procedureDefinitions;
        m_additionalInfo = additionalInfo;
    }

    /** "schema.name" of each procedure. */
    public List<String> getProcedureNames() {
        return m_procedureNames;
    }

    public List<String> getProcedureDefinitions() {
        return m_procedureDefinitions;
    }

    /** "collection_names" (schema) of each procedure. */
    public List<Map<String, String>> getAdditionalInfo() {
        return m_additionalInfo;
    }
}
