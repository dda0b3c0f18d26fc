package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.IPflexJSInterface;
import com.belmetix.mobile.webview.utilities.VersionHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides public methods in the activity class to which JavaScript should
 * have access to.
 */
class PflexJSInterface implements IPflexJSInterface {

	private BaseActivity baseActivity = null;
	private WebView innerWebView = null;

	protected PflexJSInterface(BaseActivity baseActivity, WebView webView) {
		this.baseActivity = baseActivity;
		this.innerWebView = webView;
	}

	/**
	 * Pass-through method for javascript, which adds a cpi notification.
	 * 
	 * @param notificationData The notification's offer data as JSON.
	 * @param displayedOffers
	 */
	@JavascriptInterface
	public void addCpiNotification(String notificationData, String displayedOffers) {
		this.baseActivity.addCpiNotification(notificationData, displayedOffers);
	}

	/**
	 * This method passes an http request with the headers given as a json
	 * object to the activity.
	 * 
	 * @param url
	 * @param isGet
	 * @param httpHeaders
	 */
	@JavascriptInterface
	public void asyncHttpRequest(String url, boolean isGet, String httpHeaders){
		// If httpHeaders is not a JSON object, the request is still made, just without headers. A
		// failure part way through keeps the headers already read.
		Map<String, String> headers = new HashMap<String, String>();
		try {
			JSONObject headersJson = new JSONObject(httpHeaders);
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = headersJson.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				headers.put(key, headersJson.getString(key));
			}
		} catch (JSONException e) {
			Log.e("Belmetix SDK",
					"Error reading json object for headers", e);
		}
		this.baseActivity.asyncHttpRequest(url, isGet, headers);
	}
	
	@JavascriptInterface
	public void cancelProgressDialog() {
		this.baseActivity.cancelProgressDialog();
	}

	@JavascriptInterface
	public void finishActivity() {
		// The result is set before finish() so the caller receives RESULT_OK.
		this.baseActivity.setResult(Activity.RESULT_OK);
		this.baseActivity.finish();
	}

	@JavascriptInterface
	public String getAppInfoJsonContent() {
		return this.baseActivity.getAppInfoJsonContent();
	}

	@JavascriptInterface
	public String getBasePath() {
		return this.baseActivity.getBasePath();
	}

	/**
	 * This method will return the current locale of the device
	 * 
	 * @return Returns the device locale
	 */
	@JavascriptInterface
	public String getLocale() {
		// Only the language code is returned, e.g. "en" for an en_US device, without the country.
		return Locale.getDefault().getLanguage();
	}

	@JavascriptInterface
	public String initializeData()
	{

		this.baseActivity.initializeData();
		
		// These flags are read after initializeData() has run on the activity.
		boolean signUpRequired = AdManager.getAdManagerInstance(
				this.baseActivity.getApplication()).isRegistrationRequired();
		
		boolean multiAds = AdManager.getAdManagerInstance(
				this.baseActivity.getApplication()).isShowingMultiAdView();
		
		String themeName = AdManager.getAdManagerInstance(
				this.baseActivity.getApplication()).getInstanceAdConfig().getThemeName();
		
		JSONArray styles = AdManager.getAdManagerInstance(
				this.baseActivity.getApplication()).getInstanceAdConfig().getStylesJson();
	
		try {
			JSONObject statusJson = new JSONObject();
			statusJson.put("signUpRequired", signUpRequired);
			statusJson.put("showMultiAd", multiAds);
			// themeName and styles are left out of the JSON when they are null.
			if(themeName != null)
				statusJson.put("themeName", themeName);
			if(styles != null)
				statusJson.put("styles", styles);
	        return statusJson.toString();        
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error while creating json object");
			// The page receives null when the status JSON cannot be built.
			return null;
		}
	}
	
	/**
	 * This method returns whether the device is online or not.
	 * 
	 * @return Returns true if the device is online, false otherwise.
	 */
	@JavascriptInterface
	public boolean isOnline() {
		return this.baseActivity.isOnline();
	}

	/**
	 * This method will log a message to the Android log
	 * 
	 * @param message
	 */
	@JavascriptInterface
	public void logMessage(String message) {
		Log.d("Belmetix SDK", this.baseActivity.getClass().getName() + " - " + message);
	}

	@JavascriptInterface
	public void showKeyboard() {
		
		// The keyboard is toggled only when the SDK version code is 8 or higher. The version
		// string must parse as an integer, or parseInt throws NumberFormatException.
		if (Integer.parseInt(VersionHelper.getInstance(this.baseActivity.getApplicationContext())
				.getAndroidOsSdkVersionCode()) >= Build.VERSION_CODES.FROYO) {
			InputMethodManager imm = (InputMethodManager) this.baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, 0);
		}
	}

	@JavascriptInterface
	public void startProgressDialog() {
		this.baseActivity.startProgressDialog();
	}

}
