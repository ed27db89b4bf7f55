package com.talrotix.jdbc.auth;

import com.gpudb.GPUdbBase;

import java.time.Instant;

/**
 * What a provider hands back: a complete description of credentials to
 * present on every request, rather than a token value.
 *
 * <p>A credential also carries {@link #refreshToken() its own refresh
 * token}, if it came with one.</p>
 */
public abstract class Credential {

    /**
     * Write this credential onto the gpudb options for a connection.
     */
    public abstract void applyTo(GPUdbBase.Options options);

    /** The identity being assumed, if known. */
    public String userName() {
        // Null means the identity is unknown; subclasses that know it override this.
        return null;
    }

    /** When this credential stops working, if it is something with an expiry. */
    public Instant expiresAt() {
        // Null means no known expiry.
        return null;
    }

    /**
     * The refresh token this credential came with, or null if the provider
     * did not return one.
     */
    public String refreshToken() {
        // Null unless the subclass overrides this with a token from the provider.
        return null;
    }
}
