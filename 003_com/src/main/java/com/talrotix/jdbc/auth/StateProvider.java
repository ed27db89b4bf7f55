package com.talrotix.jdbc.auth;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Source of the {@code state} value that ties a sign-in redirect to the request that started it.
 */
public interface StateProvider {

    /** A fresh state value. */
    String next();

    /** 32 random bytes from {@link SecureRandom}, base64url without padding. */
    final class Random implements StateProvider {
        private final SecureRandom random = new SecureRandom();

        @Override
        public String next() {
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
    }
}
