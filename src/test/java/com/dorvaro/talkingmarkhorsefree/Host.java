package com.dorvaro.talkingmarkhorsefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.android.vending.billing.MarketBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/**
 * What the host (Robolectric here) gives the app on a device: the app store's billing service to
 * bind (the stand-in from stubs/), media that plays for as long as the clips last, and a
 * microphone that delivers samples in real time (quiet unless a test feeds it).
 */
public final class Host {
	private Host() {
	}

	public static void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MarketBillingService.class), new MarketBillingService().onBind(null));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		PLAYERS.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
		microphone(() -> 0);
	}

	/** The media players the app has made since prepare(). */
	public static final List<ShadowMediaPlayer> PLAYERS = new CopyOnWriteArrayList<>();

	private static volatile IntSupplier loudness;

	/** Whether a player of the app is playing the raw clip. */
	public static boolean playing(Context context, int rawClip) {
		DataSource clip = DataSource.toDataSource(context,
				Uri.parse("android.resource://" + context.getPackageName() + "/" + rawClip));
		return PLAYERS.stream().anyMatch(p -> clip.equals(p.getDataSource())
				&& p.getState() == ShadowMediaPlayer.State.STARTED);
	}

	/**
	 * Sets what the microphone hears: each read delivers a square wave of the amplitude the
	 * supplier gives, paced like a real recorder.
	 */
	public static void microphone(IntSupplier amplitude) {
		loudness = amplitude;
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				short level = (short) loudness.getAsInt();
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (i % 2 == 0 ? level : -level);
				}
				pause(size * 1000L / record.getSampleRate());
				return size;
			}
		});
	}

	/**
	 * Launches Main through create, start and resume, as the launcher does, and reports the video
	 * prepared, as the device's media player would.
	 */
	public static ActivityController<Main> launch() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create().start()
				.resume().visible();
		idle();
		VideoView video = controller.get().findViewById(R.id.videoview);
		((DeviceVideoView) Shadow.extract(video)).prepared();
		return controller;
	}

	/** Runs what the app's threads have posted to the main thread so far. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Lets the app run for about the given time, its main thread keeping pace with its threads. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 20) {
			pause(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits in real time, as the app's own threads do. */
	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the app until the condition holds, failing after fifteen seconds, so a loaded machine still passes. */
	public static void until(BooleanSupplier condition) {
		for (int t = 0; !condition.getAsBoolean(); t += 20) {
			if (t > 15000) {
				throw new AssertionError("timed out");
			}
			run(20);
		}
	}

	/** The first view of the type in the tree, depth first, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
