/*
 * Joins a protocol, the fixed production host and a resource path into a server URL.
 */
package com.revmob.ads;

public class EnvironmentConfig {

	public static final String SDK_NAME = "android";

	public static final String SDK_VERSION = "4.0.0";

	private static final String PRODUCTION_SERVER_ADDRESS = "android.adserver.example";
	
	public static String getFullServerUrl(String protocol, String resource) {
		return protocol + "://" + PRODUCTION_SERVER_ADDRESS + "/" + resource;
	}

}
