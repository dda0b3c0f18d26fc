/*
 * Static entry point and shared state of the SDK. It holds the activity and API key set by
 * initialize, the targeting values set by the public setters, and device facts that are computed
 * once and cached. RequestTask builds every request from getApiKey, getPackageName, getDeviceInfo,
 * testMode and urlFor. Those use the stored activity, so initialize must succeed before any
 * request is sent. initialize also sends a check-in request and records its success in
 * SharedPreferences for each package and SDK version. showAppWall and showPitchPage open
 * TapForTapActivity with a cached HTML asset and JSON from the server.
 */
package com.tapfortap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TapForTap {
  /** The ad server's host and port, settings so that a run can point them at its own server. */
  public static String DOMAIN = "api.tapfortap.com";
  /**
   * In urlFor, "443" selects https and any other port selects http.
   */
  public static String PORT = "443";

  public static final String API_VERSION = "v2";
  public static final String SDK_VERSION = "2.0.0";

  /**
   * "production" limits check-in to one success per SDK version, and any other value checks in on
   * every initialize. "development" also makes urlFor use a fixed host and port.
   */
  public static String environment = "production";

  /**
   * initialize overwrites this from the app's debuggable flag. When it is true, each request
   * carries test=true.
   */
  public static boolean testMode = false;

  private static final String TAG = "com.tapfortap.TapForTap";

  public enum Gender {
    NONE, MALE, FEMALE
  }

  private static String apiKey;
  /**
   * Blocks a second check-in while one is in flight. Both check-in callbacks clear it.
   */
  private static boolean initializing;

  /**
   * These values are cached for the life of the process after the first non-null result. Later
   * calls with another activity reuse them.
   */
  private static String deviceId;
  private static String macAddress;
  private static String deviceClass;
  private static String deviceResolution;

  private static String deviceScreenScale;
  private static Gender gender = Gender.NONE;
  /**
   * A value of zero or below means unset and is sent as an empty string.
   */
  private static int age;
  private static Location location;

  private static Activity activity;

  static Activity getActivity() {
    return activity;
  }

  public static int getAge() {
    return age;
  }

  private static String getAgeString() {
    return age > 0 ? (age + "") : "";
  }

  static String getApiKey() {
    return apiKey;
  }

  private static String getDeviceClass(Activity activity) {
    // The result is "tablet" only for the large or xlarge size buckets on Honeycomb or newer. For
    // example, a large screen on an older release reports "phone".
    if (deviceClass == null) {
      int screenLayout = activity.getResources().getConfiguration().screenLayout;
      boolean isLargeScreen = ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
          || ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
      boolean isHoneycombOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
      boolean isTablet = isLargeScreen && isHoneycombOrNewer;
      deviceClass = isTablet ? "tablet" : "phone";
    }
    return deviceClass;
  }

  private static String getDeviceId(Activity activity) {
    if (deviceId == null) {
      // Uses ANDROID_ID first and falls back to the telephony id. If both are null, deviceId stays
      // null and the lookup repeats on the next call.
      deviceId = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
      if (deviceId == null) {
        deviceId = getTelephonyId(activity);
      }
    }
    return deviceId;
  }

  static List<NameValuePair> getDeviceInfo() {
    return getDeviceInfo(activity);
  }

  /**
   * Builds the device[...] fields sent with every request. Locale, timezone, age, gender and
   * location are read fresh on each call, while id, MAC, class, resolution and scale come from the
   * caches.
   */
  static List<NameValuePair> getDeviceInfo(Activity activity) {
    Locale locale = Locale.getDefault();
    List<NameValuePair> deviceParams = new ArrayList<NameValuePair>();
    deviceParams.add(new BasicNameValuePair("device[id]", getDeviceId(activity)));
    deviceParams.add(new BasicNameValuePair("device[mac_address]", getMacAddress(activity)));
    deviceParams.add(new BasicNameValuePair("device[model]", Build.MODEL));
    deviceParams.add(new BasicNameValuePair("device[system]", "Android"));
    deviceParams.add(new BasicNameValuePair("device[version]", Build.VERSION.RELEASE));
    deviceParams.add(new BasicNameValuePair("device[class]", getDeviceClass(activity)));
    deviceParams.add(new BasicNameValuePair("device[resolution]", getDeviceResolution(activity)));
    deviceParams.add(new BasicNameValuePair("device[screen_scale]", getDeviceScreenScale(activity)));
    deviceParams.add(new BasicNameValuePair("device[country]", locale.getCountry()));
    deviceParams.add(new BasicNameValuePair("device[language]", locale.getLanguage()));
    // Raw offset in minutes, ignoring daylight saving. For example, UTC-5 gives -18000000 / 60000
    // = -300.
    deviceParams.add(new BasicNameValuePair("device[timezone]", (TimeZone.getDefault().getRawOffset() / 60000) + ""));
    deviceParams.add(new BasicNameValuePair("device[age]", getAgeString()));
    deviceParams.add(new BasicNameValuePair("device[gender]", getGenderString()));
    deviceParams.add(new BasicNameValuePair("device[location]", getLocationString()));
    return deviceParams;
  }

  private static String getDeviceResolution(Activity activity) {
    if (deviceResolution == null) {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      int width = displayMetrics.widthPixels;
      int height = displayMetrics.heightPixels;
      // Taken from the default display on the first call, for example "1080x1920". Because it is
      // cached, it is not recomputed after rotation.
      deviceResolution = width + "x" + height;
    }
    return deviceResolution;
  }

  private static String getDeviceScreenScale(Activity activity) {
    if (deviceScreenScale == null) {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      float screenScale = displayMetrics.density;
      // The US locale keeps the decimal separator a dot, so a density of 1.5 becomes "1.50".
      deviceScreenScale = String.format(Locale.US, "%1.2f", screenScale);
    }
    return deviceScreenScale;
  }

  public static Gender getGender() {
    return gender;
  }

  private static String getGenderString() {
    if (gender == Gender.MALE) {
      return "m";
    } else if (gender == Gender.FEMALE) {
      return "f";
    }
    return "";
  }

  public static Location getLocation() {
    return location;
  }

  private static String getLocationString() {
    // Latitude and longitude with nine decimals, for example "37.774900000,-122.419400000". It is
    // empty when no location is set.
    return location != null ? String.format(Locale.US, "%1.9f,%1.9f", location.getLatitude(), location.getLongitude()) : "";
  }

  private static String getMacAddress(Activity activity) {
    if (macAddress == null) {
      try {
        WifiManager wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        macAddress = wifiInf.getMacAddress();
      } catch (Exception e) {
        // Any exception caches an empty string, so the lookup is not retried.
        macAddress = "";
      }
    }
    return macAddress;
  }

  static String getPackageName() {
    return activity.getPackageName();
  }

  private static String getTelephonyId(Activity activity) {
    try {
      TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      return telephonyManager.getDeviceId();
    } catch (Exception e) {
      return "missing";
    }
  }

  static boolean hasInitialized() {
    SharedPreferences preferences = activity.getSharedPreferences("tapfortap", Context.MODE_PRIVATE);
    // The key joins the package name and SDK_VERSION, for example "com.example-initialized-2.0.0".
    // A new SDK version therefore triggers a fresh check-in.
    return preferences.getBoolean(getPackageName() + "-initialized-" + SDK_VERSION, false);
  }

  public static void initialize(Activity activity, String apiKey) {
    if (activity == null) {
      Log.e(TAG, "Cannot initialize without an activity.");
      return;
    }
    if (apiKey == null) {
      Log.e(TAG, "Cannot initialize without a Tap for Tap API key.");
      return;
    }
    TapForTap.activity = activity;
    TapForTap.apiKey = apiKey;
    // Overrides any earlier manual setting of testMode.
    TapForTap.testMode = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    // Created before check-in because RequestTask reads the asset version from the manager.
    AssetManager.createManager(activity);
    // Checks in only when none is in flight and either this package and version has not succeeded
    // yet or the environment is not production.
    if (!initializing && (!hasInitialized() || !environment.equals("production"))) {
      initializing = true;
      Request request = new Request("check-in", new RequestListener() {

        public void onResult(String body, Map<String, String> requestTimes) {
          requestTimes.put("name", "check-in");
          Utils.addRequestTimes(requestTimes);
          initializing = false;
          // Uses the most recently stored activity, which may differ from the one passed to this
          // call.
          if (body.startsWith("created")) {
            new AlertDialog.Builder(TapForTap.activity).setTitle("New App")
                .setMessage("Alright, we created your app! You can manage it at developer.tapfortap.com.")
                .setNegativeButton("Sweet!", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                  }
                }).show();
          }
          // Only a successful check-in sets the flag, so a failed one is retried on the next
          // initialize.
          SharedPreferences preferences = TapForTap.activity.getSharedPreferences("tapfortap", Context.MODE_PRIVATE);
          Editor editor = preferences.edit();
          editor.putBoolean(getPackageName() + "-initialized-" + TapForTap.SDK_VERSION, true);
          editor.commit();
        }

        public void onFail(String reason) {
          initializing = false;
        }

      });
      new RequestTask().execute(request);
    }
  }

  static boolean isInitializing() {
    return initializing;
  }

  public static void setAge(int age) {
    TapForTap.age = age;
  }

  public static void setGender(Gender gender) {
    TapForTap.gender = gender;
  }

  public static void setLocation(Location location) {
    TapForTap.location = location;
  }

  static void showAppWall(Context context, String wallJson) {
    Intent intent = new Intent(context, TapForTapActivity.class);
    // The activity receives a helper class name, the cached "app-wall" HTML and the server's JSON.
    // showPitchPage passes the same extras with AppHelper and the "app" asset.
    intent.putExtra("helper-class", AppWallHelper.class.getName());
    intent.putExtra("html", AssetManager.getManager().get("app-wall"));
    intent.putExtra("json", wallJson);
    context.startActivity(intent);
  }

  static void showPitchPage(Context context, String pitchJson) {
    Intent intent = new Intent(context, TapForTapActivity.class);
    intent.putExtra("helper-class", AppHelper.class.getName());
    intent.putExtra("html", AssetManager.getManager().get("app"));
    intent.putExtra("json", pitchJson);
    context.startActivity(intent);
  }

  static String urlFor(String path) {
    String domain = DOMAIN;
    String port = PORT;
    if (environment.equals("development")) {
      domain = "dev2.tapfortap.com";
      port = "4004";
    }
    String scheme = port.equals("443") ? "https" : "http";
    return scheme + "://" + domain + ":" + port + "/" + API_VERSION + "/" + path;
  }

}
