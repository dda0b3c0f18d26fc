/*
 * Gathers application, device, user-registration and SDK-version details, mostly as strings in
 * "key=value;" or JSON form. getNativeVersionConfig puts them all into one JSON object, combining
 * the inherited platform lookups with this class's registration, location and identifier lookups.
 * Age range and postal code come from AdManager only when it reports valid registration data. SDK
 * version strings come from a Properties object loaded on first use through PackageHelper and kept
 * until resetCache clears it. Callers reach one shared instance through getInstance.
 */
package com.belmetix.mobile.webview.utilities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.mobclix.android.sdk.ODIN;

import java.util.Locale;
import java.util.Properties;

import org.OpenUDID.OpenUDID_manager;
import org.OpenUDID.OpenUDID_service;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects application, device and user details used by the SDK.
 *
 */
public class VersionHelper extends VersionBaseHelper {
	
	/**
	 * Separate from the base class's static field of the same name, so VersionHelper.getInstance
	 * returns a VersionHelper rather than the base instance.
	 */
	private static VersionHelper instance;
	/**
	 * Stays null until the first version lookup, and again after resetCache; a failed load leaves
	 * it null so the next lookup retries.
	 */
	private Properties stringCache = null;
	/**
	 * The base constructor ignores the context, so none is stored here and every method takes its
	 * own context.
	 */
	private VersionHelper(Context context) { super(context); }	
	public static VersionHelper createInstance(Context context) {
		if (instance == null)
			instance = new VersionHelper(context);
		
		return instance;
	}
	
	/**
	 * Returns null both when the properties could not be loaded and when the key is absent.
	 */
	private String getFromStringCache(Context context, String key){
		if(stringCache == null){
			PackageHelper packageHelperInstance = PackageHelper.getInstance(context);
			
			stringCache = packageHelperInstance.loadBelmetixSdkVersion(context);
		}
		
		if(stringCache != null){
			return stringCache.getProperty(key);
		}
		
		return null;
	}
	
	public static VersionHelper getInstance(Context context) {

		if (instance == null) {
			instance = createInstance(context);
		}
		
		if (instance == null)
			throw new IllegalStateException();
		
		return instance;
	}
	
	/**
	 * "65+" maps to min 65 and max 150. Other values split at the hyphen, e.g. "25-34" gives
	 * min=25;max=34, and a single age "30" gives min=30;max=30.
	 */
	public String getAgeRange(Context context) {
		
		AdManager adManager = AdManager.getAdManagerInstance((Application)context.getApplicationContext());
		String ageRange = null;
		String minRange = null, maxRange = null;
		
		// Without valid registration data no lookup is done and the method returns null.
		if (adManager.hasValidRegistrationData()) {
			String key = adManager.getAppInfo().getAgeRangeFieldName();
			if (key != null)
				ageRange = adManager.getRegistrationData(key);
		}
		
		if (ageRange != null) {
			if (ageRange.equals("65+")) {
				minRange = "65";
				maxRange = "150";
			} else {
				// String.split drops trailing empty pieces, so "18-" yields ["18"] and gives
				// min=18;max=18.
				String[] range = ageRange.split("-");
				minRange = range[0];
				maxRange = range[range.length - 1];
			}
		}
		
		return ageRange != null ? String.format("min=%s;max=%s", minRange, maxRange) : null;
	}
	
	/**
	 * Formats latitude, longitude and accuracy separated by semicolons, e.g. "52.5;13.4;20.0";
	 * null when LocationHelper has no cached fix.
	 */
	protected String getCachedLocation(Context context) {
		Location loc = LocationHelper.getInstance(context).getCachedLocation();
		if (loc != null) {
			return Double.toString(loc.getLatitude()) + ";"
					+ Double.toString(loc.getLongitude()) + ";"
					+ Float.toString(loc.getAccuracy());
		}
		
		return null;
	}
	
	public String getImei(Context context) {
		PackageManager pm = context.getPackageManager();		
		// The IMEI is read only when READ_PHONE_STATE is granted and the system lets the app read
		// it (from Android 10 it throws for apps that are not privileged). Otherwise this returns
		// null.
		if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				return tm.getDeviceId();
			} catch (SecurityException e) {
				Log.e("Belmetix SDK", "Not able to read the device id", e);
			}
		}
		
		return null;
	}
	
	/**
	 * Unlike the base version, a null configuration locale falls back to AdManager's default
	 * locale instead of being dereferenced.
	 */
	@Override
	public String getLocale(Context context) {
		
		if (context == null)
			throw new IllegalArgumentException("context is null");
		
		 //Returns the current configuration.
		Configuration config = context.getResources().getConfiguration();
		Locale locale = config.locale;
		
		if (locale == null) {
			AdManager am = AdManager.getAdManagerInstance((Application)context.getApplicationContext());
			return am.getDefaultLocale();
		}
		
		return locale.toString();
	}
	
	public String getNativeVersionConfig(Context context) {
		
		// Location updates are stopped before the values are gathered; the cached fix read further
		// down is still used.
		LocationHelper.getInstance(context).stopUpdates();
		
		JSONObject json = new JSONObject();
		
		// With org.json, putting a null value removes the key, so any lookup that returns null is
		// left out of the JSON.
		try {
			json.put("AppName", getAppName(context));
			json.put("AppIconPath", getAppIconPath(context));
			json.put("AppVersionCode", getAppVersionCode(context));
			json.put("AppVersionName", getAppVersionName(context));
			json.put("Locale", getLocale(context));
			json.put("OsVersion", getAndroidOsVersion());
			json.put("OsVersionCode", getAndroidOsSdkVersionCode());
			
			json.put("PostalCode", getPostalCode(context));
			json.put("UserAgent", getUserAgent(context));
			json.put("AgeRange", getAgeRange(context));
			
			json.put("UDID", getOpenUDID(context));
			json.put("IMEI", getImei(context));
			json.put("ODIN", getOdin(context));
			
			if (getCachedLocation(context) != null) {
				json.put("Location", getCachedLocation(context));
			}
			
 		} catch (JSONException e) {
			// A JSONException ends the puts early, and the JSON built so far is still returned.
			Log.e("Belmetix SDK", "Exception in creating version config");
		}
		
		return json.toString();
	}

	public String getOdin(Context context) {
		return ODIN.getODIN1(context);
	}
	
	/**
	 * Returns null when UDID tracking is turned off in the ad config, or when the OpenUDID manager
	 * is still uninitialized after the service start and sync.
	 */
	public String getOpenUDID(Context context) {
		IAdConfig adConfig = AdManager.getAdManagerInstance((Application)context.getApplicationContext()).getAdConfigInstance();
		String openUDID = null;
		if (adConfig.getUseUDIDTracking()) {
			context.startService(new Intent(context, OpenUDID_service.class));
			OpenUDID_manager.sync(context);
			if (OpenUDID_manager.isInitialized())
				openUDID = OpenUDID_manager.getOpenUDID();
		}
		return openUDID;
	}
	
	
	/**
	 * Returns the PflxAdSdk Platform Version.
	 * @param context The current context.
	 */
	public String getPflxAdSdkVersion(Context context) {
		
		//throw illegal argument exception if null context
		if (context == null){
			throw new IllegalArgumentException();
		}
		
		// getPflxSdkVersionName may return null, which String.format writes as "null", e.g.
		// "Android 10 Sdk null".
		return String.format("Android %s Sdk %s", getAndroidOsVersion(), getPflxSdkVersionName(context));
	}
	
	/**
	 * Returns the PflxAd Version, or an empty string if unknown.
	 * @param context The current context.
	 */
	public String getPflxAdVersion(Context context) {
		
		if (context == null){
			throw new IllegalArgumentException();
		}
		
		// Missing or unloaded properties give an empty string here, as in getPflxSdkVersionCode.
		String pflxAdVersion = getFromStringCache(context, "PFLEX_AD_VERSION");
		
		return pflxAdVersion != null ? pflxAdVersion : "";
	}
	
	/**
	 * Returns the PflxAdSdk Version Code.
	 * @param context The current context.
	 */
	public String getPflxSdkVersionCode(Context context) {
		
		//throw illegal argument exception if null context
		if (context == null){
			throw new IllegalArgumentException();
		}
		
		String pflxSdkVersionCode = getFromStringCache(context, "PFLEX_SDK_VERSION_CODE");
		
		return pflxSdkVersionCode != null ? pflxSdkVersionCode : "";		
	}
	
	/**
	 * Returns the PflxAdSdk Version Name.
	 * @param context The current context.
	 */
	public String getPflxSdkVersionName(Context context) {
		
		//throw illegal argument exception if null context
		if (context == null){
			throw new IllegalArgumentException();
		}
	
		// Unlike the ad version and the version code, this returns null rather than an empty
		// string when the key is missing.
		return getFromStringCache(context, "PFLEX_SDK_VERSION_NAME");				

	}
	
	public String getPostalCode(Context context) {
		
		AdManager adManager = AdManager.getAdManagerInstance((Application)context.getApplicationContext());

		String postalCode = null;
		String country = null;
		
		if (adManager.hasValidRegistrationData()) {
			
			String key = adManager.getAppInfo().getPostalCodeFieldName();
			postalCode = adManager.getRegistrationData(key);
			
			// The country is looked up only once a postal code is found.
			if (postalCode != null) {
				key = adManager.getAppInfo().getCountryFieldName();
				if (key != null)
					country = adManager.getRegistrationData(key);
			}
			
		}
		
		// The country defaults to "US", e.g. postal code "10115" with no country gives
		// "zip=10115;country=US".
		return postalCode != null ? String.format("zip=%s;country=%s", postalCode, country != null ? country : "US") : null;
	}
	
	/**
	 * Forces the next SDK version lookup to reload the properties through PackageHelper.
	 */
	public void resetCache() {
		stringCache = null;
	}
}
