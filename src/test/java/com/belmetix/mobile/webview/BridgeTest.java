/*
 * Drives Main's offer screen against a local OfferServer and checks what passes between the web
 * page and the SDK. The tests cover the offer request's query string and the seen list it carries
 * forward, the version config handed to the page (icon path, age range, location), and
 * downloading, verifying and unpacking a newer js client. setUp prepares the server before
 * launching Main and marks the user as signed up. tearDown destroys the activity and resets the
 * SDK. update reads the page's status text after delivery, and installed reads a client's version
 * file from the files directory.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.belmetix.mobile.webview.models.ResourceData;
import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.IAdManager;
import com.belmetix.mobile.webview.utilities.DeviceHelper;
import com.belmetix.mobile.webview.utilities.UpdateResourceUtil;
import com.belmetix.mobile.webview.utilities.VersionHelper;
import com.belmetix.server.OfferServer;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;

import org.OpenUDID.OpenUDID_manager;
import org.htmlunit.html.HtmlPage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private OfferServer server;
	private Application app;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void setUp() {
		server = Sdk.prepare();
		app = RuntimeEnvironment.getApplication();
		controller = Host.launch();
		main = controller.get();
		Sdk.signedUp();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		Sdk.reset();
	}

	private Activity offerScreen() throws Exception {
		Activity screen = Sdk.open(Sdk.request(main));
		Sdk.pointAt(server.url());
		return screen;
	}

	@Test
	public void pageAsksForOffersWithWhatTheBridgesTellIt() throws Exception {
		Activity screen = offerScreen();
		Sdk.page(screen);
		String udid = OpenUDID_manager.getOpenUDID();
		// The postal value zip=11201;country=US is percent-encoded, with = as %3D and ; as %3B,
		// and seen is empty on the first request.
		assertEquals("/ads/json/11?subSourceId=markhorse&numOffers=1&version=2&locale="
				+ app.getResources().getConfiguration().locale + "&os=" + Build.VERSION.SDK_INT
				+ "&width=" + DeviceHelper.getScreenWidth(screen) + "&height=" + DeviceHelper.getScreenHeight(screen)
				+ "&postal=zip%3D11201%3Bcountry%3DUS&udid=" + udid + "&client=1&seen=", server.offerRequests.get(0));
		assertEquals(16, udid.length());

		// The page keeps the offers it showed, so the next screen gets another one.
		HtmlPage next = Sdk.page(offerScreen());
		// Offer 101, shown on the first page, now appears in seen, and the server answers with
		// Word Trip.
		assertTrue(server.offerRequests.get(1).endsWith("&udid=" + udid + "&client=1&seen=101"));
		assertEquals("Word Trip", next.querySelector(".offer h2").getTextContent());
	}

	private static Location fix(String provider, double latitude, long time) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setAccuracy(20);
		fix.setTime(time);
		return fix;
	}

	@Test
	public void versionConfigTakesTheDefaultIconAnAgeWithoutARangeAndANewerNetworkFix() throws Exception {
		// Gives the app the platform's default icon, which the config later points to as a PNG
		// file in the files directory.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(android.R.drawable.sym_def_app_icon));
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		// A gps fix at latitude 1, three hours old.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, now - 3 * 3600000));
		offerScreen();
		// Indoors, hours after that gps fix, only the network has a new one.
		shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 2, now));
		Host.idle();
		AdManager manager = AdManager.getAdManagerInstance(app);
		// Registers an age field of type agerange so setRegistrationData accepts the single value
		// 30.
		manager.getAppInfo().getRegistrationFields().put("age", new JSONObject("{\"fieldType\":\"agerange\",\"order\":4}"));
		assertTrue(manager.setRegistrationData("age", "30"));

		JSONObject config = new JSONObject(VersionHelper.getInstance(app).getNativeVersionConfig(app));
		assertEquals("file://" + new File(app.getFilesDir(), "PflxAppIcon.png"), config.getString("AppIconPath"));
		// A single age becomes a range with equal ends: 30 gives min=30;max=30.
		assertEquals("min=30;max=30", config.getString("AgeRange"));
		// Latitude 2 comes first, so the newer network fix is chosen over the older gps fix.
		assertTrue(config.getString("Location"), config.getString("Location").startsWith("2.0;"));
	}

	private static byte[] client(String versionCode) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The zip holds the version file, an html directory entry and one page; for example,
		// client("2") gives code 2 and name "2.0 <b>beta</b> build".
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("pflx_version.xml"));
			out.write(("<resources><string name=\"PFLEX_SDK_VERSION_CODE\">" + versionCode + "</string>"
					+ "<string name=\"PFLEX_SDK_VERSION_NAME\">" + versionCode + ".0 <b>beta</b> build</string></resources>")
					.getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("html/"));
			out.putNextEntry(new ZipEntry("html/singleoffer.html"));
			out.write("<p>Offers</p>".getBytes(StandardCharsets.UTF_8));
		}
		return zip.toByteArray();
	}

	private String installed(String folder) throws Exception {
		return new String(Files.readAllBytes(new File(app.getFilesDir(), folder + "/js-client/pflx_version.xml").toPath()),
				StandardCharsets.UTF_8);
	}

	/** Runs the page until the SDK tells it how its update went. */
	private String update(Activity screen) throws Exception {
		HtmlPage page = Sdk.page(screen);
		Sdk.deliver(screen, page);
		return page.getHtmlElementById("status").getTextContent();
	}

	@Test
	public void newerClientIsDownloadedCheckedUnpackedAndThePageTold() throws Exception {
		server.publishClient("2", client("2"));
		Activity screen = offerScreen();
		IAdManager manager = AdManager.getInstance(app);
		// Before the update the installed client is version 1.
		assertEquals("1", manager.getSdkVersionCode());
		assertEquals("1.0", manager.getSdkVersionName());

		assertEquals("Offers updated to version 2.", update(screen));
		assertEquals("2", manager.getSdkVersionCode());
		// The name is read as text, so the b tags are dropped.
		assertEquals("2.0 beta build", manager.getSdkVersionName());
		// The previous client, version 1, is kept in pflx_res_old.
		assertTrue(installed("pflx_res_old").contains(">1<"));
		assertEquals("2", new ResourceData(app).getResourceData("jsclient_versionCode"));

		// The next launch's SDK keeps the update and shows its page.
		Sdk.reset();
		assertEquals("Offers", Sdk.page(Sdk.open(Sdk.request(main))).asNormalizedText());
		assertEquals("2", AdManager.getInstance(app).getSdkVersionCode());
		// A bundled client older at an earlier part is not taken for newer.
		assertFalse(UpdateResourceUtil.compareVersion("1.9", "2.0"));
	}

	@Test
	public void clientWithAnotherChecksumIsNotInstalled() throws Exception {
		server.publishClient("2", client("2"));
		// After publishing, the zip served for version 2 is replaced with one built for version 3,
		// so the served bytes no longer match what was published.
		server.files.put("/res/js-client-2.zip", client("3"));
		Activity screen = offerScreen();
		assertEquals("Update failed.", update(screen));
		// The failed download leaves the client at version 1, still in pflx_res.
		assertEquals("1", AdManager.getInstance(app).getSdkVersionCode());
		assertTrue(installed("pflx_res").contains(">1<"));
	}
}
