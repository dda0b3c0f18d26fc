/*
 * When a media player finishes playing, calls onHideCustomView on the ui of the fullscreen holder
 * given at construction.
 */
package com.mobclix.android.sdk;

import android.media.MediaPlayer;

class FullscreenCompletionListener implements MediaPlayer.OnCompletionListener {

	MobclixBrowserActivity.FullscreenHolder holder;
	
	FullscreenCompletionListener(MobclixBrowserActivity.FullscreenHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		holder.ui.onHideCustomView();
	}

}
