// Stand-in for the ad SDK's core (outside code): a banner view of one ad size, with its listeners
// and its autoplay settings. It shows the creatives given to it (MobclixCreative).
package com.mobclix.android.sdk;

import android.app.Activity;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MobclixAdView extends RelativeLayout {
	/** The last time in ms an ad of each size played by itself. */
	static final Map<String, Long> lastAutoplayTime = new HashMap<String, Long>();

	String size;
	boolean autoplay = false;
	String overrideAdUrlForAdView = null;
	final Set<MobclixAdViewListener> listeners = new HashSet<MobclixAdViewListener>();

	public MobclixAdView(Activity activity, String size) {
		super(activity);
		this.size = size;
		CookieSyncManager.createInstance(activity);
	}

	String getSize() {
		return size;
	}

	boolean allowAutoplay() {
		return autoplay;
	}
}
