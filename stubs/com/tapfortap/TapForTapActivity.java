// Stand-in for the SDK's missing part (outside code): the screen that shows the SDK's web pages.
// It reads the extras the SDK sets ("helper-class", "html", "json" or just "url"), creates the
// named helper and hands it its WebView's links, the page-loaded event and the back key.
package com.tapfortap;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TapForTapActivity extends Activity {

    private WebActivityHelper helper;
    private WebView webView;
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String helperClass = getIntent().getStringExtra("helper-class");
        json = getIntent().getStringExtra("json");
        try {
            // An internal link names no helper: its page gets the default one.
            helper = helperClass == null ? new DefaultWebActivityHelper()
                    : (WebActivityHelper) Class.forName(helperClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No web helper " + helperClass, e);
        }
        helper.setWebActivity(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return helper.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                helper.onReady(TapForTapActivity.this, json);
            }
        });
        setContentView(webView);

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        if (!helper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    String getJson() {
        return json;
    }

    WebView getWebView() {
        return webView;
    }
}
