// Stand-in for the SponsorPay offer wall SDK (outside code): a plain screen in place of the offer
// wall, naming the item it would unlock.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferWallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Offer wall: " + getIntent().getStringExtra(SponsorPayPublisher.EXTRA_ITEM_NAME));
		setContentView(text);
	}
}
