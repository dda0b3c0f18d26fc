package com.belmetix.mobile.webview.utilities;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper class wrapping lookups of Android platform, device and application information.
 *
 */
public class VersionBaseHelper {
	
	/**
	 * Shared instance, built on the first createInstance call. VersionHelper keeps its own
	 * separate instance field, so the two getInstance methods return different objects.
	 */
	private static VersionBaseHelper instance;
	
	/**
	 * Constructs a new VersionBaseHelper with the specified context.
	 * @param context The current context.
	 */
	protected VersionBaseHelper(Context context) {

	}
	
	/**
	 * Creates the shared instance with the specified context.
	 * @param context The current context.
     */
	public static VersionBaseHelper createInstance(Context context) {
		// Only the first call constructs. Later calls return the existing instance and ignore the
		// context passed in.
		if (instance == null)
			instance = new VersionBaseHelper(context);
		
		return instance;
	}

	/**
	 * Returns instance with the specified context.
	 * @param context The current context.
	 */
	public static VersionBaseHelper getInstance(Context context) {

		if (instance == null) {
			instance = createInstance(context);
		}
		
		if (instance == null)
			throw new IllegalStateException();
		
		return instance;
	}
	
	/**
	 * Wrapper for Android platform API call of: android.os.Build.VERSION.SDK_INT.
	 * Because not all Android platforms support this value we access it through the Class.
	 * If we are unable to find or get the runtime value we fall back on android.os.Build.VERSION.SDK which is a String.
	 */
	public String getAndroidOsSdkVersionCode() {
		
		// -1 means the int could not be read, which sends the code to the String fallback below.
		int ver = -1;
		
		//attempt to obtain the runtime value of android.os.Build.VERSION.SDK_INT
		try {
			// Reading the field by reflection lets this run on platforms where SDK_INT does not
			// exist. Because the field is static, the argument to getInt is ignored.
			ver = Build.VERSION.class.getField("SDK_INT").getInt(Build.VERSION.class); 
		} catch (NoSuchFieldException e) {
			Log.i("Belmetix SDK", "Current version of android doesn't support android.os.Build.VERSION.SDK_INT ", e);
		} catch (IllegalAccessException e) {
			Log.e("Belmetix SDK", "Current version of android doesn't support android.os.Build.VERSION.SDK_INT ", e);
		}
		
		//if our int was read successfully return the value
		if (ver != -1){
			// Returned as a decimal string, e.g. 8 becomes "8", the same shape as the
			// Build.VERSION.SDK fallback.
			return Integer.toString(ver);
		}
		
		//if we fail than fall back on the String method of obtaining the android os sdk version, Build.VERSION.SDK
		return Build.VERSION.SDK;
	}
	
	/**
	 * Returns android.os.Build.VERSION.RELEASE url encoded
	 */
	public String getAndroidOsVersion() {
		// Spaces are encoded as "+", e.g. "4.0 beta" becomes "4.0+beta".
		return urlEncode(Build.VERSION.RELEASE);
	}
	
	/**
	 * Returns a file URL of the application icon, saving the icon as PNG in the files directory if it is not there yet.
	 * @param context The current context.
	 */
	
	public String getAppIconPath(Context context) {
		
		if (context == null)
			throw new IllegalArgumentException();
		
		File iconFile = null;
		
		try {
			// The file has a fixed name in the app-private files directory. Once it exists it is
			// never rewritten, so a changed icon is only picked up after the file is deleted.
			iconFile = new File(context.getFilesDir(), "PflxAppIcon.png");
			
			if (!iconFile.exists()) {
				// The icon is drawn into a bitmap, so adaptive and vector icons are saved as well.
				Drawable drawable = context.getPackageManager().getApplicationIcon(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0));
				Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				drawable.draw(new Canvas(bitmap));
				
				FileOutputStream fos = new FileOutputStream(iconFile);
				// The quality value is ignored for lossless PNG.
				bitmap.compress(CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (NameNotFoundException e) {
			Log.e("Belmetix SDK", "Not able to found application icon", e);
			// A null file makes the method return null instead of a path.
			iconFile = null;
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Not able to found application icon", e);
			iconFile = null;
		}
		
		if (iconFile == null) {
			return null;
		}
		
		return "file://" + iconFile.getAbsolutePath();
	}
	
	/**
	 * Wrapper for android application name.
	 * @param context The current context.
	 */
	public String getAppName(Context context) {
		
		if (context == null)
			throw new IllegalArgumentException();
		
		// A configured app name takes precedence over the package label. An empty string counts as
		// unset.
		String appName = AdManager.getAdManagerInstance((Application)context.getApplicationContext()).getAdConfigInstance().getAppName();
		
		if (appName != null && !appName.equals("")) {
			return appName;
		}
		
		CharSequence cs = null;
		try {		    
		    PackageManager packageManager = context.getPackageManager();
		    cs = packageManager.getApplicationLabel(
		             packageManager.getApplicationInfo(context.getPackageName(), 0));
		      
		} catch (NameNotFoundException e) {
			Log.e("Belmetix SDK", "Not able to found application name", e);
			cs = null;
		 }
		
	    // Null when the label lookup failed.
	    return cs == null ? null : cs.toString();
	}
	
	/**
	 * Returns the app Uri.
	 * Formatted like: "app://appName/VersionCode/VersionName".
	 * Example: "app://angry_birds/VersionCode/VersionName".
	 * @param context The current context.
	 */
	public String getAppUri(Context context) {
		
		//throw illegal argument exception if null context
		if (context == null){
			throw new IllegalArgumentException();
		}
		
		String appName = getAppName(context);
		
		return String.format("app://%s/%s/%s", appName == null ? null : urlEncode(appName), getAppVersionCode(context), getAppVersionName(context));
	}
	
	/**
	 * Returns the android application version code.
	 * @param context The current context.
	 */
	public int getAppVersionCode(Context context) {
		
		//throw illegal argument exception if null context
		if (context == null){
			throw new IllegalArgumentException();
		}
		
	    // Stays -1 when the package info cannot be found.
	    int installedVersion = -1;
		try {
		    PackageManager manager = context.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
		    installedVersion = info.versionCode;
		} catch (NameNotFoundException e) {
			Log.e("Belmetix SDK", "Application Version Code not found", e);
			installedVersion = -1;
		 }
		
		return installedVersion;
	}
	
	/**
	 * Returns the android application version name, url encoded.
	 * @param context The current context.
	 */
	public String getAppVersionName(Context context) {
		
		//throw illegal argument exception if null context 
		if (context == null)
			throw new IllegalArgumentException();
		
		String versionName = null;
		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (NameNotFoundException e) {
			
			versionName = null;
			Log.e("Belmetix SDK", "Application Version Name not found", e);
			
		}
		
		// A null version name passes through urlEncode as null.
		return urlEncode(versionName);
		
	}
	
	/**
	 * Returns android.os.Build.BRAND url encoded.
	 */
	public String getDeviceCarrier() {
		// Returns an empty string rather than null when BRAND is absent.
		return Build.BRAND != null ? urlEncode(Build.BRAND) : "";
	}

	/**
	 * Returns android.os.Build.MODEL url encoded.
	 */
	public String getDeviceModel() {
		return Build.MODEL != null ? urlEncode(Build.MODEL) : "";
	}
	
	/**
	 * Returns the locale of the device.
	 * @param context The current context.
	 */
	public String getLocale(Context context) {
		
		if (context == null)
			throw new IllegalArgumentException("context is null");
		
		 //Returns the current configuration.
		Configuration config = context.getResources().getConfiguration();
		
		// Assumes config.locale is non-null. VersionHelper overrides this with a fallback for
		// null.
		return config.locale.toString();
	}
	
	/**
	 * Returns the user agent with information about the operating system, device, carrier, language and sdk.
	 * @param context The current context.
	 */
	public String getUserAgent(Context context) {
	
		// The os, device and carrier parts are URL-encoded and the locale is not. Example:
		// os=Android 4.0; device=X; carrier=Y; language=en_US; sdk=android;
		return String.format("os=Android %s; device=%s; carrier=%s; language=%s; sdk=android;", getAndroidOsVersion(), getDeviceModel(), getDeviceCarrier(), getLocale(context));
	}
	
	/**
	 * Wrapper for URLEncoder using UTF-8.
	 * 
	 */
	protected String urlEncode(String str) {
		
		// Null in gives null out, so callers can pass the results of lookups that may fail.
		if (str == null)
			return null;
		
		try {
			str = URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the original string is returned unencoded. Every Java platform
			// must support UTF-8.
			Log.d("Belmetix SDK", "UTF-8 encoding not supported on device");
		}		
		
		return str;
	}
	

	

}
