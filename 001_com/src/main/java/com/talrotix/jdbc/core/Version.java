package com.talrotix.jdbc.core;

public class Version {
    /**
     * Reported as the driver version property and logged on connect.
     */
    public static String versionString = "7.1.1.1.20201022133827";
}
