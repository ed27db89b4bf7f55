/*
 * Names of the settings a connection reads from its request map. Each string is the key a user
 * must supply, so renaming a value changes what callers must pass.
 */
package com.talrotix.jdbc.core;

import com.brameto.dsi.utilities.DSIPropertyKey;

/**
 * All of the standard Talrotix properties
 * 
 * These are those available to users of the JDBC driver
 *
 */

public class KiPropertyKey extends DSIPropertyKey {
    
    // Connection values
    public static final String URL = "URL";
    public static final String PRIMARY_URL = "PrimaryURL";
    public static final String USERNAME = "UID";
    public static final String PASSWORD = "PWD";
    
    /**
     * The value is in minutes, and connect multiplies it by 60 * 1000. For example, 5 becomes
     * 300000 ms. Empty or missing reads as 0.
     */
    public static final String TIMEOUT = "Timeout"; // In minutes
    
    /**
     * When absent, connect falls back to TrustedStorePath. A non-empty result is set as the
     * JVM-wide javax.net.ssl.trustStore system property.
     */
    public static final String CERT_PATH = "SslCACertPath";
    public static final String CERT_PASSWORD = "SslCACertPassword";
    
    public static final String COMBINE_PREPARE_AND_EXECUTE = "CombinePrepareAndExecute";
    public static final String DISABLE_AUTO_DISCOVERY = "DisableAutoDiscovery";
    public static final String DISABLE_FAILOVER = "DisableFailover";
    public static final String LIMIT = "Limit";
    /**
     * A boolean read as true only for "1" or "true", in any case.
     */
    public static final String READ_ONLY = "ReadOnly";
    public static final String ROWS_PER_FETCH = "RowsPerFetch";
    public static final String ROWS_PER_INSERTION = "RowsPerInsertion";
    public static final String SCHEMA = "Schema";
    /**
     * Read as an int, and any value above 0 turns on the SSL certificate-check bypass. Empty or
     * unparsable input reads as 0.
     */
    public static final String SSL_ALLOW_HOST_MISMATCH = "SslAllowHostMismatch";
    public static final String TIME_ZONE_OVERRIDE = "TimeZoneOverride";
    public static final String TRUSTED_STORE_PATH = "TrustedStorePath";
    public static final String TTL = "TTL";
    public static final String PAGING_TABLE_TTL = "PagingTableTtl";
    

    // Possible HINTS
    public static final String COST_BASED_OPTIMIZATION = "CostBasedOptimization";
    public static final String DISTRIBUTED_JOINS = "DistributedJoins";
    public static final String LATE_MATERIALIZATION = "LateMaterialization";
    public static final String PARALLEL_EXECUTION = "ParallelExecution";
    public static final String PLAN_CACHE = "PlanCache";
    public static final String RESULTS_CACHING = "ResultsCaching";
    public static final String RULE_BASED_OPTIMIZATIONS = "RuleBasedOptimization";
    public static final String SSQ_OPTIMIZATIONS = "SsqOptimization";
    public static final String UPDATE_ON_EXISTING_PK = "UpdateOnExistingPk";
    public static final String VALIDATE_CHANGE = "ValidateChange";
}
