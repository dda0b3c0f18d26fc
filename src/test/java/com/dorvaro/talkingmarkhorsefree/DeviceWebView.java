package com.dorvaro.talkingmarkhorsefree;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView: as on a device, a page it is asked to load loads, and its client hears
 * that the page started and finished; a javascript: URL runs in the page and loads none.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			performNoPageLoadClientCallbacks();
		} else {
			performSuccessfulPageLoadClientCallbacks();
		}
		super.loadUrl(url);
	}
}
