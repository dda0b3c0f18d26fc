// Stand-in for the legacy AdMob SDK (outside code): a full-screen ad that loads through AdLoader
// and, when shown, is a plain dialog that reports its screen to the listener.
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd implements Ad {
	private final AdLoader loader = new AdLoader(this);
	private final Activity activity;
	private final String adUnitId;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public boolean isReady() {
		return loader.ready;
	}

	public void loadAd(AdRequest request) {
		loader.load(request);
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}

	public void show() {
		if (!loader.ready) {
			return;
		}
		loader.ready = false;
		Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		text.setText("Interstitial ad " + adUnitId);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (loader.listener != null) {
					loader.listener.onDismissScreen(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		if (loader.listener != null) {
			loader.listener.onPresentScreen(this);
		}
	}
}
