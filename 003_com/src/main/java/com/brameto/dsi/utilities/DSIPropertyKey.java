package com.brameto.dsi.utilities;

/**
 * The connection setting keys every DSI driver understands. Drivers extend this class with
 * their own keys (e.g. KiPropertyKey).
 */
public class DSIPropertyKey
{
    /** The user name setting. */
    public static final String UID = "UID";

    /** The password setting. */
    public static final String PWD = "PWD";

    /**
     * Only subclasses are instantiated; the keys are used statically.
     */
    protected DSIPropertyKey()
    {
    }
}
