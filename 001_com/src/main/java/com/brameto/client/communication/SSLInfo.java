/*
 * Holds the SSL settings of a connection as public final fields. The no-argument constructor
 * describes the SSL_DIABLED case: no trust store, no paths, and host mismatch allowed. The second
 * constructor stores its arguments as given, sets whether a trust store is present from the path
 * alone, and then validates the combination. It throws before returning, so an SSLInfo built this
 * way always has either a trust store with a password or a certificate path.
 */
package com.brameto.client.communication;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.Razor;
import com.brameto.support.ArgValidator;
import com.brameto.support.exceptions.ErrorException;

public class SSLInfo
{
    // Trust Store Type
    public static final String KEYSTORE_TYPE = "JKS";

    // Trust Management Algorithm
    public static final String TRUST_MANAGEMENT_ALGORITHM = "PKIX";

    public final String m_trustStorePath;
    public final String m_trustStorePass;
    public final String m_certificatePath;
    public final boolean m_allowHostMismatch;
    public final boolean m_allowExpired;
    public final boolean m_haveTrustStore;
    public final Razor.SSLOptions m_requirement;

    /**
     * Host mismatch is allowed here but expiry is not; both are unused while SSL stays disabled.
     */
    public SSLInfo()
    {
        m_allowHostMismatch = true;
        m_haveTrustStore = false;
        m_trustStorePath = null;
        m_trustStorePass = null;
        m_certificatePath = null;
        m_allowExpired = false;
        m_requirement = Razor.SSLOptions.SSL_DIABLED;
    }

    public SSLInfo(String path,
                   String pass,
                   String cpath,
                   boolean allowMismatch,
                   boolean allowExpired,
                   Razor.SSLOptions authPeerOption) throws ErrorException
    {
        m_trustStorePath = path;
        m_trustStorePass = pass;
        m_certificatePath = cpath;
        m_allowHostMismatch = allowMismatch;
        m_allowExpired = allowExpired;
        m_requirement = authPeerOption;

        // An empty path counts as absent, so a path of "" falls through to the certificate-path
        // requirement below.
        m_haveTrustStore = !ArgValidator.isNullOrEmpty(m_trustStorePath);

        /*
         * A trust store requires a password; without a trust store a
         * certificate path is required.
         */
        if (m_haveTrustStore && ArgValidator.isNullOrEmpty(m_trustStorePass))
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.INVALID_ARG_TRUSTSTORE_PASSWORD.name());
        }
        else if (!m_haveTrustStore && ArgValidator.isNullOrEmpty(cpath))
        {
            // Reached when no trust store is given and the certificate path is also null or empty,
            // leaving nothing to verify the server against.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.INVALID_ARG_TRUSTSTORE_PATH.name());
        }
    }
}
