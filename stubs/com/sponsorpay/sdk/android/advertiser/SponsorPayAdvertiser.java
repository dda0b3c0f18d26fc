// Stand-in for the SponsorPay offer wall SDK (outside code): remembers the install registration
// that the SDK would report to its server.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

public class SponsorPayAdvertiser {
	private static final String PREFS = "SponsorPayAdvertiser";

	public static void register(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("registered", true).apply();
	}
}
