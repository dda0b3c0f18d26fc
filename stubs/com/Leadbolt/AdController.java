// Stand-in for the Leadbolt SDK (outside code): loading an ad shows it at once as a plain dialog
// on the activity, for the section id it was made with.
package com.Leadbolt;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public class AdController {
	private final Activity activity;
	private final String sectionId;

	public AdController(Activity activity, String sectionId) {
		this.activity = activity;
		this.sectionId = sectionId;
	}

	public void loadAd() {
		Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		text.setText("Leadbolt ad " + sectionId);
		dialog.setContentView(text);
		dialog.show();
	}
}
