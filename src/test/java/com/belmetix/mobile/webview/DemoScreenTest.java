/*
 * Drives the demo screen's buttons and checks which SDK screen each one starts. setUp builds the
 * demo activity on a fresh SDK. The click helper checks a button's label, clicks the button, lets
 * queued work run, and returns the next started intent, or null when the click started nothing.
 * The registration button leads to the form only while no valid registration is stored.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.IAdManager;
import com.belmetix.mobile.webview.sdk.activities.BelmetixWebviewSDKActivity;
import com.belmetix.mobile.webview.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.webview.sdk.activities.RegistrationActivity;
import com.dorvaro.talkingmarkhorsefree.Host;
import com.dorvaro.talkingmarkhorsefree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {
	private Activity demo;

	@Before
	public void setUp() {
		Sdk.prepare();
		demo = Robolectric.buildActivity(BelmetixWebviewSDKActivity.class).setup().get();
		Host.idle();
	}

	@After
	public void tearDown() {
		Sdk.reset();
	}

	/**
	 * Checking the label first ties each id to the button a user sees, so a swapped id fails here
	 * rather than at the intent check.
	 */
	private Intent click(int button, String text) {
		assertEquals(text, ((Button) demo.findViewById(button)).getText().toString());
		demo.findViewById(button).performClick();
		Host.idle();
		return Sdk.started();
	}

	@Test
	public void eachButtonDoesWhatItSays() {
		assertEquals(RegistrationActivity.class.getName(),
				click(R.id.registration_launcher, "Registration").getComponent().getClassName());

		Intent multi = click(R.id.multi_add_launcher, "Multi offer");
		assertEquals(MultiOfferActivity.class.getName(), multi.getComponent().getClassName());
		// The multi-offer button asks its screen for three offers.
		assertEquals(3, multi.getIntExtra("offerCount", 0));

		Intent single = click(R.id.show_add_launcher, "Show ad");
		assertEquals(MultiOfferActivity.class.getName(), single.getComponent().getClassName());
		// The show-ad button opens the same screen, flagged to show one offer.
		assertTrue(single.getBooleanExtra("singleoffer", false));

		IAdManager manager = AdManager.getInstance(RuntimeEnvironment.getApplication());
		Map<String, String> form = new HashMap<>();
		form.put("first_name", "Ann");
		form.put("email", "ann@example.com");
		form.put("postal_code", "11201");
		form.put("country", "US");
		// setRegistrationData answers true when the form is accepted, and these four fields are
		// enough to make the stored data valid.
		assertTrue(manager.setRegistrationData(form));
		assertTrue(manager.hasValidRegistrationData());
		// With valid data stored, the registration button starts nothing. The clear button also
		// starts nothing but drops the data, so the registration button opens the form again.
		assertNull(click(R.id.registration_launcher, "Registration"));
		assertNull(click(R.id.clear_form_data_launcher, "Clear form data"));
		assertFalse(manager.hasValidRegistrationData());
		assertEquals(RegistrationActivity.class.getName(),
				click(R.id.registration_launcher, "Registration").getComponent().getClassName());
	}
}
