/*
 * Holds a username and password and copies them onto GPUdbBase.Options when a connection is
 * configured; toString leaves the password out.
 */
package com.talrotix.jdbc.auth;

import com.gpudb.GPUdbBase;

/**
 * Credential carrying a username and password.
 */
public final class BasicCredential extends Credential {

    private final String user;
    private final String password;

    public BasicCredential(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    public void applyTo(GPUdbBase.Options options) {
        // A null or empty user sets nothing, and the password is only applied together with a
        // non-empty user.
        if (user != null && !user.isEmpty()) {
            options.setUsername(user);
            if (password != null && !password.isEmpty()) {
                options.setPassword(password);
            }
        }
    }

    @Override
    public String userName() {
        return user;
    }

    @Override
    public String toString() {
        return "BasicCredential[user=" + user + "]";
    }
}
