package com.belmetix.mobile.webview.sdk.activities;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom implementation of {@link WebViewClient}
 *
 */
class PflexWebViewClient extends WebViewClient {

    // The base activity that this object is created
    BaseActivity baseActivity = null;

    /**
     * Constructor
     *
     * @param baseActivity The base activity that this object is created
     */
    public PflexWebViewClient(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Implement {@link WebViewClient#onReceivedError(WebView, int, String, String)}
     */
    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // Errors are only logged; the WebView's own error page, if any, is left as it is.
        Log.d("Belmetix SDK", "Webview error is " +  description);
    }

    /**
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String) 
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        
        // The suffix check ignores case because the URL is lowercased only for the test; the URL
        // itself is used with its original case.
        if(url != null && url.toLowerCase().endsWith("#new")){
            String newUrl = url.substring(0, url.length() - "#new".length());
            // Launch the phone's default browser if url ends with #new
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                    Uri.parse(newUrl));
            // The "#new" suffix is dropped before the URL is handed to the system, so
            // "page.html#new" opens "page.html" in the default browser rather than in this
            // WebView.
            view.getContext().startActivity(browserIntent);
        }else{
            // Load this url on Webview
            view.loadUrl(url);
        }
        // True is returned on both branches, so this client handles every navigation itself,
        // either through a browser intent or by calling loadUrl.
        return true;
    }

}
