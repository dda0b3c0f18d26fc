/*
 * Sends the intents and broadcasts that the SDK reacts to, then checks the event paths the offer
 * server records, in order, in server.events. A tapped offer notification opens the store link and
 * reports a click. A later package-added broadcast is reported only for the clicked package. An
 * install-referrer broadcast is reported as received, and when it names this network it is
 * followed by an install credited to an offer. Each test starts from Sdk.prepare and ends with
 * Sdk.reset, so no SDK singleton carries over between tests.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belmetix.mobile.webview.sdk.activities.NotificationProcessorActivity;
import com.belmetix.server.OfferServer;
import com.dorvaro.talkingmarkhorsefree.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class CpiTest {
	private OfferServer server;
	private Application app;

	@Before
	public void setUp() {
		server = Sdk.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Sdk.reset();
	}

	@Test
	public void clickOnAnOfferNotificationAndTheInstallAreReported() {
		// What the offer's CPI notification starts when tapped.
		Intent tap = new Intent(Intent.ACTION_MAIN, Uri.parse("custom://101"))
				.setClass(app, NotificationProcessorActivity.class)
				.putExtra("packageName", "com.example.puzzlefarm")
				.putExtra("appurl", "market://details?id=com.example.puzzlefarm")
				.putExtra("displayedoffers", "[\"101\",\"102\"]")
				.putExtra("oid", "101");
		Activity screen = Robolectric.buildActivity(NotificationProcessorActivity.class, tap).setup().get();
		// The screen forwards the appurl extra as the data of the next activity it starts, which
		// is how the store page gets opened.
		assertEquals("market://details?id=com.example.puzzlefarm", shadowOf(screen).getNextStartedActivity().getDataString());
		Host.until(() -> server.events.size() == 1);
		String click = server.events.get(0);
		// A click path is /event/clksdk/, then a JSON object holding the clicked package as appid,
		// then the displayedoffers extra exactly as given, then the oid wrapped as
		// {"oids":["101"]}.
		assertTrue(click, click.startsWith("/event/clksdk/{") && click.contains("\"appid\":\"com.example.puzzlefarm\"")
				&& click.contains("\"ssid\":\"markhorse\"") && click.endsWith("}/[\"101\",\"102\"]/{\"oids\":[\"101\"]}"));

		// Two installs arrive, but only the clicked package is reported: after running a further
		// 300 there are still two events, so the unclicked package sent nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wordtrip")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzlefarm")));
		Host.until(() -> server.events.size() == 2);
		Host.run(300);
		assertEquals(2, server.events.size());
		assertTrue(server.events.get(1).startsWith("/event/inspub/{\"etype\":\"inspub\""));
	}

	/** Sends the install referrer as the store does, and returns it. */
	private String referred(String utmSource) throws Exception {
		// The extra is URL-encoded JSON, so the referrer event carries it in encoded form, exactly
		// as this method returns it.
		String referrer = URLEncoder.encode("utm_source=" + utmSource, "UTF-8");
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer));
		return referrer;
	}

	@Test
	public void installReferrerIsReportedAndAnotherNetworksOnlyLogged() throws Exception {
		String referrer = referred("{\"ref\":\"belmetix\",\"srcid\":\"101\",\"srctype\":\"offer\",\"ssid\":\"markhorse\",\"pid\":\"11\","
				+ "\"oid\":\"101\",\"displayedoffers\":[\"101\"]}");
		// A referrer that names this network yields two events: the referrer as received, then an
		// install event for this app whose pid and oids come from the referrer's JSON.
		Host.until(() -> server.events.size() == 2);
		assertEquals("/event/referrer/" + referrer, server.events.get(0));
		String install = server.events.get(1);
		assertTrue(install, install.startsWith("/event/ins/{") && install.contains("\"appid\":\"com.dorvaro.talkingmarkhorsefree\"")
				&& install.contains("\"pid\":\"11\"") && install.endsWith("}/[\"101\"]/{\"oids\":[\"101\"]}"));

		// Another network's referrer adds only its referrer event and no install, so the count
		// stays at 3 even after waiting a further 300.
		referrer = referred("{\"ref\":\"othernetwork\",\"srcid\":\"7\"}");
		Host.until(() -> server.events.size() == 3);
		Host.run(300);
		assertEquals(3, server.events.size());
		assertEquals("/event/referrer/" + referrer, server.events.get(2));

		// A broadcast without extras is only logged; a referrer without an oid credits its srcid.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
		referred("{\"ref\":\"belmetix\",\"srcid\":\"102\",\"srctype\":\"offer\"}");
		// Five events means the extra-less broadcast added none and the last referrer added two,
		// so index 4 is that referrer's install event.
		Host.until(() -> server.events.size() == 5);
		assertTrue(server.events.get(4), server.events.get(4).endsWith("/{\"oids\":[\"102\"]}"));
	}
}
