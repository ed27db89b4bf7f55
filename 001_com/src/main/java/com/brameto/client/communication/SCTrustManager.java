/*
 * Wraps another X509 trust manager and passes client checks and accepted issuers straight through
 * to it. Server checks also go to it, but when expired certificates are allowed a
 * CertificateExpiredException from it is swallowed. Any other CertificateException still reaches
 * the caller.
 */
package com.brameto.client.communication;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Wrapper for TrustManagers which can allow expired certs.
 */
public class SCTrustManager implements X509TrustManager
{
    private final boolean m_allowExpired;
    private final X509TrustManager m_wrapped;

    public SCTrustManager(X509TrustManager origManager, boolean allowExpired)
    {
        m_wrapped = origManager;
        m_allowExpired = allowExpired;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException
    {
        m_wrapped.checkClientTrusted(x509Certificates, s);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException
    {
        try
        {
            m_wrapped.checkServerTrusted(x509Certificates, s);
        }
        catch (CertificateExpiredException e)
        {
            // When expiry is allowed, the method returns normally and the handshake treats the
            // server chain as trusted despite the expired certificate.
            if (!m_allowExpired)
            {
                throw e;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return m_wrapped.getAcceptedIssuers();
    }
}
