// Stand-in for the Chartboost SDK (outside code): the shared instance takes the app id and
// signature, install() starts its session with them, and an interstitial is a plain dialog on
// the activity, shown only once installed.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

public class ChartBoost {
	private static final String TAG = "ChartBoost";
	private static ChartBoost shared;

	private Context context;
	private String appId;
	private String appSignature;
	private String installedAppId;

	public static ChartBoost getSharedChartBoost(Context context) {
		if (shared == null) {
			shared = new ChartBoost();
		}
		shared.context = context;
		return shared;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public void install() {
		installedAppId = null;
		if (appId == null || appSignature == null) {
			Log.w(TAG, "install needs the app id and signature");
			return;
		}
		installedAppId = appId;
		Log.i(TAG, "installed for " + appId);
	}

	public void showInterstitial() {
		if (installedAppId == null || !(context instanceof Activity)) {
			Log.w(TAG, "no interstitial before install() on an activity");
			return;
		}
		Dialog dialog = new Dialog(context);
		TextView text = new TextView(context);
		text.setText("Chartboost interstitial " + installedAppId);
		dialog.setContentView(text);
		dialog.show();
	}
}
