/*
 * Collects device facts for the SDK and returns them as JSON strings. getAllDeviceData bundles the
 * setup email, phone number and country, and getDeviceConfig bundles screen density, height,
 * width, size class and orientation. The email and phone lookups share one gate: the AdManager
 * obtained from the application context must report isAllowReadDeviceData, and the app must hold
 * the matching permission. The email lookup reaches AccountManager through reflection and keeps
 * the first account name that passes FieldValidator's email rules from the app info. Each screen
 * getter catches its own exceptions and falls back to 0 or -1, so the config JSON is still built.
 */
package com.belmetix.mobile.webview.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.belmetix.mobile.webview.sdk.AdManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {

	/**
	 * The email lookup returns an empty string rather than null, so its key is present even when
	 * nothing was found. The phone key is skipped when that lookup returns null. Country is always
	 * put, but JSONObject.put drops the key if the value is null.
	 */
	public static String getAllDeviceData(Context context) {
		JSONObject json = new JSONObject();
		try {
			String email = getDeviceSetupEmail(context);
			if (email != null)
				json.put("email", email);
			String phone = getDeviceSetupPhone(context);
			if (phone != null)
				json.put("phone", phone);
			String country = getDeviceCountry(context);
			json.put("country", country);
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error fetching Device Data");
			// On a JSONException the caller gets the literal text "null" rather than a partial
			// object, so the result still parses as JSON.
			return JSONObject.NULL.toString();
		}
		return json.toString();
	}

	/**
	 * Unlike getAllDeviceData, a JSONException here still returns whatever keys were put before
	 * the failure.
	 */
	public static String getDeviceConfig(Activity activity) {
		JSONObject toReturn = new JSONObject();
		try {
			toReturn.put("density", getScreenDensity(activity));
			toReturn.put("height", getScreenHeight(activity));
			toReturn.put("width", getScreenWidth(activity));
			toReturn.put("size", getScreenSize(activity));
			toReturn.put("orientation", getScreenOrientation(activity));
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Exception in creating device config");
		}
		return toReturn.toString();
	}

	public static String getDeviceCountry(Context context) {
		String country;
		// The configuration locale is used directly. Only when it is null does the method parse
		// the SDK's default locale string through parseLocale; for example "en_US" gives country
		// "US".
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			Application application = (Application) context
					.getApplicationContext();
			AdManager admanager = AdManager.getAdManagerInstance(application);
			locale = parseLocale(admanager.getDefaultLocale());
			country = locale.getCountry();
		} else
			country = locale.getCountry();
		return country;
	}

	// Get the email, phone number or country of the device for the given field name
	public static String getDeviceData(Context context, String field) {
		
		if(context == null){
			throw new IllegalArgumentException("context is null");
		}
		
		if(field == null){
			throw new IllegalArgumentException("field is null");
		}
		
		if ("email".equalsIgnoreCase(field)) {
			return getDeviceSetupEmail(context);
		}
		if ("phone".equalsIgnoreCase(field)) {
			return getDeviceSetupPhone(context);
		}
		// Any field other than email or phone is compared, ignoring case, with the country field
		// name configured in the app info. For example, with a field named "Country", asking for
		// "country" returns getDeviceCountry. Unmatched names return an empty string, not null.
		Application application = (Application) context
				.getApplicationContext();
		AdManager admanager = AdManager.getAdManagerInstance(application);
		String countryFieldName = admanager.getAppInfo().getCountryFieldName();
		if (countryFieldName != null
				&& countryFieldName.equalsIgnoreCase(field)) {
			return getDeviceCountry(context);
		}
		return "";
	}

	/***************************************************************************
	 * Get the default email id from the device using Account Manager Class
	 **************************************************************************/
	public static String getDeviceSetupEmail(Context context) {

		if(context == null){
			throw new IllegalArgumentException();
		}
		
		String emailId = "";
		Application application = (Application) context
			.getApplicationContext();
		AdManager adManager = AdManager.getAdManagerInstance(application);
		//First check if the application has allowed us to get this data from the device
		if(!adManager.isAllowReadDeviceData()){
			// The empty string is returned both here and when no account qualifies, so callers
			// cannot tell a disallowed read from an empty result.
			return emailId;
		}
		// using reflection for backward compatibility
		StringBuilder accountsBuilder = new StringBuilder();
		Class<?> accountManagerClass = null;
		Method getAccountMethod = null;
		Method getAccountsMethod = null;
		Object[] accountsArray = null;
		Object accountManager = null;
		Object accObj = null;
		Object accountsObject = null;
		String REQUIRED_PERMISSION = "android.permission.GET_ACCOUNTS";
		// The permission is checked against this app's own package name. Without it the method
		// returns the still-empty builder.
		int hasPermission = context.getPackageManager().checkPermission(
				REQUIRED_PERMISSION, context.getPackageName());
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			return accountsBuilder.toString();
		}
		try {
			// AccountManager.get(Context) is static, so the first argument passed to invoke below
			// is ignored.
			accountManagerClass = Class.forName("android.accounts.AccountManager");
			if (accountManagerClass != null) {
				getAccountMethod = accountManagerClass.getMethod("get",
						Context.class);
				accountManager = getAccountMethod.invoke(accountManagerClass,
						context);
				if (accountManager != null) {
					getAccountsMethod = accountManager.getClass().getMethod(
							"getAccounts");
					accountsObject = getAccountsMethod.invoke(accountManager);
					if (accountsObject != null
							&& accountsObject.getClass().isArray()) {
						accountsArray = (Object[]) accountsObject;
						for (int i = 0; i < accountsArray.length; i++) {
							accObj = accountsArray[i];
							// The public type and name fields of each account are read
							// reflectively. Accounts whose type text contains
							// MOTHER_USER_CREDS_TYPE are skipped.
							Field fld = accObj.getClass().getField("type");
							String accType = fld.get(accObj) + "";
							if (!accType.contains("MOTHER_USER_CREDS_TYPE")) {
								fld = accObj.getClass().getField("name");
								String accName = fld.get(accObj) + "";
								// The first name that passes the app info's email validations is
								// kept and the loop stops. If the app info lists no email
								// validations, FieldValidator.validate accepts any name, so the
								// first account that is not skipped is taken.
								if (FieldValidator.validate("email", accName,
										adManager.getAppInfo()
												.getValidationsForFieldNamed(
														"email"), null,
										context)) {
									accountsBuilder.append(accName);
									break;
								}
							}
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			// Each reflection failure is logged and control falls through to the return. The
			// builder is only appended to just before the break, so a failure yields an empty
			// string.
			Log.i("Belmetix SDK",
					"Current version of android doesn't support Accounts apis ",
					e);
		} catch (LinkageError e) {
			Log.e("Belmetix SDK",
					"Current version of android doesn't support Accounts apis ",
					e);
		} catch (NoSuchMethodException e) {
			Log.i("Belmetix SDK",
					"Current version of android doesn't support Accounts apis ",
					e);
		} catch (NoSuchFieldException e) {
			Log.i("Belmetix SDK",
					"Current version of android doesn't support Accounts apis ",
					e);
		} catch (InvocationTargetException e) {
			Log.e("Belmetix SDK",
					"Current version of android doesn't support Accounts apis ",
					e);
		} catch (IllegalAccessException e) {
			Log.e("Belmetix SDK",
					"Current version of android doesn't support Accounts apis ",
					e);
		}
		return accountsBuilder.toString();
	}

	/**************************************************************************
	 * Get the default phone number from the device using Telephony Manager Class
	 **************************************************************************/
	private static String getDeviceSetupPhone(Context context) {

		if(context == null){
			throw new IllegalArgumentException();
		}
	
		Application application = (Application) context
				.getApplicationContext();
		//Check if the application has allowed us to grab this data from device
		AdManager adManager = AdManager.getAdManagerInstance(application);
		if(!adManager.isAllowReadDeviceData()){
			// This lookup returns null, not an empty string as the email lookup does, when reading
			// is disallowed or permission is missing.
			return null;
		}
		// check for permission
		String REQUIRED_PERMISSION = "android.permission.READ_PHONE_STATE";
		int hasPermission = context.getPackageManager().checkPermission(
				REQUIRED_PERMISSION, context.getPackageName());

		if (hasPermission == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String phno = tm.getLine1Number();

			// A number whose trimmed text is "null", in any case, is treated like a missing one.
			// Otherwise the trimmed number is returned.
			if (phno != null && !"null".equalsIgnoreCase(phno.trim()))
				return phno.trim();
		}
		return null;
	}

	/* using reflection for backward compatibility */
	public static int getScreenDensity(Activity activity) {

		int density = 0;
		Field fld = null;
		try {

			DisplayMetrics metrics = activity.getApplicationContext()
					.getResources().getDisplayMetrics();
			// densityDpi is read through reflection. If the field is absent or any step throws, 0
			// is returned.
			fld = metrics.getClass().getField("densityDpi");
			density = fld.getInt(metrics);

		} catch (NoSuchFieldException e) {
			Log.i("Belmetix SDK", "Screen density not available.");
		} catch (IllegalAccessException e) {
			Log.e("Belmetix SDK", "Not able to to get Screen density", e);
		} catch (Exception e) {
			Log.e("Belmetix SDK", "Not able to to get Screen density", e);
		}

		return density;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity activity) {
		// -1 is returned when the window manager or display lookup throws. Otherwise the
		// deprecated Display height in pixels is returned.
		int screenHeight = -1;
		try {
			WindowManager windowManager = activity
					.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			screenHeight = display.getHeight();
		} catch (Exception ex) {
			Log.e("Belmetix SDK", "Error in detrmining screen height", ex);
		}
		return screenHeight;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenOrientation(Activity activity) {

		int screenOrientation = 0;
		try {
			WindowManager windowManager = activity
					.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int configOrientation = activity.getApplicationContext()
					.getResources().getConfiguration().orientation;
			// The configuration value is returned whenever it is defined. Only
			// ORIENTATION_UNDEFINED falls through to comparing the display sides: 720 by 1280
			// gives portrait, and equal sides give square. Failures return 0, the same value as
			// ORIENTATION_UNDEFINED.
			if (configOrientation != Configuration.ORIENTATION_UNDEFINED)
				return configOrientation;
			if (display.getWidth() == display.getHeight()) {
				screenOrientation = Configuration.ORIENTATION_SQUARE;
			} else {
				int height = display.getHeight();
				int width = display.getWidth();
				if (width < height)
					screenOrientation = Configuration.ORIENTATION_PORTRAIT;
				else
					screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		} catch (Exception ex) {
			Log.e("Belmetix SDK", "Error in detrmining screen orientation", ex);
		}

		return screenOrientation;
	}

	/* using reflection for backward compatibility */
	public static int getScreenSize(Activity activity) {
		int size = -1;
		Field fld = null;
		try {
			Configuration configuration = activity.getApplicationContext()
					.getResources().getConfiguration();
			fld = configuration.getClass().getField("screenLayout");
			// Masking with SCREENLAYOUT_SIZE_MASK keeps only the size-class bits of screenLayout
			// and discards the other layout bits. A missing field and any other failure both give
			// -1.
			size = fld.getInt(configuration)
					& Configuration.SCREENLAYOUT_SIZE_MASK;

		} catch (NoSuchFieldException e) {
			Log.i("Belmetix SDK", "Screen size not available.");
			// in case field does not exist, return -1
			return -1;
		} catch (IllegalAccessException e) {
			Log.e("Belmetix SDK", "Not able to to get Screen size", e);
		} catch (Exception e) {
			Log.e("Belmetix SDK", "Not able to to get Screen size", e);
		}

		return size;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity) {
		// Mirrors getScreenHeight: -1 when the lookup throws, otherwise the deprecated Display
		// width in pixels.
		int screenWidth = -1;
		try {
			WindowManager windowManager = activity
					.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			screenWidth = display.getWidth();
		} catch (Exception ex) {
			Log.e("Belmetix SDK", "Error in detrmining screen width", ex);
		}
		return screenWidth;
	}

	private static Locale parseLocale(String localeStr) {

		// Underscore-separated parts map to language, country and variant, so "en_US" yields
		// language en and country US. Four or more parts, such as "a_b_c_d", throw
		// IllegalArgumentException.
		String[] localeParts = localeStr.split("_");
		switch (localeParts.length) {
		case 1:
			return new Locale(localeParts[0]);
		case 2:
			return new Locale(localeParts[0], localeParts[1]);
		case 3:
			return new Locale(localeParts[0], localeParts[1], localeParts[2]);
		default:
			throw new IllegalArgumentException("Invalid locale: " + localeStr);
		}
	}
}
