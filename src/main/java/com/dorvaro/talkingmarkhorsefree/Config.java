/*
 * Holds the app's name, a video name and a set of service identifiers as public static strings
 * that any class can read; none is final, so any code can also reassign them at run time.
 */
package com.dorvaro.talkingmarkhorsefree;

public class Config {
	public static String APP_NAME 				= "Talking Mark Horse";
	public static String MEDIATION_ID 			= "YOUR_MEDIATION_ID";
	public static String MEDIATION_BANNERID 	= "YOUR_MEDIATION_BANNER_ID";
	public static String REVMOB_ID             = "YOUR_REVMOB_ID";
	public static String LEADBOLT_ID			= "YOUR_LEADBOLT_ID";
	public static String TALSAVIA_ID			= "YOUR_TALSAVIA_ID";
	public static String FLURRY_ID				= "YOUR_FLURRY_ID";
	public static String TAPFORTAP_ID			= "YOUR_TAPFORTAP_ID";
	public static String CHARTBOOST_APPID		= "YOUR_CHARTBOOST_APP_ID";
	public static String CHARTBOOST_APPSIGNATURE= "YOUR_CHARTBOOST_APP_SIGNATURE";
	public static String VIDEO_NAME			= "talkingmarkhorse";
}
