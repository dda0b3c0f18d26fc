/*
 * Covers the registration form, where its answers are kept, field validation, and the interval
 * launch mode. The form test opens the screen that a request starts before anyone has signed up,
 * runs it in HtmlUnit, and submits bad values and then good ones. Accepted values land in
 * RegistrationStorage under AdManager's keystore file name, which the tests read back with a new
 * RegistrationStorage. Other tests call the manager directly: for a refused value,
 * setRegistrationData answers false and stores nothing. The interval test creates a manager for
 * each simulated launch and records the launches that started a screen.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IAdManager;
import com.belmetix.mobile.webview.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.webview.sdk.activities.RegistrationActivity;
import com.belmetix.mobile.webview.utilities.AppInfo;
import com.belmetix.mobile.webview.utilities.RegistrationStorage;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.Main;

import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private Application app;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void setUp() {
		Sdk.prepare();
		app = RuntimeEnvironment.getApplication();
		controller = Host.launch();
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		Sdk.reset();
	}

	@Test
	public void registrationOpensAtLaunchAndStoresAFilledForm() throws Exception {
		// With no registration stored, the request starts the registration form instead of an
		// offer.
		Intent intent = Sdk.request(main);
		assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
		Activity screen = Sdk.open(intent);
		HtmlPage page = Sdk.page(screen);
		List<String> labels = new ArrayList<>();
		for (DomNode label : page.querySelectorAll("label")) {
			labels.add(label.getTextContent());
		}
		// The form shows these four labels in this order, with the country prefilled as US.
		assertEquals(Arrays.asList("First name", "Email", "Country", "Postal code"), labels);
		assertEquals("US", ((HtmlInput) page.getHtmlElementById("country")).getValue());

		page.getHtmlElementById("submit").click();
		// An empty submit reports the first missing required field and leaves the screen open.
		assertEquals("First name is required.", page.getHtmlElementById("error").getTextContent());
		assertFalse(screen.isFinishing());

		((HtmlInput) page.getHtmlElementById("first_name")).setValue("Ann");
		((HtmlInput) page.getHtmlElementById("email")).setValue("mireille.t@post");
		((HtmlInput) page.getHtmlElementById("postal_code")).setValue("11201");
		page.getHtmlElementById("submit").click();
		// A bad email is refused even with the other fields filled in, and nothing reaches the
		// manager, so first_name is still null.
		assertEquals("Email must be a valid email address.", page.getHtmlElementById("error").getTextContent());
		assertFalse(screen.isFinishing());
		assertNull(AdManager.getInstance(app).getRegistrationData("first_name"));

		((HtmlInput) page.getHtmlElementById("email")).setValue("ann@example.com");
		page.getHtmlElementById("submit").click();
		// The valid submit finishes the screen and writes every field to storage, which then
		// counts as valid registration data.
		assertTrue(screen.isFinishing());
		RegistrationStorage stored = new RegistrationStorage(app, AdManager.getKeystoreFilename());
		assertEquals("ann@example.com", stored.get("email"));
		assertEquals("11201", stored.get("postal_code"));
		assertTrue(AdManager.getInstance(app).hasValidRegistrationData());

		// Signed up: the next request shows an offer instead.
		assertEquals(MultiOfferActivity.class.getName(), Sdk.request(main).getComponent().getClassName());
	}

	/** A current platform's SHA1PRNG: it mixes a seed into its own, so it never repeats. */
	public static final class PlatformRandom extends SecureRandomSpi {
		/**
		 * Any seed passed in is dropped, so the output cannot be reproduced by seeding.
		 */
		@Override
		protected void engineSetSeed(byte[] seed) {
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			// Bytes come from ThreadLocalRandom, so two instances seeded alike still give
			// different output.
			ThreadLocalRandom.current().nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int length) {
			return new byte[length];
		}
	}

	@Test
	public void storedValuesReadBackWhereSha1PrngIgnoresItsSeed() {
		Provider platform = new Provider("Platform", "1", "") {
		};
		// The provider maps SHA1PRNG to PlatformRandom by class name. Inserting it at position 1
		// puts it ahead of the installed providers for that algorithm.
		platform.put("SecureRandom.SHA1PRNG", PlatformRandom.class.getName());
		Security.insertProviderAt(platform, 1);
		try {
			Sdk.signedUp();
			// Values written by signedUp read back through a new RegistrationStorage even with
			// this generator in place.
			assertEquals("ann@example.com", new RegistrationStorage(app, AdManager.getKeystoreFilename()).get("email"));
		} finally {
			// The provider is removed in finally so later tests get the usual providers.
			Security.removeProvider("Platform");
		}
	}

	@Test
	public void invalidFieldsAreRefused() throws Exception {
		IAdManager manager = AdManagerFactory.createInstance(app);
		// Each of these calls is refused: the email, the four-digit postal code, a blank first
		// name, and a field that AppInfo does not define. None of the refused values is stored.
		assertFalse(manager.setRegistrationData("email", "ann@example"));
		assertFalse(manager.setRegistrationData("postal_code", "1120"));
		assertFalse(manager.setRegistrationData("first_name", " "));
		assertFalse(manager.setRegistrationData("nickname", "Ann"));
		assertNull(manager.getRegistrationData("email"));
		assertNull(manager.getRegistrationData("first_name"));

		Map<String, String> form = new HashMap<>();
		form.put("country", "GB");
		form.put("postal_code", "SW1A 1AA");
		// Country GB with a UK-style postcode is accepted as a map. The lowercase country code
		// then fails the whole map, and the earlier GB is kept.
		assertTrue(manager.setRegistrationData(form));
		form.put("country", "gb");
		assertFalse(manager.setRegistrationData(form));
		assertEquals("GB", manager.getRegistrationData("country"));

		// AppInfo's getters give nothing back for a field or a part it lacks.
		AppInfo info = AdManager.getAdManagerInstance(app).getAppInfo();
		assertNull(info.getDisplayNameForFieldNamed("nickname"));
		assertEquals(0, info.getValidationsForFieldNamed("nickname").length);
		// An AppInfo built from an empty JSON object returns null for a field or an offer string
		// asked of it.
		AppInfo bare = new AppInfo("{}");
		assertNull(bare.getField("email"));
		assertNull(bare.getOfferString("title"));
	}

	@Test
	public void intervalModeShowsTheAdOnlyOnTheCountedLaunches() {
		Sdk.signedUp();
		List<Integer> shown = new ArrayList<>();
		// Worked case: with interval 3 and no ad on the first launch, launches 1 through 7 start a
		// screen only on 3 and 6. Each pass runs 2100, so a started screen is seen before the next
		// launch.
		for (int launch = 1; launch <= 7; launch++) {
			IAdManager manager = AdManagerFactory.createInstance(app);
			IAdConfig config = manager.getAdConfig();
			config.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
			config.setLaunchInterval(3);
			config.setShowOnFirstLaunch(false);
			config.addStyle(new HashMap<String, String>());
			manager.showAd(config);
			Host.run(2100);
			if (Sdk.started() != null) {
				shown.add(launch);
			}
		}
		assertEquals(Arrays.asList(3, 6), shown);

		// The next start loads the saved config, its empty style too.
		Sdk.reset();
		IAdConfig loaded = AdManager.getAdManagerInstance(app).getAdConfigInstance();
		assertEquals(3, loaded.getLaunchInterval());
		assertEquals(1, loaded.getStylesJson().length());
	}
}
