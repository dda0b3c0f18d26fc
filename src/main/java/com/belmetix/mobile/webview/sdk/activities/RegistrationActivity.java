package com.belmetix.mobile.webview.sdk.activities;

import android.os.Bundle;
import android.util.Log;

import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;

/**
 * An activity to render registration form, and uses
 * webview to load HTML form pages
 *
 */
public class RegistrationActivity extends SignUpActivity {

    /**
     * Override {@link SignUpActivity#onSaveInstanceState(Bundle)}
     * Only defers to the superclass
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setUpViews() {
        
        // webView is assigned before the path lookup, so it is already set when the activity
        // finishes early.
        webView = setUpWebview();
        String regHtmlPath = 
                    HtmlPageRegistry.getInstance(getApplicationContext()).
                        getRegistrationHtmlPath(this, false);
        // With no registration page the progress dialog is dismissed and the activity closes;
        // returning here keeps loadUrl from running.
        if (regHtmlPath == null) {
            Log.e("Belmetix SDK", "Path to registration html page is not found.");
            cancelProgressDialog();
            finish();
            return;
        }
        
        webView.loadUrl(regHtmlPath);        
    }
}
