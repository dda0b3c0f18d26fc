/*
 * Requests TalsaVia dialog ads from a local AdServer that holds one dialog ad for zone "tv-zone".
 * Each test goes through MediationExample.request on a launched Main and then reads
 * server.queries, the query strings the server received, in order.
 */
package com.dorvaro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvaro.talkingmarkhorsefree.Config;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;
import com.talsavia.AdServer;
import com.talsavia.DialogAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** TalsaVia dialog ads requested from the stand-in ad server, as the mediation requests them on Main. */
@RunWith(RobolectricTestRunner.class)
public class TalsaViaAdTest {
	private AdServer server;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void launch() throws Exception {
		// The server, its ad, the URL and the zone id are all set before Main is launched.
		server = new AdServer();
		server.putDialogAd("tv-zone", "Hay deals", "Fresh hay for your markhorse", "market://search?q=hay");
		DialogAd.adserverURL = server.url();
		Config.TALSAVIA_ID = "tv-zone";
		Host.prepare();
		controller = Host.launch();
		main = controller.get();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void requestFetchesDialogAdForZoneAndShowsIt() throws Exception {
		List<String> effects = MediationExample.request("com.dorvaro.ads.TalsaViaAd", main);
		assertEquals(1, effects.size());
		assertTrue(effects.get(0), effects.get(0).startsWith("dialog shown: [Hay deals, Fresh hay for your markhorse"));
		// Parameters split on "&". adtype must come first; the others may come in any order.
		List<String> query = Arrays.asList(server.queries.get(0).split("&"));
		assertEquals("adtype=10", query.get(0));
		assertTrue(query.toString(), query.containsAll(Arrays.asList("app=tv-zone", "sdk=talsavia-v1.1", "last=0")));
		// The hour is sent as two digits, for example hour=07, and a user agent must be present.
		assertTrue(query.toString(), query.stream().anyMatch(p -> p.matches("hour=\\d\\d")));
		assertTrue(query.toString(), query.stream().anyMatch(p -> p.matches("ua=.+")));
	}

	@Test
	public void shownAdsTimeGoesWithTheNextRequest() throws Exception {
		MediationExample.request("com.dorvaro.ads.TalsaViaAd", main);
		MediationExample.request("com.dorvaro.ads.TalsaViaAd", main);
		assertTrue(server.queries.get(0).contains("&last=0"));
		// The first request sends last=0; once an ad has been shown, the next request sends a
		// positive value.
		assertTrue(server.queries.get(1), server.queries.get(1).matches(".*&last=[1-9]\\d*.*"));
	}

	@Test
	public void noAdOrServerFailureShowsNoDialog() throws Exception {
		// A zone with no ad still sends one query, but nothing is shown.
		Config.TALSAVIA_ID = "zone-without-ads";
		assertEquals(Arrays.asList("nothing shown"), MediationExample.request("com.dorvaro.ads.TalsaViaAd", main));
		assertEquals(1, server.queries.size());
		// With the server stopped, the connection is refused, nothing is shown, and the failure is
		// logged under the "AdRequest" tag.
		server.stop();
		assertEquals(Arrays.asList("nothing shown"), MediationExample.request("com.dorvaro.ads.TalsaViaAd", main));
		assertTrue(ShadowLog.getLogsForTag("AdRequest").stream().anyMatch(l -> l.msg.contains("failed = java.net.ConnectException")));
	}
}
