/*
 * Drives the launched Main with clicks, touches, menu items and lifecycle steps, then reads and
 * sets its private fields by reflection: the meters, recorder, track, threads, sound player and
 * recording file. Host.prepare records every media player and feeds a quiet microphone, and
 * Host.launch reports the video prepared. assertActs waits until a clip's player has started,
 * checks that the DeviceVideoView shadow recorded the scene's seek, then clears the recorded seeks
 * so the next check sees only new ones.
 */
package com.dorvaro.talkingmarkhorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private ActivityController<Main> controller;
	private Main main;
	private VideoView video;

	@Before
	public void launch() {
		Host.prepare();
		controller = Host.launch();
		main = controller.get();
		video = main.findViewById(R.id.videoview);
	}

	@After
	public void finish() {
		controller.pause().stop().destroy();
	}

	/**
	 * The generic getField is inferred as int, so the field must be an int.
	 */
	private int meter(String name) {
		return ReflectionHelpers.getField(main, name);
	}

	private void setMeter(String name, int value) {
		ReflectionHelpers.setField(main, name, value);
	}

	/** Waits for the clip to be played by SoundPlayer, then checks the video sought its scene. */
	private void assertActs(int rawClip, int seek) {
		Host.until(() -> Host.playing(main, rawClip));
		assertTrue(videoShadow().seeks.contains(seek));
		// Clearing keeps a seek from this check from satisfying a later one.
		videoShadow().seeks.clear();
	}

	private DeviceVideoView videoShadow() {
		return Shadow.extract(video);
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both now, and metaState is 0; only the action and position
		// vary.
		main.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void startShowsTheHorseAndPlaysTheIdleClip() {
		// The video must come from the raw resource named in Config.
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/raw/" + Config.VIDEO_NAME));
		assertNotNull(main.findViewById(R.id.lovemeter));
		assertNotNull(main.findViewById(R.id.hungrymeter));
		for (int id : new int[] { R.id.button01Button, R.id.button02Button, R.id.button03Button,
				R.id.button04Button, R.id.buyAppButton }) {
			assertTrue(main.findViewById(id).isShown());
		}
		Host.until(() -> video.isPlaying() && video.getCurrentPosition() == 100);
		AudioRecord record = ReflectionHelpers.getField(main, "audioRecord");
		// Recording starts on the app's own thread, so the state is polled, not read once.
		Host.until(() -> record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
	}

	@Test
	public void buttonsPlayTheirClipAndMoveTheMeters() {
		// Row layout is button, clip, seek in ms, love change, hunger change. For example,
		// button02 plays eating, seeks to 41100, and adds 1 to love and 15 to hunger.
		int[][] buttons = { { R.id.button01Button, R.raw.legdance, 35100, 1, -4 },
				{ R.id.button02Button, R.raw.eating, 41100, 1, 15 },
				{ R.id.button03Button, R.raw.shaking, 33100, 1, -4 },
				{ R.id.button04Button, R.raw.snnieze, 27800, 1, -4 } };
		for (int[] b : buttons) {
			// Each meter is compared with the value read just before its click, not with a fixed
			// number.
			int love = meter("loveMeter");
			int hunger = meter("hungryMeter");
			main.findViewById(b[0]).performClick();
			assertEquals(love + b[3], meter("loveMeter"));
			assertEquals(hunger + b[4], meter("hungryMeter"));
			assertActs(b[1], b[2]);
		}
	}

	@Test
	public void meterChangesPastTheEndsAreDropped() {
		// Eating would take love from 99 to 100 and hunger from 90 to 105. Both stay unchanged, so
		// neither change is applied.
		setMeter("loveMeter", 99);
		setMeter("hungryMeter", 90);
		main.findViewById(R.id.button02Button).performClick();
		assertEquals(99, meter("loveMeter"));
		assertEquals(90, meter("hungryMeter"));
	}

	@Test
	public void touchesOnTheBodyAct() {
		// The screen is 320 x 470 px, so the 360 x 576 grid scales by 0.89 and 0.82.
		tap(200, 200);
		assertActs(R.raw.headhit, 38100);
		tap(50, 300);
		assertActs(R.raw.backhip, 48590);
		tap(200, 380);
		assertActs(R.raw.beeboe, 45300);
		int love = meter("loveMeter");
		// A down followed by a move, with no up, adds 15 to love and plays the smile clip.
		touch(MotionEvent.ACTION_DOWN, 100, 250);
		touch(MotionEvent.ACTION_MOVE, 150, 300);
		assertEquals(love + 15, meter("loveMeter"));
		assertActs(R.raw.smile, 31100);
	}

	@Test
	public void aTapOffTheBodyOrADragDoesNothing() {
		int love = meter("loveMeter");
		// A tap at (10, 20) is off the body. A down and up 90 px apart counts as a drag. Neither
		// changes love or starts the sound player.
		tap(10, 20);
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_UP, 200, 290);
		assertEquals(love, meter("loveMeter"));
		assertFalse(((SoundPlayer) ReflectionHelpers.getField(main, "soundPlayer")).isPlaying);
	}

	@Test
	public void metersFallOverTimeAndShowTheirLevel() {
		int love = meter("loveMeter");
		int hunger = meter("hungryMeter");
		// The meters thread lowers hunger over time, and love has fallen too by the time hunger
		// has.
		Host.until(() -> meter("hungryMeter") < hunger);
		assertTrue(meter("loveMeter") < love);

		ImageView heart = main.findViewById(R.id.lovemeter);
		ImageView hungry = main.findViewById(R.id.hungrymeter);
		// Row layout is value, heart image, hunger image. 80 and 50 are the lowest values of the
		// upper two bands: 80 is happy with meter3, 79 and 50 are medium with meter2, and 49 is
		// angry with meter1.
		int[][] levels = { { 90, R.drawable.hearthappy, R.drawable.meter3 },
				{ 80, R.drawable.hearthappy, R.drawable.meter3 },
				{ 79, R.drawable.heartmedium, R.drawable.meter2 },
				{ 50, R.drawable.heartmedium, R.drawable.meter2 },
				{ 49, R.drawable.heartangry, R.drawable.meter1 } };
		for (int[] level : levels) {
			setMeter("loveMeter", level[0]);
			setMeter("hungryMeter", level[0]);
			// Polled with Host.until, so the app has time to redraw from the new values.
			Host.until(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == level[1]
					&& shadowOf(hungry.getDrawable()).getCreatedFromResId() == level[2]);
		}
	}

	@Test
	public void loudSpeechIsReplayedFasterAndQuietIsNot() {
		AudioRecord record = ReflectionHelpers.getField(main, "audioRecord");
		AudioTrack track = ReflectionHelpers.getField(main, "audioTrack");
		// The track plays at 1.8 times the recording rate, truncated; a 8000 Hz record would give
		// 14400 Hz.
		assertEquals((int) (record.getSampleRate() * 1.8), track.getSampleRate());
		// With the quiet microphone from prepare, 1.5 seconds pass without any playback.
		for (int t = 0; t < 1500; t += 100) {
			Host.run(100);
			assertNotEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		}
		// Three loud reads (the first after a start is ignored), then quiet until the take ends.
		int[] reads = { 0 };
		// The count is held in an array so the lambda can change it: reads 0 to 2 return 20000,
		// and later reads return 0.
		Host.microphone(() -> reads[0]++ < 3 ? 20000 : 0);
		Host.until(() -> track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		// The take was written to the recording file before playback began.
		assertTrue(ReflectionHelpers.<File>getField(main, "recordingFile").length() > 0);
	}

	@Test
	public void menuRatesTheAppAndShowsHelp() {
		shadowOf(main).clickMenuItem(R.id.rate);
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate opens the store's details page for the app's own package.
		assertEquals("market://details?id=com.dorvaro.talkingmarkhorsefree", rate.getDataString());

		shadowOf(main).clickMenuItem(R.id.help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// The help dialog's content holds a ScrollView, and its first child is the TextView
		// showing help_text.
		ScrollView scroll = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(main.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void pauseStopsTheWorkAndResumeStartsItAgain() {
		main.findViewById(R.id.button01Button).performClick();
		assertActs(R.raw.legdance, 35100);
		Thread meters = ReflectionHelpers.getField(main, "metersThread");
		AudioRecord record = ReflectionHelpers.getField(main, "audioRecord");
		// Pause must end the meters thread, leave the recorder uninitialized, and bring every
		// player made since prepare to END.
		controller.pause();
		Host.until(() -> !meters.isAlive());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
		assertTrue(Host.PLAYERS.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));

		controller.resume();
		// Resume must start a new meters thread and open a new, initialized recorder.
		Thread restarted = ReflectionHelpers.getField(main, "metersThread");
		assertTrue(restarted != meters && restarted.isAlive());
		AudioRecord reopened = ReflectionHelpers.getField(main, "audioRecord");
		assertEquals(AudioRecord.STATE_INITIALIZED, reopened.getState());

		// A resume right after a pause, while the loops sleep: the old loops still end.
		Thread values = ReflectionHelpers.getField(main, "valuesThread");
		// Pausing and resuming at once, while the loops sleep, must still end both threads from
		// before.
		controller.pause().resume();
		Host.until(() -> !restarted.isAlive() && !values.isAlive());
	}
}
