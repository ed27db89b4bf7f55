package com.brameto.support.channels;

import com.brameto.support.ILogger;
import com.brameto.support.exceptions.ErrorException;

import javax.net.ssl.SSLEngine;

/**
 * Turns on the check that a TLS server's certificate names the host connected to.
 */
public interface IHostNameValidator
{
    /**
     * @param sslEngine The engine of the connection, before its handshake.
     * @param log       The log for errors.
     * @throws ErrorException If the check cannot be turned on.
     */
    void enableHostnameValidation(SSLEngine sslEngine, ILogger log) throws ErrorException;
}
