// Stand-in for the ad SDK's core (outside code): the web view client MobclixWebView uses from
// API 11 on. There a page's request for mraid.js is answered with the web view's MRAID stub,
// where older systems inject the stub with javascript: loads.
package com.mobclix.android.sdk;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;

public class MobclixWebViewClientSdk11 extends MobclixWebViewClient {
	public MobclixWebViewClientSdk11(MobclixWebView webview) {
		super(webview);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if ("mraid.js".equals(Uri.parse(url).getLastPathSegment())) {
			return new WebResourceResponse("text/javascript", "UTF-8",
					new ByteArrayInputStream(webview.getMRAIDStub().getBytes()));
		}
		return super.shouldInterceptRequest(view, url);
	}
}
