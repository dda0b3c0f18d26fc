/*
 * Tests the AppLift custom events against a local AppBrain ad server. Each test prepares the host,
 * starts the server, points AppBrainCore at it and launches Main. Interstitial tests go through
 * requestInterstitial, which returns the intent the shown ad started; screenTexts builds that
 * screen to read its texts. Starting the SDK runs a background update, and awaitPackageUpdate
 * waits for it before the test reads the server's count of data requests.
 */
package com.dorvaro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.appbrain.AdServer;
import com.appbrain.AppBrainBanner;
import com.appbrain.core.AppBrainCore;
import com.appbrain.core.InterstitialActivity;
import com.appbrain.core.LocalizedStrings;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;
import com.dorvaro.talkingmarkhorsefree.R;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLiftTest {
	private AdServer server;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void start() throws Exception {
		Host.prepare();
		server = AdServer.start();
		// The URL is set before Main is launched, so the SDK uses this server from its first
		// request on.
		AppBrainCore.serverUrl = server.url();
		controller = Host.launch();
		main = controller.get();
	}

	@After
	public void stop() {
		// The activity is torn down before its server is stopped.
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void interstitialRequestStartsTheSdkAndShowsItsScreen() {
		Intent shown = requestInterstitial();
		assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());
		List<String> texts = screenTexts(shown);
		// Texts come depth first through the screen's view tree, so index 0 is the first text
		// shown and index 3 the fourth.
		assertEquals("More free apps", texts.get(0));
		assertEquals("Not now", texts.get(3));
		// Starting the SDK updated the installed packages from the server's data file.
		awaitPackageUpdate();
		// Exactly one data request means this single interstitial started exactly one update.
		assertEquals(1, server.dataRequests.get());
	}

	@Test
	@Config(qualifiers = "it")
	public void bannerRequestAddsAnItemInTheDevicesLanguage() throws Exception {
		LinearLayout layout = main.findViewById(R.id.mainLayout);
		// The request hands its banner to the mediation and adds none itself.
		int views = layout.getChildCount();
		MediationExample.Heard mediation = new MediationExample.Heard();
		// Called directly with a Heard listener: the banner reaches the listener as a view, and
		// the layout's child count stays the same.
		new AppLiftBannerAd().requestBannerAd(mediation, main, "", "", AdSize.BANNER, new MediationAdRequest());
		assertEquals(views, layout.getChildCount());
		assertTrue(mediation.calls.get(0) instanceof AppBrainBanner);
		// Requested again through MediationExample, whose listener adds the banner to mainLayout,
		// so it is the layout's last child.
		MediationExample.request("com.dorvaro.ads.AppLiftBannerAd", main);
		View banner = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(banner instanceof AppBrainBanner);
		List<String> texts = MediationExample.texts(banner);
		List<String> italian = new ArrayList<>();
		// The banner's headline must be one of the seven Italian strings at indices 4 through 10,
		// since the test runs with the "it" qualifier.
		for (int i = 4; i <= 10; i++) {
			italian.add(LocalizedStrings.getLocalizedString(i, "it"));
		}
		assertTrue(texts.get(0), italian.contains(texts.get(0)));
		// Upper-casing makes the check pass whatever case the button shows its label in.
		assertEquals("SCARICA", texts.get(1).toUpperCase());
		// Its button opens the market.
		Host.find(banner, cmn.ButtonView.class).performClick();
		// Clicking the first cmn.ButtonView found depth first in the banner must start an
		// ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void oneCallSiteGivesOneHashThroughTheIntent() {
		List<Intent> shown = new ArrayList<>();
		// Both requests come from the same source location, so they share one call site; the
		// request below comes from a different one.
		for (int i = 0; i < 2; i++) {
			shown.add(requestInterstitial());
		}
		Intent elsewhere = requestInterstitial();
		// Both the "hash" and "hash_last" extras must match for the same call site, while "hash"
		// must differ for the other site.
		assertEquals(shown.get(0).getIntExtra("hash", -1), shown.get(1).getIntExtra("hash", -1));
		assertEquals(shown.get(0).getIntExtra("hash_last", -1), shown.get(1).getIntExtra("hash_last", -1));
		assertNotEquals(shown.get(0).getIntExtra("hash", -1), elsewhere.getIntExtra("hash", -1));
		// The screen shows the same item for the same call site.
		assertEquals(screenTexts(shown.get(0)), screenTexts(shown.get(1)));
		// Each request starts the SDK, but one update at a time runs.
		awaitPackageUpdate();
		// Three requests each start the SDK, yet the server sees one data request.
		assertEquals(1, server.dataRequests.get());
	}

	/** Requests the interstitial, which the mediation hears of and then shows. */
	private Intent requestInterstitial() {
		// A new AppLiftAd and a new listener per call, so mediation.calls holds only this
		// request's callbacks.
		AppLiftAd ad = new AppLiftAd();
		MediationExample.Heard mediation = new MediationExample.Heard();
		ad.requestInterstitialAd(mediation, main, "", "", new MediationAdRequest());
		// The request must report "received" once and start nothing until showInterstitial is
		// called.
		assertEquals(Arrays.asList("received"), mediation.calls);
		assertNull(shadowOf(main).getNextStartedActivity());
		ad.showInterstitial();
		return shadowOf(main).getNextStartedActivity();
	}

	private static List<String> screenTexts(Intent intent) {
		// A fresh InterstitialActivity is built and set up from the intent, and its decor view's
		// texts are read.
		return MediationExample.texts(Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get()
				.getWindow().getDecorView());
	}

	/** Waits until the SDK's background update has stored the vector of installed packages. */
	private void awaitPackageUpdate() {
		// Mode 0 is MODE_PRIVATE, and "appbrain" is the preferences file the SDK's update writes.
		SharedPreferences preferences = main.getSharedPreferences("appbrain", 0);
		// Polls for up to fifteen seconds, running the main looper between checks.
		Host.until(() -> preferences.contains("pref_tv"));
		// After the key appears, the app runs 100 ms more, so a second update, if one had started,
		// would reach the server before the count is checked.
		Host.run(100);
	}
}
