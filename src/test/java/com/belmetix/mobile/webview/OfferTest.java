/*
 * Shows offers through the SDK's screens and checks what their pages display. Each test launches
 * the host's Main. Sdk.open builds the screen an intent names, and Sdk.page runs the loaded page
 * in HtmlUnit with the screen's JS bridges; offers are read as the .offer h2 headings. pointAt
 * rewrites the offer server address in the manager's AppInfo, so it is called after the manager
 * exists and before the screen opens. tearDown takes Main through pause, stop and destroy before
 * the SDK is reset.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;
import com.belmetix.server.OfferServer;
import com.dorvaro.ads.BelmetixAd;
import com.dorvaro.ads.MediationExample;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;
import com.google.ads.mediation.MediationAdRequest;

import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowJsPromptResult;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {
	private OfferServer server;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void setUp() {
		server = Sdk.prepare();
		controller = Host.launch();
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		Sdk.reset();
	}

	private static List<DomNode> offers(HtmlPage page) {
		return page.querySelectorAll(".offer h2");
	}

	@Test
	public void requestShowsAnOfferFromTheServerAfterItsDelay() throws Exception {
		Sdk.signedUp();
		BelmetixAd ad = new BelmetixAd();
		MediationExample.Heard mediation = new MediationExample.Heard();
		ad.requestInterstitialAd(mediation, main, "", "", new MediationAdRequest());
		// Nothing shows until the mediation, told of the ad, shows it.
		assertEquals(List.of("received"), mediation.calls);
		// Running 2100 after the request alone starts no screen, because showInterstitial has not
		// been called yet.
		Host.run(2100);
		assertNull(Sdk.started());
		ad.showInterstitial();
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("Belmetix", 0);
		// Showing the ad has stored the registration mode and its flag in the SDK's shared
		// preferences.
		assertEquals("RegistrationAtLaunch", config.getString("RegistrationMode", null));
		assertTrue(config.getBoolean("WithRegistration", false));
		// Worked timing: after showInterstitial nothing has started at 1900, but a screen has
		// started by 2100, so the delay from show to start lies between those two values.
		Host.run(1900);
		assertNull(Sdk.started());
		Host.run(200);
		Intent intent = Sdk.started();
		assertEquals(MultiOfferActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("singleoffer", false));

		Sdk.pointAt(server.url());
		Activity screen = Sdk.open(intent);
		HtmlPage page = Sdk.page(screen);
		assertEquals(1, offers(page).size());
		assertEquals("Puzzle Farm", offers(page).get(0).getTextContent());
		// The offer request uses the host's pid as its path, the ssid as subSourceId, and asks for
		// one offer.
		assertTrue(server.offerRequests.get(0).startsWith("/ads/json/11?subSourceId=markhorse&numOffers=1&"));

		page.getHtmlElementById("close").click();
		// The page's close button finishes the screen with RESULT_OK.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void offlineRequestShowsNothingAndAFailedLoadSaysSo() throws Exception {
		Sdk.signedUp();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network, the request starts no screen at all.
		assertNull(Sdk.request(main));

		// Online again, but the offer server has no offers where AppInfo says.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		Intent intent = Sdk.request(main);
		Sdk.pointAt(server.url() + "/none");
		Activity screen = Sdk.open(intent);
		HtmlPage page = Sdk.page(screen);
		// An empty offer list leaves no headings, and the status element says so.
		assertEquals(0, offers(page).size());
		assertEquals("No offers right now.", page.getHtmlElementById("status").getTextContent());
	}

	@Test
	public void multiOfferScreenShowsSeveralOffers() throws Exception {
		AdManagerFactory.createInstance(RuntimeEnvironment.getApplication());
		Host.idle();
		Sdk.pointAt(server.url());
		// The first createInstance and idle let the manager set up before pointAt reaches its
		// AppInfo. The second call starts the multi-offer screen, which asks for three offers.
		AdManagerFactory.createInstance(RuntimeEnvironment.getApplication()).startMultiOfferActivity();
		Intent intent = Sdk.started();
		assertEquals(3, intent.getIntExtra("offerCount", 0));
		HtmlPage page = Sdk.page(Sdk.open(intent));
		assertEquals(3, offers(page).size());
		assertEquals("Star Racer", offers(page).get(2).getTextContent());
	}

	@Test
	public void pageForTheScreenSizeIsPickedWhenSizeIsAskedFor() throws Exception {
		AdManagerFactory.createInstance(RuntimeEnvironment.getApplication());
		Host.idle();
		File page = new File(main.getFilesDir(), "pflx_res/js-client/html/normal/singleoffer.html");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "<p>Offer</p>".getBytes());
		// reset clears HtmlPageRegistry's singleton, so getInstance builds it again now that the
		// file exists. Passing true asks for the size-specific page, and the path it gives ends in
		// the normal folder.
		Sdk.reset();
		String path = HtmlPageRegistry.getInstance(main).getSingleOfferHtmlPath(main, true);
		assertTrue(path, path.endsWith("/html/normal/singleoffer.html"));
	}

	@Test
	public void offerLinksOpenInTheBrowserAndOtherLinksInTheScreen() throws Exception {
		Sdk.signedUp();
		Intent intent = Sdk.request(main);
		Sdk.pointAt(server.url());
		Activity screen = Sdk.open(intent);
		String link = ((HtmlAnchor) Sdk.page(screen).querySelector(".offer a")).getHrefAttribute();
		WebView view = Sdk.webView(screen);
		for (String suffix : new String[] {"#new", "#NEW"}) {
			// The link's last four characters are replaced with #new and then #NEW. Both are
			// intercepted and open ACTION_VIEW on the offer's click URL without the suffix, so the
			// suffix check ignores case.
			String url = link.substring(0, link.length() - 4) + suffix;
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
			Intent browser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(server.url() + "/click/101", browser.getDataString());
		}
		// A file: URL is not handed to another app: the web view loads it itself and no activity
		// starts.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///privacy.html");
		assertEquals("file:///privacy.html", shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// A prompt with a plain-text message is answered, so the page's script does not wait on it.
		JsPromptResult prompt = ShadowJsPromptResult.newInstance();
		// The prompt counts as handled (true) and is cancelled rather than confirmed.
		assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, link, "Your name?", "", prompt));
		assertTrue(shadowOf(prompt).wasCancelled());
	}
}
