// Stand-in for the ad SDK's core (outside code): one banner creative from the ad server's JSON,
// shown in a MobclixWebView in its banner view once its page has loaded.
package com.mobclix.android.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

class MobclixCreative {
	final MobclixAdView parentAdView;
	boolean hasAutoplayed = false;
	final Action action;
	final MobclixWebView webview;
	private final JSONArray onTouchUrls;

	/** Message 0: the creative's page has loaded, so the banner shows it. */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				parentAdView.removeAllViews();
				parentAdView.addView(webview);
			}
		}
	};

	MobclixCreative(MobclixAdView parentAdView, JSONObject creative) {
		this.parentAdView = parentAdView;
		onTouchUrls = creative.optJSONArray("onTouch");
		JSONObject action = creative.optJSONObject("action");
		this.action = new Action(action == null ? "null" : action.optString("type"),
				action == null ? null : action.optString("url"));
		webview = new MobclixWebView(this);
		webview.setAdHtml(creative.optString("html"));
		webview.loadAd();
	}

	void fireOnTouchTrackingPixels() {
		Mobclix.track(onTouchUrls);
	}

	/** What a touch on the creative does: "url" opens its URL; "null" (a link was followed) nothing. */
	class Action {
		String type;
		final String url;

		Action(String type, String url) {
			this.type = type;
			this.url = url;
		}

		void act() {
			if (type.equals("url")) {
				parentAdView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
	}
}
