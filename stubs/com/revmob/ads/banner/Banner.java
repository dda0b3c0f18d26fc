// Stand-in for the RevMob SDK (outside code): a banner ad, a plain text view.
package com.revmob.ads.banner;

import android.content.Context;
import android.widget.TextView;

public class Banner extends TextView {
	public Banner(Context context, String appId) {
		super(context);
		setText("RevMob banner " + appId);
	}
}
