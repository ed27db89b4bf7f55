package com.talrotix.jdbc.core.jdbc42;

/**
 * This class contains keys for the driver in Client Info Property instances.
 * 
 */
public final class KiClientInfoPropertyKey {
	
	/**
	 * The custom client info property key.
	 */
	public static final String UL_CUSTOM_CLIENT_INFO = "CUSTOM_CLIENT_INFO";
}
