package com.brameto.client.communication;

import com.brameto.client.protocol.Razor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Container to hold negotiation information.
 */
public class KerberosInfo {
    /**
     * Every instance starts as UNKNOWN until setFallbackRule is called.
     */
    public enum FallBack {ALLOWED, DISALLOWED, UNKNOWN};

    /**
     * Principal names keep insertion order. Duplicates are kept.
     */
    private final List<String> m_spns;

    /**
     * Fixed at construction. The server requirement below is null until set.
     */
    private final Razor.KerberosOptions m_clientRequirement;
    private Razor.KerberosOptions m_serverRequirement = null;
    private FallBack m_fallbackRule;

    /**
     * @param clientRequirement what the client options were
     */
    public KerberosInfo(final Razor.KerberosOptions clientRequirement) {
        m_clientRequirement = clientRequirement;
        m_spns = new ArrayList<>();
        setFallbackRule(FallBack.UNKNOWN);
    }

    /**
     * Retrieve an iterator to retrieve the service principal names (SPNS)
     * @return an iterator of service principal names
     */
    public Iterator<String> principalNameItr() {
        // The iterator is over the live list, so calling setPrincipalName while iterating throws
        // ConcurrentModificationException.
        return m_spns.iterator();
    }

    public void setPrincipalName(String name) {
        // Appends rather than replaces, despite the name.
        m_spns.add(name);
    }

    /**
     * Retrieve what the client has as a service requirement.
     * @return what the client has as a service requirement
     */
    public Razor.KerberosOptions getClientRequirement() {
        return m_clientRequirement;
    }

    /**
     * Retrieve what the client remembers is the server's requirement.
     *
     * @return what the client remembers is the server's requirement
     */
    public Razor.KerberosOptions getServerRequirement() {
        return m_serverRequirement;
    }

    /**
     * Update what the client remembers the server's requirement was.
     *
     * @param serverRequirement the server's requirement
     */
    public void setServerRequirement(Razor.KerberosOptions serverRequirement) {
        m_serverRequirement = serverRequirement;
    }

    public FallBack getFallbackRule() {
        return m_fallbackRule;
    }

    public void setFallbackRule(FallBack fallbackRule) {
        m_fallbackRule = fallbackRule;
    }
}
