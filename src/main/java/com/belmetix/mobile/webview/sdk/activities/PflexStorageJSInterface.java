/*
 * Gives page JavaScript access to the state, registration and additional data that BaseActivity
 * keeps, through @JavascriptInterface methods that each forward to one activity method. clearState
 * and saveState run the other way, from native code into the page, removing or setting the
 * restorePlacementState flag in the page's PFLEX.localStorage.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;

class PflexStorageJSInterface implements IPflexJSInterface {

	private BaseActivity baseActivity = null;
	/**
	 * Used only by clearState and saveState; the JavaScript-callable methods go through
	 * baseActivity instead.
	 */
	private WebView innerWebView = null;
	
	protected PflexStorageJSInterface(BaseActivity baseActivity, WebView webView)
	{
		this.baseActivity = baseActivity;
		this.innerWebView = webView;
	}

	public void clearState() {
		// This method is not annotated, so page script cannot call it. Loading a javascript: URL
		// runs the statement in the page currently shown.
		this.innerWebView.loadUrl("javascript:PFLEX.localStorage.removeItem('restorePlacementState');");
	}
	
	/**
	 * This method sets the restorePlacementState flag in the page's local
	 * storage.
	 */
	public void saveState() {
		this.innerWebView.loadUrl("javascript:PFLEX.localStorage.setItem('restorePlacementState',true);");
	}
	
	@JavascriptInterface
	public void removeItem(String key) {
		// Maps to clearStateData, so removeItem, getItem and setItem together act as a key-value
		// store held by the activity.
		this.baseActivity.clearStateData(key);
	}
	
	@JavascriptInterface
	public String getItem(String key) {
		return this.baseActivity.getStateData(key);
	}
	
	/**
	 * @param jsonObject
	 */
	@JavascriptInterface
	public void addAllRegistrationData(String jsonObject)
	{
		this.baseActivity.addAllRegistrationData(jsonObject);
	}
	
	/**
	 * @param key
	 * @param value
	 */
	@JavascriptInterface
	public void addRegistrationData(String key, String value) {
		this.baseActivity.addRegistrationData(key, value);
	}
	
	@JavascriptInterface
	public void clearRegistrationData()
	{
		this.baseActivity.clearRegistrationData();
	}
	
	@JavascriptInterface
	public String getAdditionalData(String key)
	{
		return this.baseActivity.getAdditionalData(key);
	}
	
	@JavascriptInterface
	public String getAllRegistrationData() {
		return this.baseActivity.getAllRegistrationData();
	}
	
	@JavascriptInterface
	public String getRegistrationData(String key)
	{
		return this.baseActivity.getRegistrationData(key);
	}
	
	@JavascriptInterface
	public boolean hasValidRegistrationData()
	{
		return this.baseActivity.hasValidRegistrationData();
	}
	
	@JavascriptInterface
	public void setAdditionalData(String key, String value)
	{
		 // The names differ on each side: page script calls setAdditionalData, and the activity
		 // method it reaches is saveAdditionalData.
		 this.baseActivity.saveAdditionalData(key, value);
	}
	
	/**
	 * @param key
	 * @param value
	 */
	@JavascriptInterface
	public void setItem(String key, String value) {
		this.baseActivity.saveStateData(key, value);
	}

}
