/*
 * Declares the ad settings that AdManager reads when deciding whether and which ad activity to
 * start: launch interval, registration mode, first-launch, registration and single-offer flags,
 * plus locale, device-data, notification and styling values. AdManager calls
 * saveToSharedPreferences after each change it makes, passing an Editor that is null when no
 * application is set.
 */
package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

import org.json.JSONArray;

public interface IAdConfig {
	public boolean addStyle(Map<String, String> styles);
	public String getAppName();
	public String getDefaultLocale();
	/**
	 * AdManager.shouldLaunchOnInterval treats 0 as every launch after the first and otherwise
	 * tests the launch count modulo this value; for example, interval 3 with first launch shown
	 * gives launches 1, 4, 7.
	 */
	public int getLaunchInterval();
	public JSONArray getStylesJson();
	public String getThemeName();
	public boolean getUseUDIDTracking();
	public boolean isAllowReadDeviceData();
	public boolean isRegistrationRequired();
	public boolean isShowAdAfterRegistration();
	public boolean isShowNotificationforCpi();
	public boolean isShowOnFirstLaunch();
	public boolean isWithRegistration();
	public boolean isWithSingleOffer();
	public IAdManager.RegistrationMode getRegistrationMode();
	public void saveToSharedPreferences(Editor editor);
  public void setAllowReadDeviceData(boolean allowReadDeviceData);
  public void setAppName(String name);
	public void setDefaultLocale(String defaultLocale);
	/**
	 * AdManager.initializeInstance passes the "Belmetix" private preferences and an editor on that
	 * same file.
	 */
	public void setFromSharedPreferences(SharedPreferences preferences, Editor editor);
	public void setLaunchInterval(int launchInterval);
	public void setRegistrationMode(IAdManager.RegistrationMode registrationMode);
	public void setRegistrationRequired(boolean showRegistration);
	public void setShowAdAfterRegistration(boolean showMultiAfterRegistration);
	public void setShowNotificationforCpi(boolean showNotificationforCpi);
	public void setShowOnFirstLaunch(boolean showOnFirstLaunch);
	public void setThemeName(String themeName);
	public void setUseUDIDTracking(boolean trackingUDID);
	public void setWithRegistration(boolean withRegistration);
  public void setWithSingleOffer(boolean withSingleOffer);
}
