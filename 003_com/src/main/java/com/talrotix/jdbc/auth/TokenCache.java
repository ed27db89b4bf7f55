package com.talrotix.jdbc.auth;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acquires {@link Credential}s and caches them in memory so that several connections opened in the same
 * JVM reuse a single token instead of minting one each. The cache is process-wide (static), so the
 * supplied {@link Key} should carry everything that distinguishes one credential from another.
 *
 * <p><b>Refresh-ahead:</b> an entry is refreshed before it expires rather than at expiry. The margin
 * applied is 20% of the token's lifetime, bounded to {@link #MAX_REFRESH_MARGIN}.
 *
 * <p>Concurrency: a per-key lock serialises acquisition, so a burst of simultaneous connects for the same
 * key mints a single token rather than one each.
 */
public final class TokenCache {

    /** Upper bound on the margin before expiry at which a cached credential is treated as due for refresh. */
    private static final Duration MAX_REFRESH_MARGIN = Duration.ofMinutes(5);

    /** Refresh-ahead window as a fraction of the token's lifetime. */
    private static final double REFRESH_FRACTION = 0.20;

    /**
     * Entries are only ever replaced, never removed singly; a null credential is never stored, so
     * a present entry always has a credential. Only clear() empties the map.
     */
    private static final Map<Key, Entry> ENTRIES = new ConcurrentHashMap<>();
    /**
     * One monitor per distinct Key, created on the first miss and kept until clear().
     */
    private static final Map<Key, Object> LOCKS = new ConcurrentHashMap<>();

    private TokenCache() {
    }

    /**
     * Returns a credential for {@code key}, minting it with {@code supplier} on a miss or when the cached
     * token is within the refresh margin of expiry. With {@code authMethod "none"} this bypasses the cache
     * and calls the supplier directly.
     *
     * @throws Exception whatever the supplier throws
     */
    static Credential get(String authMethod, Key key, CredentialSupplier supplier) throws Exception {
        // The result of this branch is never cached, and the supplier always sees a null prior
        // here.
        if ("none".equalsIgnoreCase(authMethod)) {
            return supplier.get(null);
        }

        // Lock-free fast path: a usable entry is returned without touching LOCKS.
        Entry cached = ENTRIES.get(key);
        if (isUsable(cached)) {
            return cached.credential;
        }

        // computeIfAbsent hands every thread with an equal key the same monitor, which is what
        // makes the lock serialise them.
        Object lock = LOCKS.computeIfAbsent(key, k -> new Object());

        synchronized (lock) {

            // Another thread may have populated the entry while we waited.
            cached = ENTRIES.get(key);
            if (isUsable(cached)) {
                return cached.credential;
            }

            // Hand the previously cached credential (if any) to the supplier so it may renew it.
            Credential prior = cached == null ? null : cached.credential;
            // The supplier runs while holding the lock. If it throws, the exception propagates and
            // the old entry stays in place for the next caller.
            Credential credential = supplier.get(prior);
            // A null result is returned to the caller but not cached, so the next call tries
            // again.
            if (credential != null) {
                // The acquisition time is taken after the supplier returns. marginFor measures
                // lifetime from this instant.
                ENTRIES.put(key, new Entry(credential, Instant.now()));
            }

            return credential;
        }
    }

    private static boolean isUsable(Entry e) {
        if (e == null) {
            return false;
        }
        Instant expiresAt = e.credential.expiresAt();

        // A credential with no known expiry is cached indefinitely.
        if (expiresAt == null) {
            // Such an entry is served until clear() is called.
            return true;
        }

        // Use before the window opening at (expiry - margin), where the margin is a fraction of this
        // token's own lifetime.
        return Instant.now().plus(marginFor(e)).isBefore(expiresAt);
    }

    /** The refresh window for an entry: {@link #REFRESH_FRACTION} of the token's lifetime, bounded to
     *  {@link #MAX_REFRESH_MARGIN}. */
    private static Duration marginFor(Entry e) {
        // Example: a 60-minute lifetime gives 12 minutes at 20%, capped to 5; a 10-minute lifetime
        // gives a 2-minute margin.
        Duration lifetime = Duration.between(e.acquiredAt, e.credential.expiresAt());
        // A zero or negative lifetime yields no margin, and isUsable then compares against the
        // expiry alone.
        if (lifetime.isNegative() || lifetime.isZero()) {
            return Duration.ZERO;
        }
        // The cast truncates to whole milliseconds.
        Duration proportional = Duration.ofMillis((long) (lifetime.toMillis() * REFRESH_FRACTION));
        return proportional.compareTo(MAX_REFRESH_MARGIN) < 0 ? proportional : MAX_REFRESH_MARGIN;
    }

    /**
     * Identifies a cached credential. {@code method} (the auth profile) and {@code grant} disambiguate how
     * the token was minted so two modes/grants over the same identity never share an entry, and
     * {@link #paramsHash} covers the remaining auth values.
     */
    static final class Key {

        private final String method;
        private final String grant;
        private final String provider;
        private final String issuer;
        private final String clientId;
        private final String scope;
        private final String subject;

        /** Hash over the remaining auth parameters, so differing auth values disambiguate. */
        private final int paramsHash;

        /**
         * Any field may be null. equals and hashCode treat two nulls in the same field as equal.
         */
        Key(String method, String grant, String provider, String issuer, String clientId, String scope, String subject,
                int paramsHash) {
            this.method = method;
            this.grant = grant;
            this.provider = provider;
            this.issuer = issuer;
            this.clientId = clientId;
            this.scope = scope;
            this.subject = subject;
            this.paramsHash = paramsHash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key k = (Key)o;
            return Objects.equals(method, k.method) && Objects.equals(grant, k.grant) && Objects.equals(provider, k.provider)
                    && Objects.equals(issuer, k.issuer) && Objects.equals(clientId, k.clientId) && Objects.equals(scope, k.scope)
                    && Objects.equals(subject, k.subject) && paramsHash == k.paramsHash;
        }

        @Override
        public int hashCode() {
            // This covers the same eight fields as equals, so equal keys hash alike.
            return Objects.hash(method, grant, provider, issuer, clientId, scope, subject, paramsHash);
        }

        @Override
        public String toString() {
            // Only the hash of the remaining parameters is printed, never the values it covers.
            return "Key[method=" + method + ", grant=" + grant + ", provider=" + provider + ", issuer=" + issuer
                    + ", clientId=" + clientId + ", scope=" + scope + ", subject=" + subject + ", params=#"
                    + Integer.toHexString(paramsHash) + "]";
        }
    }

    /**
     * Clears the cache, forcing credentials to be acquired again.
     */
    public static void clear() {
        // Entries are cleared before locks.
        ENTRIES.clear();
        LOCKS.clear();
    }

    /** Mints a credential, given the previously cached one ({@code null} if none). */
    @FunctionalInterface
    interface CredentialSupplier {
        Credential get(Credential prior) throws Exception;
    }

    private static final class Entry {

        private final Credential credential;
        private final Instant acquiredAt;

        Entry(Credential credential, Instant acquiredAt) {
            this.credential = credential;
            this.acquiredAt = acquiredAt;
        }
    }
}
