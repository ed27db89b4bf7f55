/*
 * Publishes the driver's build version as a public, non-final static string.
 */
package com.talrotix.jdbc.core;

public class Version {
    public static String versionString = "7.1.10.6.20250430090856";
}
