// Stand-in for the ad SDK's core (outside code): the full-screen ad. It asks the ad server
// (Mobclix.adServer) for its creatives, picks one with MobclixCreativeManager, loads it in a
// MobclixWebView and, once the page has loaded, shows it full screen in MobclixBrowserActivity.
// A failed request or no creative to show shows nothing.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieSyncManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobclixFullScreenAdView {
	private static final String TAG = "MobclixFullScreenAdView";
	/** The ad network whose creatives (HTML) this SDK shows itself. */
	static final String AD_NETWORK = "mobclix";

	/** The activity the ad shows over; MobclixBrowserActivity once it shows the ad. */
	Activity activity;
	String overrideAdUrlForAdView = null;
	private JSONArray onTouchUrls = null;

	public MobclixFullScreenAdView(Activity activity) {
		this.activity = activity;
		CookieSyncManager.createInstance(activity);
	}

	Activity getActivity() {
		return activity;
	}

	public void requestAndDisplayAd() {
		Uri.Builder request = Uri.parse(Mobclix.adServer + "/fullscreen").buildUpon()
				.appendQueryParameter("app", activity.getPackageName());
		String odin1 = ODIN.getODIN1(activity);
		if (odin1 != null) {
			request.appendQueryParameter("odin1", odin1);
		}
		final String url = request.build().toString();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final byte[] response = Mobclix.get(url);
				main.post(new Runnable() {
					public void run() {
						display(response == null ? null : new String(response));
					}
				});
			}
		}).start();
	}

	private void display(String response) {
		JSONObject creative = response == null ? null : pickCreative(new MobclixCreativeManager(response, 0));
		if (creative == null) {
			Log.v(TAG, "No ad to show");
			return;
		}
		onTouchUrls = creative.optJSONArray("onTouch");
		MobclixWebView webview = new MobclixWebView(this);
		webview.setAdHtml(creative.optString("html"));
		webview.loadAd();
	}

	/**
	 * The first creative of this SDK's own network; a fallback creative only when no other is
	 * there. Creatives of other networks are passed over. Null when none is left.
	 */
	static JSONObject pickCreative(MobclixCreativeManager creatives) {
		JSONObject fallback = null;
		do {
			int idx = creatives.getIndex();
			JSONObject creative = creatives.getCreative();
			if (AD_NETWORK.equals(creatives.getAdNetwork(idx)) && creative.has("html")) {
				if (!creatives.getIsFallback(idx)) {
					return creative;
				}
				if (fallback == null) {
					fallback = creative;
				}
			}
		} while (creatives.nextCreative());
		return fallback;
	}

	/** The ad's page has loaded: MobclixBrowserActivity takes its web view and shows it. */
	void onPageFinished(MobclixWebView webview) {
		Mobclix.getInstance().fullScreenWebview = webview;
		String packageName = activity.getPackageName();
		activity.startActivity(new Intent().setClassName(packageName, MobclixBrowserActivity.class.getName())
				.putExtra(packageName + ".type", "fullscreen"));
	}

	void fireOnTouchTrackingPixels() {
		Mobclix.track(onTouchUrls);
	}
}
