// Stand-in for the legacy AdMob SDK (outside code): a banner view that loads through AdLoader and,
// once loaded, shows a plain banner naming its ad unit id.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
	private final TextView banner;
	private final AdLoader loader = new AdLoader(this) {
		void loaded() {
			banner.setVisibility(VISIBLE);
		}
	};

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		banner = new TextView(activity);
		banner.setText("Banner ad " + adUnitId);
		banner.setGravity(Gravity.CENTER);
		banner.setPadding(0, 24, 0, 24);
		banner.setBackgroundColor(Color.YELLOW);
		banner.setTextColor(Color.BLACK);
		banner.setVisibility(GONE);
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public boolean isReady() {
		return loader.ready;
	}

	public void loadAd(AdRequest request) {
		loader.load(request);
	}

	public void setAdListener(AdListener listener) {
		loader.listener = listener;
	}
}
