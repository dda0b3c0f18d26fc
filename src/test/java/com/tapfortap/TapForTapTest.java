/*
 * Exercises the TapForTap SDK inside a launched Main against a local AdServer. start() must run
 * first in every test: it clears the SDK's static singletons and caches by reflection, registers
 * three ads with known colours, points TapForTap.DOMAIN and PORT at the server and only then
 * launches Main. Banners come through the mediation custom event into mainLayout and report to the
 * heard list. Interstitial and app-wall pages open as TapForTapActivity screens, and the tests
 * drive their links directly through each page's WebViewClient. stop() halts every banner's
 * refresh before it shuts down the server and the activity.
 */
package com.tapfortap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dorvaro.ads.MediationExample;
import com.dorvaro.ads.TapForTapBannerAd;
import com.dorvaro.talkingmarkhorsefree.Config;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;
import com.dorvaro.talkingmarkhorsefree.R;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.tapfortap.server.AdServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's jobs with Main started unpaid and the stand-in ad server on 127.0.0.1: check-in, the
 * banner custom event, its tap, interstitial and app wall pages, failures and the caches.
 */
@RunWith(RobolectricTestRunner.class)
public class TapForTapTest {
	/** The colours of the ads' images, in the order the server serves them. */
	private static final int[] COLORS = {0x3366cc, 0xcc6633, 0x33aa55};

	private AdServer server;
	/** The ads' landing pages, in order. */
	private final List<String> landings = new ArrayList<>();
	private ActivityController<Main> controller;
	private Main main;
	/**
	 * This list is thread-safe, so listener callbacks can add to it while the conditions passed to
	 * Host.until read it, without any locking.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();

	/** Starts Main and a server that knows the app by the given key; the SDK starts afresh, as in a new process. */
	private void start(String serverKey) throws Exception {
		Host.prepare();
		// Each entry, "Class.field", names a static in com.tapfortap that newProcess sets to null.
		for (String field : new String[] {"AssetManager.defaultManager", "AdView.imageCache", "ImageCache.instance",
				"DiskImageCache.instance", "Interstitial.instance", "AppWall.instance"}) {
			newProcess(field);
		}
		// initializing is a boolean, which cannot be set to null, so it is reset to false
		// separately.
		ReflectionHelpers.setStaticField(TapForTap.class, "initializing", false);
		server = new AdServer(serverKey);
		for (int color : COLORS) {
			// Titles number on from landings, App 1 to App 3, so landings.get(i) is the landing
			// page of the i-th ad served.
			String title = "App " + (landings.size() + 1);
			landings.add(server.addAd(title, color, "<html><body><h1>" + title + "</h1></body></html>"));
		}
		// These are set before launch so that every request the SDK makes from Main goes to this
		// server.
		TapForTap.DOMAIN = server.host();
		TapForTap.PORT = String.valueOf(server.port());
		controller = Host.launch();
		main = controller.get();
	}

	/** Forgets a static of the SDK, "Class.field", as a new process would not have it. */
	private static void newProcess(String field) throws Exception {
		// The name is split at the dot: "AdView.imageCache" becomes the class com.tapfortap.AdView
		// and the field imageCache, so exactly one dot is expected.
		String[] parts = field.split("\\.");
		ReflectionHelpers.setStaticField(Class.forName("com.tapfortap." + parts[0]), parts[1], null);
	}

	@After
	public void stop() {
		// Each AdView in mainLayout has its loading stopped before the server closes, so no
		// refresh is left running against it.
		LinearLayout banners = main.findViewById(R.id.mainLayout);
		for (int i = 0; i < banners.getChildCount(); i++) {
			if (banners.getChildAt(i) instanceof AdView) {
				((AdView) banners.getChildAt(i)).stopLoadingAds();
			}
		}
		server.stop();
		controller.pause().stop().destroy();
	}

	/** Requests the banner through the custom event as the mediation does, and listens to its view. */
	private AdView banner() throws Exception {
		List<String> effects = MediationExample.request("com.dorvaro.ads.TapForTapBannerAd", main);
		// The first recorded effect must be the AdView being added to mainLayout, which makes the
		// layout's last child that view.
		assertEquals("view added to mainLayout: com.tapfortap.AdView []", effects.get(0));
		LinearLayout banners = main.findViewById(R.id.mainLayout);
		AdView view = (AdView) banners.getChildAt(banners.getChildCount() - 1);
		// The listener records "received", the error text of a failed fill, or "tapped".
		view.setListener(new AdView.AdViewListener() {
			@Override
			public void onReceiveAd() {
				heard.add("received");
			}

			@Override
			public void onFailToReceiveAd(String error) {
				heard.add(error);
			}

			@Override
			public void onTapAd() {
				heard.add("tapped");
			}
		});
		return view;
	}

	/** The page screen the SDK started last from the activity, checked to name its helper and hold its page. */
	private static Intent startedPage(Activity from, Class<?> helper, String page) {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(helper.getName(), intent.getStringExtra("helper-class"));
		// A page is recognised by the signature of its JavaScript fill function inside the html
		// extra.
		assertTrue(intent.getStringExtra("html").contains(page));
		return intent;
	}

	private TapForTapActivity open(Intent intent) {
		assertEquals(TapForTapActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TapForTapActivity.class, intent).setup().get();
	}

	/** Opens a link of the page, as its WebView does. */
	private static void click(TapForTapActivity page, String link) {
		WebView web = page.getWebView();
		// A true return means the page's client handled the link itself; Host.idle then runs
		// whatever the client posted.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Host.idle();
	}

	@Test
	public void initializeChecksInOnceAndRemembersIt() throws Exception {
		start(Config.TAPFORTAP_ID);
		TapForTap.initialize(main, Config.TAPFORTAP_ID);
		Host.until(() -> TapForTap.hasInitialized());
		// A second initialize after the first has finished, followed by 300 ms, sends nothing
		// more: the server saw exactly one check-in, and the asset manager is at version 1
		// afterwards.
		TapForTap.initialize(main, Config.TAPFORTAP_ID);
		Host.run(300);
		assertEquals(List.of("check-in"), server.requests());
		assertEquals(1, AssetManager.getManager().getVersion());
	}

	@Test
	public void bannerFillsFromTheServerAndShowsTheAdsImages() throws Exception {
		start(Config.TAPFORTAP_ID);
		AdView view = banner();
		Host.until(() -> heard.contains("received"));
		assertTrue(server.requests().contains("ad/fill"));
		List<Ad> shown = ReflectionHelpers.getField(view, "ads");
		assertEquals(COLORS.length, shown.size());
		for (int i = 0; i < COLORS.length; i++) {
			assertEquals(320, shown.get(i).bitmap.getWidth());
			// Each image is 320 pixels wide, and its pixel at (5,5) is the ad's colour at full
			// alpha, so 0x3366cc reads back as 0xff3366cc.
			assertEquals(0xff000000 | COLORS[i], shown.get(i).bitmap.getPixel(5, 5));
		}
	}

	@Test
	public void tapOnTheThirdAdReportsItsTapAndOpensItsLinkEvenWhenLiftedRightOfTheView() throws Exception {
		start(Config.TAPFORTAP_ID);
		AdView view = banner();
		Host.until(() -> heard.contains("received"));
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP at x = width + 10, to the right of the view, still counts as a tap. The
		// ad it counts for is the third one served, at index 2.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() + 10, 20, 0));
		Host.until(() -> heard.contains("tapped") && !server.taps().isEmpty());
		List<Ad> shown = ReflectionHelpers.getField(view, "ads");
		assertEquals(List.of(shown.get(2).impressionId), server.taps());
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(landings.get(2), browser.getDataString());
	}

	@Test
	public void interstitialOpensItsPageAndThePagesLinksWork() throws Exception {
		start(Config.TAPFORTAP_ID);
		TapForTap.initialize(main, Config.TAPFORTAP_ID);
		Interstitial.prepare(main);
		Host.until(Interstitial::isPrepared);
		Interstitial.show(main);
		Intent intent = startedPage(main, InterstitialHelper.class, "function fill(ad, w, h)");
		String json = intent.getStringExtra("json");
		// The regex keeps only the digits of impression_id, so ..."impression_id":"42"... gives
		// 42. If the pattern does not match, the whole JSON is returned unchanged.
		String id = json.replaceAll(".*\"impression_id\":\"(\\d+)\".*", "$1");

		TapForTapActivity page = open(intent);
		WebView web = page.getWebView();
		// Once the page has loaded, the helper calls fill through a javascript: URL, passing the
		// ad's JSON and the page size of 320 by 470.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		assertEquals("javascript:fill(" + json + ",320,470)", shadowOf(web).getLastLoadedUrl());

		// The impressions link reports the impression. A web link with impression_id opens the
		// landing page in a VIEW intent and reports a tap, while internal=true opens another
		// TapForTapActivity with the url extra instead.
		click(page, "tapfortap://impressions?impression_ids=" + id);
		String landing = landings.get(0);
		click(page, "tapfortap://web?url=" + Uri.encode(landing) + "&impression_id=" + id);
		assertEquals(landing, shadowOf(page).getNextStartedActivity().getDataString());
		click(page, "tapfortap://web?url=" + Uri.encode(landing) + "&internal=true");
		Intent internal = shadowOf(page).getNextStartedActivity();
		assertEquals(TapForTapActivity.class.getName(), internal.getComponent().getClassName());
		assertEquals(landing, internal.getStringExtra("url"));
		// The reports reach the server after some delay, so the test waits for both of them.
		Host.until(() -> server.impressions().contains(id) && server.taps().contains(id));

		click(page, "tapfortap://back");
		assertTrue(page.isFinishing());
	}

	@Test
	public void appWallOpensFromTheAppAndFromAPageAndLeadsToThePitchPage() throws Exception {
		start(Config.TAPFORTAP_ID);
		TapForTap.initialize(main, Config.TAPFORTAP_ID);
		AppWall.prepare(main);
		Host.until(AppWall::isPrepared);
		AppWall.show(main);
		Intent intent = startedPage(main, AppWallHelper.class, "function fill(wall, w, h)");
		// The wall's JSON starts with an apps array whose entries carry impression ids.
		assertTrue(intent.getStringExtra("json").startsWith("{\"apps\":[{\"impression_id\":"));
		TapForTapActivity wall = open(intent);

		// The pitch link carries its JSON URL-encoded, and the pitch page receives it decoded as
		// the json extra.
		click(wall, "tapfortap://pitch?json=" + Uri.encode("{\"title\":\"Sample app\"}"));
		Intent pitch = startedPage(wall, AppHelper.class, "function fill(app, w, h)");
		assertEquals("{\"title\":\"Sample app\"}", pitch.getStringExtra("json"));
		TapForTapActivity app = open(pitch);

		click(app, "tapfortap://app-wall");
		// The wall started from the pitch page's app-wall link does not start at once, so the test
		// waits for the start before checking it.
		Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		startedPage(app, AppWallHelper.class, "function fill(wall, w, h)");
	}

	@Test
	public void failureReasonsReachTheListenerAndAnInvalidKeyStopsTheRefresh() throws Exception {
		start("another app's key");
		AdView view = banner();
		// A key the server does not know makes the fill fail with "invalid api key". Afterwards
		// the SDK is neither initializing nor initialized, and the banner's refreshTimer is null,
		// so no refresh follows.
		Host.until(() -> heard.contains("invalid api key"));
		Host.run(500);
		assertFalse(TapForTap.isInitializing());
		assertFalse(TapForTap.hasInitialized());
		assertNull(ReflectionHelpers.getField(view, "refreshTimer"));

		// With the server stopped, the next load fails with "network error", and unlike the
		// invalid key it leaves a refresh timer set.
		server.stop();
		view.loadAds();
		Host.until(() -> heard.contains("network error"));
		assertNotNull("other failures try again later", ReflectionHelpers.getField(view, "refreshTimer"));
		assertFalse(heard.contains("received"));
	}

	@Test
	public void eachBannerRequestHandsItsViewToTheMediationWhichHearsAFailedFill() throws Exception {
		start("another app's key");
		LinearLayout banners = main.findViewById(R.id.mainLayout);
		int views = banners.getChildCount();
		MediationExample.Heard mediation = new MediationExample.Heard();
		for (int i = 0; i < 2; i++) {
			new TapForTapBannerAd().requestBannerAd(mediation, main, "", "", AdSize.BANNER, new MediationAdRequest());
		}
		// Neither request adds to mainLayout: the custom event hands each view to the mediation,
		// which records it in calls.
		assertEquals(views, banners.getChildCount());
		((AdView) mediation.calls.get(0)).stopLoadingAds();
		// The mediation shows the latest in place of the first.
		banners.addView((AdView) mediation.calls.get(1));
		// Only the view placed in the layout keeps loading, and under the unknown key its fill
		// reports "failed" to the mediation.
		Host.until(() -> mediation.calls.contains("failed"));
	}

	@Test
	public void theImageAndAssetCachesServeAgainWithoutARequest() throws Exception {
		start(Config.TAPFORTAP_ID);
		AdView view = banner();
		Host.until(() -> heard.contains("received"));
		// The 1000 ms wait lets image and asset downloads finish before the image fetches are
		// counted.
		Host.run(1000);
		int fetched = server.count("ad/1.png");
		String page = AssetManager.getManager().get("interstitial");
		assertTrue(page.contains("\n"));

		heard.clear();
		view.loadAds();
		Host.until(() -> heard.contains("received"));
		// The second load is served from memory. After both image-cache statics are cleared, a
		// third load still fetches no ad/1.png, so the images are read back from what the disk
		// cache stored.
		newProcess("AdView.imageCache");
		newProcess("DiskImageCache.instance");
		heard.clear();
		view.loadAds();
		Host.until(() -> heard.contains("received"));
		assertEquals(fetched, server.count("ad/1.png"));

		int requests = server.requests().size();
		// A new AssetManager, created after the static is cleared, returns version 1 and the same
		// page without any request, so the assets are read back from storage.
		newProcess("AssetManager.defaultManager");
		AssetManager.createManager(main);
		assertEquals(1, AssetManager.getManager().getVersion());
		assertEquals(page, AssetManager.getManager().get("interstitial"));
		assertEquals(requests, server.requests().size());
	}

	@Test
	public void aBannerTakenOffItsScreenStopsRefreshing() throws Exception {
		start(Config.TAPFORTAP_ID);
		AdView view = banner();
		Host.until(() -> heard.contains("received"));
		((LinearLayout) main.findViewById(R.id.mainLayout)).removeView(view);
		// Removing the view from its parent clears refreshTimer at once, without any wait.
		assertNull(ReflectionHelpers.getField(view, "refreshTimer"));
	}

	@Test
	public void theImageCacheKeepsToItsMaximumSize() throws Exception {
		start(Config.TAPFORTAP_ID);
		// With a capacity of 2 and three different URLs, only two entries remain after all three
		// bitmaps are ready.
		ImageCache cache = new ImageCache(2);
		for (String landing : landings) {
			cache.get(landing + ".png", new ImageCache.ImageCacheListener() {
				@Override
				public void onBitmapFailed(String url, String message) {
				}

				@Override
				public void onBitmapReady(String url, Bitmap bitmap) {
					heard.add(url);
				}
			});
		}
		Host.until(() -> heard.size() == landings.size());
		assertEquals(2, cache.size());
	}

	@Test
	public void theLocationIsSentWithDecimalPointsWhereTheLocaleUsesCommas() throws Exception {
		start(Config.TAPFORTAP_ID);
		Location location = new Location("gps");
		location.setLatitude(52.5);
		location.setLongitude(13.25);
		TapForTap.setLocation(location);
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with commas, yet the location must still be sent with
		// points and nine decimals: 52.500000000,13.250000000.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertTrue(TapForTap.getDeviceInfo(main).contains(
					new BasicNameValuePair("device[location]", "52.500000000,13.250000000")));
		} finally {
			// Restoring the locale and clearing the location in finally keeps both from leaking
			// into later tests, even when the assertion fails.
			Locale.setDefault(locale);
			TapForTap.setLocation(null);
		}
	}
}
