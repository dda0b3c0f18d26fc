/*
 * Subclass that fills the WebView with either the single-offer or the multi-offer page, depending
 * on an intent extra, and ends itself when no page path is found.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.os.Bundle;
import android.util.Log;

import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;

public class MultiOfferActivity extends BaseActivity {

	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);		
	}

    @Override
	protected void initializeData() {
	}

	@Override
	protected void setUpViews() {		
		webView = setUpWebview();
		// The boolean "singleoffer" extra selects the single-offer page; otherwise the multi-offer
		// page is used.
		boolean checkForSingleOffer = this.getIntent().getExtras().getBoolean("singleoffer");		
		String htmlPath = null;
		if(checkForSingleOffer)	{
			htmlPath = HtmlPageRegistry.getInstance(getApplicationContext()).getSingleOfferHtmlPath(this, false);
		} else {
			htmlPath = HtmlPageRegistry.getInstance(getApplicationContext()).getMultiOfferHtmlPath(this, false);
		}
		if(htmlPath==null) {
			Log.e("Belmetix SDK", "Path to multioffer html page is not found.");
			// The loading dialog is dismissed before finishing so that it does not outlive the
			// activity.
			cancelProgressDialog();	
			finish();
			return;
		}		
		webView.loadUrl(htmlPath);
	}
	
}
