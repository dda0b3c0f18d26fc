/*
 * Drives the RevMob, Chartboost, Leadbolt, TalsaVia and Mobclix custom events on a launched Main,
 * either through MediationExample.request, which shows interstitials once received and adds
 * banners to mainLayout, or directly with a Heard listener. The request tests set the matching
 * Config ids first, because the expected effect strings carry them. The RevMob tests also call
 * RevMobAds directly, with and without a session. The last test captures what the example prints
 * and checks its output for five of the events.
 */
package com.dorvaro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.dorvaro.talkingmarkhorsefree.Config;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;
import com.dorvaro.talkingmarkhorsefree.R;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.revmob.RevMobAds;
import com.revmob.ads.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** RevMob, Chartboost and Leadbolt requests as the mediation makes them on Main, and the example. */
@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void launch() {
		Host.prepare();
		controller = Host.launch();
		main = controller.get();
	}

	@After
	public void finish() {
		controller.pause().stop().destroy();
	}

	@Test
	public void revmobRequestShowsFullscreenAdOnMain() throws Exception {
		// The fullscreen ad shows this id, so the single expected effect ties the dialog to the
		// configured app.
		Config.REVMOB_ID = "revmob-app";
		assertEquals(Arrays.asList("dialog shown: [RevMob fullscreen ad revmob-app]"),
				MediationExample.request("com.dorvaro.ads.RevmobAd", main));
	}

	@Test
	public void revmobBannerRequestAddsBannerToMainLayout() throws Exception {
		Config.REVMOB_ID = "revmob-app";
		assertEquals(Arrays.asList("view added to mainLayout: com.revmob.ads.banner.Banner [RevMob banner revmob-app]"),
				MediationExample.request("com.dorvaro.ads.RevmobBannerAd", main));
	}

	@Test
	public void chartboostRequestInstallsWithConfigAndShowsInterstitial() throws Exception {
		// Both Chartboost values are set, but only the app id appears in the expected dialog text.
		Config.CHARTBOOST_APPID = "cb-app";
		Config.CHARTBOOST_APPSIGNATURE = "cb-signature";
		assertEquals(Arrays.asList("dialog shown: [Chartboost interstitial cb-app]"),
				MediationExample.request("com.dorvaro.ads.ChartboostAd", main));
	}

	@Test
	public void leadboltRequestLoadsAdWithConfigId() throws Exception {
		Config.LEADBOLT_ID = "lb-section";
		assertEquals(Arrays.asList("dialog shown: [Leadbolt ad lb-section]"),
				MediationExample.request("com.dorvaro.ads.LeadboltAd", main));
	}

	@Test
	public void eventsReportToTheMediationAndInterstitialsWaitForItsShow() {
		MediationExample.Heard mediation = new MediationExample.Heard();
		// The three interstitial events get the same check: requesting alone shows no dialog, and
		// showInterstitial then shows exactly one.
		for (CustomEventInterstitial event : new CustomEventInterstitial[] {new ChartboostAd(), new LeadboltAd(), new RevmobAd()}) {
			// Dialogs from earlier events stay in ShadowDialog's list, so the count is taken again
			// for each event.
			int dialogs = ShadowDialog.getShownDialogs().size();
			event.requestInterstitialAd(mediation, main, "", "", new MediationAdRequest());
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
			event.showInterstitial();
			assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		}
		// TalsaVia and Mobclix add two more "received" calls to the three above, making the five
		// expected below.
		new TalsaViaAd().requestInterstitialAd(mediation, main, "", "", new MediationAdRequest());
		new MobclixAd().requestInterstitialAd(mediation, main, "", "", new MediationAdRequest());
		LinearLayout layout = main.findViewById(R.id.mainLayout);
		int views = layout.getChildCount();
		new RevmobBannerAd().requestBannerAd(mediation, main, "", "", AdSize.BANNER, new MediationAdRequest());
		new RevmobBannerAd().requestBannerAd(mediation, main, "", "", AdSize.BANNER, new MediationAdRequest());
		// Both banners go to the listener as views, and neither is added to the layout.
		assertEquals(views, layout.getChildCount());
		assertEquals(Arrays.asList("received", "received", "received", "received", "received"), mediation.calls.subList(0, 5));
		// The sixth and seventh calls are the two RevMob Banner views, in request order.
		assertTrue(mediation.calls.get(5) instanceof Banner && mediation.calls.get(6) instanceof Banner);
	}

	@Test
	public void revmobPopupLoadsAndShowsOnStartedSession() {
		// The session must be started before the popup is loaded and shown.
		RevMobAds.startSession(main, "revmob-app");
		RevMobAds.loadPopup(main, null);
		RevMobAds.showPopup(main);
		// Runs whatever the show posted to the main thread before the dialog is read.
		Host.idle();
		assertEquals(Arrays.asList("RevMob popup ad revmob-app", "Cancel"),
				MediationExample.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void revmobCallsWithoutSessionDoNothing() throws Exception {
		// The static session field is cleared by reflection, so every call below runs without a
		// session.
		Field session = RevMobAds.class.getDeclaredField("session");
		session.setAccessible(true);
		session.set(null, null);
		// Baseline count: none of the session-less calls may add a dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		RevMobAds.loadPopup(main, null);
		// With no session, creating a fullscreen ad returns null.
		assertNull(RevMobAds.createFullscreen(main));
		RevMobAds.showFullscreenAd(main);
		RevMobAds.showPopup(main);
		RevMobAds.openAdLink(main);
		RevMobAds.printEnvironmentInformation(main, "revmob-app");
		Host.idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exampleShowsEachRequestsResult() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8 and decoded the same way below, and the stream is restored
		// in finally even if the example fails.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new MediationExample().requestEachCustomEvent();
		} finally {
			System.setOut(out);
		}
		List<String> lines = Arrays.asList(printed.toString("UTF-8").split("\n"));
		for (String name : new String[] {"RevmobAd", "RevmobBannerAd", "ChartboostAd", "LeadboltAd", "TalsaViaAd"}) {
			// Each event's header line must be found, and the line after it must be an indented
			// dialog or mainLayout effect. MobclixAd, AppLiftAd, AppLiftBannerAd,
			// TapForTapBannerAd and BelmetixAd are printed but not checked here.
			int at = lines.indexOf("com.dorvaro.ads." + name + ":");
			assertTrue(name, at >= 0 && lines.get(at + 1).matches("  (dialog shown|view added to mainLayout): .*"));
		}
	}
}
