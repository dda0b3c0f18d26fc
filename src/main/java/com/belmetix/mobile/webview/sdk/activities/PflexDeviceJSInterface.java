package com.belmetix.mobile.webview.sdk.activities;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;
import com.belmetix.mobile.webview.utilities.DeviceHelper;

/**
 * Exposes device readings to the page's JavaScript. getAllDeviceData passes the application
 * context, the other DeviceHelper calls pass the activity itself, and getDeviceData delegates to
 * the activity.
 */
class PflexDeviceJSInterface implements IPflexJSInterface {

	private BaseActivity baseActivity = null;
	
	protected PflexDeviceJSInterface(BaseActivity baseActivity)
	{
		this.baseActivity = baseActivity;
	}
	
	public String getAllDeviceData() {
		return DeviceHelper.getAllDeviceData(this.baseActivity.getApplicationContext());
	}

	public String getDeviceConfig() {
		return DeviceHelper.getDeviceConfig(this.baseActivity);
	}

	public String getDeviceData(String dataKey) {
		return this.baseActivity.getDeviceData(dataKey);
	}

	public int getScreenDensity() {
		return DeviceHelper.getScreenDensity(this.baseActivity);
	}

	public int getScreenHeight() {
		return DeviceHelper.getScreenHeight(this.baseActivity);
	}

	public int getScreenOrientation() {
		return DeviceHelper.getScreenOrientation(this.baseActivity);
	}

	public int getScreenSize() {
		return DeviceHelper.getScreenSize(this.baseActivity);
	}
	
	public int getScreenWidth() {
		return DeviceHelper.getScreenWidth(this.baseActivity);
	}
	
}
