/*
 * Defines the connection property names as string constants, extending the DSI base key class. The
 * string values are the keys that actually appear in a Properties object or URL; the Java constant
 * names only label them. The keys are grouped by blank lines into connection and authentication,
 * certificate, client behaviour, session, and server-side option keys.
 */
package com.talrotix.jdbc.core;

import com.brameto.dsi.utilities.DSIPropertyKey;

public class KiPropertyKey extends DSIPropertyKey {
    /**
     * The string values here must stay exactly as written. Driver.getConnection writes "UID" and
     * "PWD" as literals, so these two must keep matching those strings. Spelling also differs
     * within this group: "initialConnectionTimeoutSeconds" starts lower-case while
     * "ServerConnectionTimeoutSeconds" does not.
     */
    public static final String KI_URL = "URL";
    public static final String KI_USERNAME = "UID";
    public static final String KI_PASSWORD = "PWD";
    public static final String KI_INITIAL_CONNECTION_TIMEOUT_SECONDS = "initialConnectionTimeoutSeconds";
    public static final String KI_OAUTH_TOKEN = "OAuthToken";
    public static final String KI_PRIMARY_URL = "PrimaryURL";
    public static final String KI_SERVER_CONNECTION_TIMEOUT_SECONDS = "ServerConnectionTimeoutSeconds";
    public static final String KI_TIMEOUT = "Timeout";
    public static final String KI_TOKEN_NAME_CLAIM = "TokenNameClaim";

    /**
     * Certificate-related keys. The value prefix "Ssl" does not follow the constant names:
     * KI_CERT_PATH maps to "SslCACertPath".
     */
    public static final String KI_BYPASS_CERT_CHECK = "BypassSslCertCheck";
    public static final String KI_CERT_PATH = "SslCACertPath";
    public static final String KI_CERT_PASSWORD = "SslCACertPassword";

    /**
     * Constant names and values do not always line up, so go by the value. For example,
     * KI_FILE_READ_COMMENT is "FileReadCommentChar", not "FileReadComment".
     */
    public static final String KI_COMBINE_PREPARE_AND_EXECUTE = "CombinePrepareAndExecute";
    public static final String KI_COMBINE_RESULTS = "CombineResults";
    public static final String KI_DISABLE_AUTO_DISCOVERY = "DisableAutoDiscovery";
    public static final String KI_DISABLE_FAILOVER =  "DisableFailover";
    public static final String KI_DISABLE_MULTIHEAD_INSERT = "DisableMultiheadInsert";
    public static final String KI_DISABLE_SNAPPY = "DisableSnappy";
    public static final String KI_ERROR_MODE = "ErrorMode";
    public static final String KI_FAILOVER_ORDER = "FailoverOrder";
    public static final String KI_FAILBACK_POLL_INTERVAL = "FailbackPollInterval";
    public static final String KI_FAKE_TRANSACTIONS = "FakeTransactions";
    public static final String KI_FILE_READ_COMMENT = "FileReadCommentChar";
    public static final String KI_FILE_READ_DELIMITER = "FileReadDelimiter";
    public static final String KI_FILE_READ_ESCAPE_CHAR = "FileReadEscapeChar";
    public static final String KI_FILE_READ_HAS_HEADER = "FileReadHasHeader";
    public static final String KI_FILE_READ_INITIAL_CLEAR = "FileReadInitialClear";
    public static final String KI_FILE_READ_LIMIT = "FileReadLimit";
    public static final String KI_FILE_READ_NULL_STRING = "FileReadNullString";
    public static final String KI_FILE_READ_QUOTE_CHAR = "FileReadQuoteChar";
    public static final String KI_FILE_READ_SKIP = "FileReadSkip";
    public static final String KI_LOG_LEVEL = "LogLevel";
    public static final String KI_READ_ONLY = "ReadOnly";
    public static final String KI_ROWS_PER_FETCH = "RowsPerFetch";
    public static final String KI_ROWS_PER_INSERTION = "RowsPerInsertion";
    public static final String KI_SSL_ALLOW_HOST_MISMATCH = "SslAllowHostMismatch";
    public static final String KI_TIME_ZONE_OVERRIDE = "TimeZoneOverride";
    public static final String KI_TRUNCATE_STRINGS = "TruncateStrings";
    public static final String KI_TRUSTED_STORE_PATH = "TrustedStorePath";
    public static final String KI_USE_KEY_LOOKUP = "UseKeyLookup";

    /**
     * Plain single-word keys, for example "TTL" in capitals next to "PagingTableTtl" in mixed
     * case. Any lookup must use each value exactly as written.
     */
    public static final String KI_IMPERSONATE_USER = "ImpersonateUser";
    public static final String KI_LIMIT = "Limit";
    public static final String KI_NO_SYNC = "NoSync";
    public static final String KI_PAGING_TABLE_TTL = "PagingTableTtl";
    public static final String KI_SCHEMA = "Schema";
    public static final String KI_TTL = "TTL";

    /**
     * Here too the constant names can differ from their values. KI_RULE_BASED_OPTIMIZATIONS and
     * KI_SSQ_OPTIMIZATIONS carry plural names, but their keys are the singular
     * "RuleBasedOptimization" and "SsqOptimization".
     */
    public static final String KI_COST_BASED_OPTIMIZATION = "CostBasedOptimization";
    public static final String KI_DISTRIBUTED_JOINS = "DistributedJoins";
    public static final String KI_IGNORE_EXISTING_PK = "IgnoreExistingPk";
    public static final String KI_LATE_MATERIALIZATION = "LateMaterialization";
    public static final String KI_PARALLEL_EXECUTION = "ParallelExecution";
    public static final String KI_PLAN_CACHE = "PlanCache";
    public static final String KI_REPLICATION = "Replication";
    public static final String KI_RESULTS_CACHING = "ResultsCaching";
    public static final String KI_RULE_BASED_OPTIMIZATIONS = "RuleBasedOptimization";
    public static final String KI_SSQ_OPTIMIZATIONS = "SsqOptimization";
    public static final String KI_UPDATE_ON_EXISTING_PK = "UpdateOnExistingPk";
    public static final String KI_USE_APPROX_COUNT_DISTINCT = "UseApproxCountDistinct";
    public static final String KI_VALIDATE_CHANGE = "ValidateChange";
}
