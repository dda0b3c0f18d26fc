// Missing part of the ad SDK (outside code): the base of the registration screen.
package com.belmetix.mobile.webview.sdk.activities;

public abstract class SignUpActivity extends BaseActivity {

	/**
	 * The registration form reads its fields and stored values through the page's bridges, so
	 * there is nothing to prepare here; the page calls this again through the Activity bridge.
	 */
	@Override
	protected void initializeData() {
	}
}
