// Stand-in for the RevMob SDK (outside code): a full-screen ad, a plain full-screen dialog that a
// tap closes.
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public class Fullscreen {
	private final Activity activity;
	private final String appId;

	public Fullscreen(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public void show() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(activity);
		text.setText("RevMob fullscreen ad " + appId);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.show();
	}
}
