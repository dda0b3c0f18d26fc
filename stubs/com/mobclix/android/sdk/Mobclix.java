// Stand-in for the ad SDK's core (outside code): the SDK singleton with the ad server's address,
// the autoplay interval, the hand-over of views to MobclixBrowserActivity and the small helpers
// the SDK's views share (dialog listeners, image fetches).
package com.mobclix.android.sdk;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class Mobclix {
	private static final String TAG = "Mobclix";
	private static final Mobclix INSTANCE = new Mobclix();

	/** The ad server's address; a run points it at its own server. */
	public static String adServer = "http://ads.adserver.example";

	/** The least time in ms between two autoplays in ads of one size. */
	long autoplayInterval = 10 * 60 * 1000;

	/** The views MobclixBrowserActivity takes over: an ad's web view and its custom video view. */
	SoftReference<MobclixWebView> cameraWebview = null;
	SoftReference<View> secondaryView = null;
	/** The loaded full-screen ad MobclixBrowserActivity is to show. */
	MobclixWebView fullScreenWebview = null;

	static Mobclix getInstance() {
		return INSTANCE;
	}

	boolean hasBeenIntervalSinceLastAutoplay(String size) {
		Long last = MobclixAdView.lastAutoplayTime.get(size);
		return last == null || System.currentTimeMillis() - last >= autoplayInterval;
	}

	String getMraidBootLoaderUrl() {
		return adServer + "/mraid/bootloader.js";
	}

	/** The body of a GET of the URL, or null when the request fails or is not answered with 200. */
	static byte[] get(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.v(TAG, url + " answered " + connection.getResponseCode());
					return null;
				}
				return connection.getInputStream().readAllBytes();
			} finally {
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			Log.v(TAG, "Request failed: " + url, e);
			return null;
		}
	}

	/** Fetches each of the tracking URLs in the background. */
	static void track(JSONArray urls) {
		for (int i = 0; urls != null && i < urls.length(); i++) {
			new Thread(new FetchImageThread(urls.optString(i), new BitmapHandler())).start();
		}
	}

	/** A dialog button's listener made with the objects its click works on; the click uses its own. */
	abstract static class ObjectOnClickListener implements DialogInterface.OnClickListener {
		ObjectOnClickListener(Object obj) {
		}

		ObjectOnClickListener(Object obj1, Object obj2) {
		}
	}

	/** Fetches an image (or a tracking pixel) and hands it to its handler on the main thread. */
	static class FetchImageThread implements Runnable {
		private final String url;
		private final BitmapHandler handler;

		FetchImageThread(String url, BitmapHandler handler) {
			this.url = url;
			this.handler = handler;
		}

		public void run() {
			byte[] image = get(url);
			if (image != null) {
				handler.setBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			}
			handler.sendEmptyMessage(0);
		}
	}

	/** Receives a fetched image on the main thread; subclasses show it in handleMessage. */
	static class BitmapHandler extends Handler {
		protected Bitmap bitmap = null;

		BitmapHandler() {
			super(Looper.getMainLooper());
		}

		void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}
}
