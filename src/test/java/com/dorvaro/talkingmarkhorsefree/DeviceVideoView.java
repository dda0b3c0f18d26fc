package com.dorvaro.talkingmarkhorsefree;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's VideoView: as on a device, it is not playing until its media player has prepared
 * the video, whatever start() was called before.
 */
@Implements(VideoView.class)
public class DeviceVideoView extends ShadowVideoView {
	private boolean prepared;
	/** The positions the app has sought, in order. */
	final List<Integer> seeks = new CopyOnWriteArrayList<>();

	@Implementation
	@Override
	protected boolean isPlaying() {
		return prepared && super.isPlaying();
	}

	@Implementation
	@Override
	protected void seekTo(int msec) {
		seeks.add(msec);
		super.seekTo(msec);
	}

	/** Reports the video prepared to the app's listener, then plays, as the device does. */
	void prepared() {
		getOnPreparedListener().onPrepared(null);
		prepared = true;
	}
}
