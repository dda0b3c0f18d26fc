/*
 * Runs the full-screen ad path against a local MobclixAdServer. The MobclixAd custom event
 * requests an ad and shows it; the test then builds the MobclixBrowserActivity from the intent
 * that was started and inspects the MobclixWebView inside it. launch() starts Host, the server and
 * Main for each test, and finish() stops the activity and the server. Beyond showing the ad, the
 * tests check which creative pickCreative chooses, how the ad's links become intents or stay in
 * its view, and how JavaScript alert, confirm and prompt calls are answered through dialogs. The
 * last test checks how ODIN.getODIN1 derives its id.
 */
package com.mobclix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.dorvaro.ads.MediationExample;
import com.dorvaro.ads.MobclixAd;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;
import com.google.ads.mediation.MediationAdRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The full-screen ad through the custom event, its links and dialogs, and the ODIN-1 id. */
@RunWith(RobolectricTestRunner.class)
public class MobclixAdTest {
	/**
	 * The page holds a tel: link so there is something to route; the tests compare it byte for
	 * byte with the file the web view loads.
	 */
	private static final String AD = "<html><body><a href=\"tel:5550100\">Call now</a></body></html>";

	private MobclixAdServer server;
	private ActivityController<Main> controller;
	private Main main;
	private ShadowApplication app;

	@Before
	public void launch() throws Exception {
		Host.prepare();
		server = MobclixAdServer.start();
		controller = Host.launch();
		main = controller.get();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	@After
	public void finish() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/** Requests an ad through the custom event, shows it as the mediation does and returns the screen it starts, if any. */
	private Intent request(long wait) {
		MobclixAd event = new MobclixAd();
		event.requestInterstitialAd(new MediationExample.Heard(), main, "", "", new MediationAdRequest());
		event.showInterstitial();
		// The loop polls every 20 ms of Host time until an activity start is queued or wait ms
		// have passed, so a failed fetch costs the full wait. peek leaves the intent queued.
		for (long t = 0; t < wait && app.peekNextStartedActivity() == null; t += 20) {
			Host.run(20);
		}
		// getNextStartedActivity removes the intent it returns and returns null when nothing was
		// started.
		return app.getNextStartedActivity();
	}

	/** Requests an ad, lets the started screen show it and draw it; returns its web view. */
	private MobclixWebView showAd() {
		Intent screen = request(5000);
		assertEquals(MobclixBrowserActivity.class.getName(), screen.getComponent().getClassName());
		// Robolectric does not run a started intent, so setup() builds the activity from it,
		// taking it through create, start and resume so the full-screen view is laid out.
		MobclixBrowserActivity browser = Robolectric.buildActivity(MobclixBrowserActivity.class, screen).setup().get();
		ViewGroup screenView = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		// The ad view is the first child of the content's first child, the MobclixFullScreen
		// container that the first test checks.
		MobclixWebView ad = (MobclixWebView) screenView.getChildAt(0);
		draw(ad);
		return ad;
	}

	/** Draws the view, as the screen does once it shows it (Robolectric draws nothing itself). */
	private static void draw(MobclixWebView view) {
		view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	/** The page the ad's web view loaded. */
	private static String shown(MobclixWebView ad) throws Exception {
		// The last loaded URL points at a local file, so reading the file at that path gives the
		// page's HTML exactly as it was written.
		return new String(Files.readAllBytes(new File(Uri.parse(shadowOf(ad).getLastLoadedUrl()).getPath()).toPath()));
	}

	@Test
	public void requestShowsTheServersAdFullScreen() throws Exception {
		server.addCreative("mobclix", false, AD);
		MobclixWebView ad = showAd();
		assertEquals(AD, shown(ad));
		assertTrue(ad.getParent() instanceof MobclixBrowserActivity.MobclixFullScreen);
	}

	@Test
	public void failedFetchShowsNothing() throws Exception {
		// The server has no ad (503).
		assertNull(request(1000));
		// The first request the server recorded shows that the query starts with the app's package
		// name.
		assertTrue(server.requests.get(0).startsWith("/fullscreen?app=" + main.getPackageName()));
		// The server cannot be reached.
		server.stop();
		assertNull(request(1000));
		// After both failures, Mobclix keeps no full-screen web view.
		assertNull(Mobclix.getInstance().fullScreenWebview);
	}

	@Test
	public void creativeManagerPicksOwnCreativeThenFallback() throws Exception {
		// Of another network's creative, a fallback and an ordinary creative, the ad shown is the
		// network's own ordinary one, even though the fallback was added before it.
		server.addCreative("othernetwork", false, "<p>other</p>");
		server.addCreative("mobclix", true, "<p>fallback</p>");
		server.addCreative("mobclix", false, AD);
		assertEquals(AD, shown(showAd()));

		// With only another network's creative and a fallback, the fallback is picked. With no own
		// creative at all, or with text that is not JSON, pickCreative returns null and does not
		// throw.
		String fallbackOnly = "{\"creatives\":[{\"adnetwork\":\"othernetwork\",\"html\":\"x\"},"
				+ "{\"adnetwork\":\"mobclix\",\"fallback\":true,\"html\":\"<p>fallback</p>\"}]}";
		assertEquals("<p>fallback</p>",
				MobclixFullScreenAdView.pickCreative(new MobclixCreativeManager(fallbackOnly, 0)).getString("html"));
		assertNull(MobclixFullScreenAdView.pickCreative(new MobclixCreativeManager(
				"{\"creatives\":[{\"adnetwork\":\"othernetwork\",\"html\":\"x\"}]}", 0)));
		assertNull(MobclixFullScreenAdView.pickCreative(new MobclixCreativeManager("<html>", 0)));
	}

	@Test
	public void linksInTheAdStartTheirScreens() throws Exception {
		server.addCreative("mobclix", false, AD);
		MobclixWebView ad = showAd();
		WebViewClient client = shadowOf(ad).getWebViewClient();

		// Each of these links, plain http included, goes to the system as an ACTION_VIEW intent
		// carrying the link unchanged. shouldOverrideUrlLoading returns true, so the web view does
		// not load the link itself.
		for (String link : new String[] {"tel:5550100", "mailto:shop@example.com", "market://details?id=x.y",
				"http://127.0.0.1/offer"}) {
			assertTrue(client.shouldOverrideUrlLoading(ad, link));
			Intent started = app.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(link, started.getDataString());
		}
		// An sms: link loses its query from the data, and its body parameter is URL-decoded into
		// the sms_body extra, so Hi%20there becomes Hi there.
		assertTrue(client.shouldOverrideUrlLoading(ad, "sms:5550100?body=Hi%20there"));
		Intent sms = app.getNextStartedActivity();
		assertEquals("sms:5550100", sms.getDataString());
		assertEquals("Hi there", sms.getStringExtra("sms_body"));

		// The ad asks to open this link in its own view.
		assertTrue(client.shouldOverrideUrlLoading(ad, "http://127.0.0.1/more?shouldOpenInNewWindow=no"));
		// With shouldOpenInNewWindow=no no intent is started, and the ad's own view loads the full
		// URL, query included.
		assertNull(app.getNextStartedActivity());
		assertEquals("http://127.0.0.1/more?shouldOpenInNewWindow=no", shadowOf(ad).getLastLoadedUrl());

		// A mobclix:// link in a banner the user tapped tells the banner's listeners.
		MobclixAdView banner = new MobclixAdView(main, "320x50");
		List<String> touchThroughs = new ArrayList<>();
		banner.listeners.add((view, string) -> touchThroughs.add(string));
		MobclixCreative creative = new MobclixCreative(banner, new JSONObject().put("html", "<a href=\"mobclix://x\">x</a>"));
		// The creative's web view is added to the banner only after some queued work, so the test
		// waits for it before drawing and touching it.
		Host.until(() -> banner.getChildCount() > 0);
		draw(creative.webview);
		creative.webview.onTouch(creative.webview, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		creative.webview.onTouch(creative.webview, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(shadowOf(creative.webview).getWebViewClient().shouldOverrideUrlLoading(creative.webview, "mobclix://open%20shop"));
		assertEquals(List.of("open shop"), touchThroughs);
	}

	@Test
	public void jsDialogsAnswerThePage() throws Exception {
		server.addCreative("mobclix", false, AD);
		MobclixWebView ad = showAd();
		WebChromeClient chrome = shadowOf(ad).getWebChromeClient();
		List<JsResult> answered = new ArrayList<>();

		// Each receiver adds its result to answered, so contains() proves the page received an
		// answer.
		JsResult alert = new JsResult(answered::add);
		assertTrue(chrome.onJsAlert(ad, "", "Hello", alert));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(dialog).getMessage().toString());
		// The ad's top context is the browser activity it is shown in.
		assertTrue(ad.getTopContext() instanceof MobclixBrowserActivity);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(answered.contains(alert) && alert.getResult());

		// Robolectric's JsResult records a cancel instead of answering the receiver.
		JsResult confirm = new JsResult(answered::add);
		chrome.onJsConfirm(ad, "", "Sure?", confirm);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(confirm).wasCancelled());

		JsPromptResult prompt = new JsPromptResult(answered::add);
		chrome.onJsPrompt(ad, "", "Your name?", "Ann", prompt);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt's dialog view is an EditText filled with the default value; whatever it holds
		// when the positive button is clicked becomes the string result.
		EditText field = (EditText) shadowOf(dialog).getView();
		assertEquals("Ann", field.getText().toString());
		field.setText("Bea");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(answered.contains(prompt) && prompt.getResult());
		assertEquals("Bea", prompt.getStringResult());
	}

	@Test
	public void jsDialogsBeforeTheAdShowsAreSettled() {
		// An expanded ad's view has its chrome client before it is first drawn.
		MobclixBrowserActivity browser = Robolectric.buildActivity(MobclixBrowserActivity.class).setup().get();
		// browser.new MobclixFullScreen() creates the inner class bound to this activity. The view
		// is never drawn, so no dialog can be shown for these calls.
		MobclixWebView expanded = new MobclixWebView(browser.new MobclixFullScreen(), "320x480");
		WebChromeClient chrome = shadowOf(expanded).getWebChromeClient();
		List<JsResult> answered = new ArrayList<>();
		JsResult alert = new JsResult(answered::add);
		JsResult confirm = new JsResult(answered::add);
		JsPromptResult prompt = new JsPromptResult(answered::add);
		JsResult unload = new JsResult(answered::add);
		// Each handler returns true to say it dealt with the call itself.
		assertTrue(chrome.onJsAlert(expanded, "", "Hello", alert));
		assertTrue(chrome.onJsConfirm(expanded, "", "Sure?", confirm));
		assertTrue(chrome.onJsPrompt(expanded, "", "Your name?", "Ann", prompt));
		assertTrue(chrome.onJsBeforeUnload(expanded, "", "Leave?", unload));
		// Before the first draw, alert, confirm and prompt are cancelled, while beforeunload is
		// answered with a confirm, so the page is allowed to leave.
		assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
		assertTrue(answered.contains(unload) && unload.getResult());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Host.idle runs the button's queued work before the result is checked.
		Host.idle();
	}

	@Test
	public void odin1IsTheSha1OfTheSecureAndroidId() throws Exception {
		// The expected id is the SHA-1 of the ANDROID_ID bytes in ISO-8859-1, written as 40
		// lowercase hex digits. %040x restores the leading zeros that BigInteger drops, so a
		// digest starting with 0x0a still prints 0a.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("abc123".getBytes("ISO-8859-1"));
		assertEquals(String.format("%040x", new BigInteger(1, sha1)), ODIN.getODIN1(main));
	}
}
