/*
 * Holds the fixed choices that brand this client as static answers: the accepted URL sub-protocol,
 * how servers are found, and the Kerberos service names. Since nothing is read from configuration,
 * changing a value here changes every connection.
 */
package com.brameto.client.core;

/**
 * The settings that brand the client: its JDBC sub-protocol, how it finds servers and the
 * Kerberos service it asks for.
 */
public final class SCDriverBranding
{
    /** The JDBC sub-protocol of the client's URLs ({@code jdbc:simba://host:port}). */
    private static final String SUB_PROTOCOL = "simba";

    /** Default Kerberos service class of the server principal. */
    private static final String SERVICE_CLASS = "razor";

    /**
     * Only static answers are provided, so instances are blocked.
     */
    private SCDriverBranding()
    {
    }

    /**
     * @param subProtocol A URL's sub-protocol.
     * @return Whether it is the client's (case-insensitive).
     */
    public static boolean acceptsSubProtocol(String subProtocol)
    {
        // Calling the method on the constant makes a null argument return false instead of
        // throwing.
        return SUB_PROTOCOL.equalsIgnoreCase(subProtocol);
    }

    /**
     * @return The sub-protocol the client's URLs are written with.
     */
    public static String getCanonicalSubProtocol()
    {
        // This returns the same constant that acceptsSubProtocol compares against, so the two
        // always agree.
        return SUB_PROTOCOL;
    }

    /**
     * @return Whether the cluster chime goes over TCP (false: UDP).
     */
    public static boolean useTcpChime()
    {
        // A fixed false selects UDP for the chime.
        return false;
    }

    /**
     * @return The default Kerberos service class.
     */
    public static String getServiceClass()
    {
        // This is the service class that is used unless a setting overrides it.
        return SERVICE_CLASS;
    }

    /**
     * @return The default Kerberos service name, or null for none.
     */
    public static String getServiceName()
    {
        // A null result means no default service name is supplied.
        return null;
    }

    /**
     * @return Whether a server without a port gets a default one (it does not: the port is required).
     */
    public static boolean supportsDefaultPort()
    {
        // Because this is false, a URL server entry must give its port.
        return false;
    }

    /**
     * @return The default port; only asked for when {@link #supportsDefaultPort()} is true.
     */
    public static int getDefaultPort()
    {
        // The 0 is only a placeholder result, since supportsDefaultPort is false.
        return 0;
    }
}
