/*
 * Drives Main through its buy button, the billing and offer-wall classes and its ad fields, then
 * checks three signals that assertPurchased ties together: the stored "purchased" flag, the
 * visibility of mainLayout and the buy button's background. Each test sets any billing or offer
 * state before launch(), because the checks that follow rely on it. prepare() runs Host.prepare()
 * before every test. finish() destroys the activity and then resets the MarketBillingService and
 * SponsorPayPublisher statics, so a purchase or an unlocked offer from one test does not carry
 * into the next.
 */
package com.dorvaro.talkingmarkhorsefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The buy button, the store, the offer wall and the ads, through Main. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void prepare() {
		Host.prepare();
	}

	@After
	public void finish() {
		// Every test must call launch(), because controller is only set there.
		controller.pause().stop().destroy();
		MarketBillingService.setPurchased(null);
		SponsorPayPublisher.setUnlocked("UPGRADE_PACK", false);
	}

	private void launch() {
		controller = Host.launch();
		main = controller.get();
	}

	/**
	 * Host.idle() runs the click's queued work so the dialog exists before it is read; if the
	 * click shows no dialog, this returns whichever dialog was shown last.
	 */
	private Dialog openBuyDialog() {
		main.findViewById(R.id.buyAppButton).performClick();
		Host.idle();
		return ShadowDialog.getLatestDialog();
	}

	private boolean storedPurchase() {
		// getPreferences reads the activity's own preferences file; the flag defaults to false
		// when nothing was stored.
		return main.getPreferences(Context.MODE_PRIVATE).getBoolean("purchased", false);
	}

	private void assertPurchased(boolean purchased) {
		assertEquals(purchased, storedPurchase());
		// getCreatedFromResId gives the drawable resource the background was loaded from, so a
		// swapped background shows up even though both backgrounds are drawables.
		assertEquals(purchased ? View.GONE : View.VISIBLE, main.findViewById(R.id.mainLayout).getVisibility());
		assertEquals(purchased ? R.drawable.buyapp_ic_purchased_script : R.drawable.buyapp_ic_script,
				shadowOf(main.findViewById(R.id.buyAppButton).getBackground()).getCreatedFromResId());
	}

	@Test
	public void unpaidBuyDialogClosesAndAPurchaseComesBackCancelled() {
		launch();
		Dialog dialog = openBuyDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.closeButton).performClick();
		assertFalse(dialog.isShowing());

		dialog = openBuyDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.freeButton).getVisibility());
		// No item was set on MarketBillingService, so this purchase ends without a purchase: the
		// dialog closes and nothing is stored.
		dialog.findViewById(R.id.paidButton).performClick();
		Host.idle();
		assertFalse(dialog.isShowing());
		assertPurchased(false);
	}

	@Test
	public void freeButtonRegistersAndOpensTheOfferWall() {
		launch();
		openBuyDialog().findViewById(R.id.freeButton).performClick();
		// The offer wall is started for a result with request code 255, so a change to the code
		// Main passes must be matched here.
		ShadowActivity.IntentForResult wall = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(255, wall.requestCode);
		assertEquals(OfferWallActivity.class.getName(), wall.intent.getComponent().getClassName());
		// The free button also sets Main's private stop field to true, which is read here by
		// reflection.
		assertTrue((boolean) ReflectionHelpers.getField(main, "stop"));
	}

	@Test
	public void unsupportedBillingHidesTheFreeButton() {
		// This is set before launch() so that every bindService call Main makes afterwards throws,
		// and billing is then unavailable when the dialog is built.
		shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException());
		launch();
		assertEquals(View.GONE, openBuyDialog().findViewById(R.id.freeButton).getVisibility());
	}

	@Test
	public void purchaseIsStoredAndReadOnTheNextStart() {
		// The billing service will report this item as bought.
		MarketBillingService.setPurchased("upgrade_pack");
		launch();
		openBuyDialog().findViewById(R.id.paidButton).performClick();
		Host.idle();
		assertPurchased(true);
		controller.pause().stop().destroy();

		// A second launch builds a fresh Main, so these checks show the purchase survives a new
		// activity instance.
		launch();
		assertPurchased(true);
		// A start that is already purchased creates neither ad, so both fields stay null.
		assertNull(ReflectionHelpers.getField(main, "bannerAd"));
		assertNull(ReflectionHelpers.getField(main, "interstitial"));
		// The count is taken before the click and compared after the jumping sound plays, which
		// shows the purchased button plays a sound and opens no dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		main.findViewById(R.id.buyAppButton).performClick();
		Host.until(() -> Host.playing(main, R.raw.jumping));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void supportedBillingRestoresAPurchaseOnce() {
		MarketBillingService.setPurchased("upgrade_pack");
		launch();
		openBuyDialog();
		assertPurchased(true);
		// Besides the purchase, the restore leaves db_initialized true in the same preferences.
		assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
	}

	@Test
	public void anUnlockedOfferCountsAsAPurchase() {
		// An unlocked UPGRADE_PACK offer on its own, with no billing purchase set, is enough to
		// make Main start as purchased.
		SponsorPayPublisher.setUnlocked("UPGRADE_PACK", true);
		launch();
		assertPurchased(true);
	}

	@Test
	public void unpaidAppLoadsItsAdsAndShowsTheInterstitial() {
		launch();
		AdView banner = ReflectionHelpers.getField(main, "bannerAd");
		InterstitialAd interstitial = ReflectionHelpers.getField(main, "interstitial");
		assertTrue(banner.isReady());
		// The banner sits in mainLayout, the same layout that a purchase hides.
		assertSame(main.findViewById(R.id.mainLayout), banner.getParent());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// The interstitial's dialog content holds a single TextView whose text names
		// Config.MEDIATION_ID.
		TextView text = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Interstitial ad " + Config.MEDIATION_ID, text.getText().toString());
		// Once it has been shown, the interstitial no longer reports itself as ready.
		assertFalse(interstitial.isReady());
	}
}
