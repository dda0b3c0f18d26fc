/*
 * Registers an anonymous PurchaseObserver whose Handler runs on the main looper. It records each
 * purchase state change as "STATE item xN" in heard. Tests feed answers through
 * ResponseHandler.purchaseResponse, idle the main looper, then compare heard. The @After step
 * unregisters the observer, so it never outlives its test in ResponseHandler's static
 * registration. The last test checks how store codes map to the Consts enums.
 */
package com.dorvaro.iap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The store's answers as ResponseHandler records and passes them on. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
	private final List<String> heard = new ArrayList<>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();
	private final PurchaseObserver observer = new PurchaseObserver(activity, new Handler(Looper.getMainLooper())) {
		@Override
		public void onBillingSupported(boolean supported, String type) {
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState state, String itemId, int quantity,
				long purchaseTime, String developerPayload) {
			heard.add(state + " " + itemId + " x" + quantity);
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode code) {
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode code) {
		}
	};

	@After
	public void unregister() {
		ResponseHandler.unregister(observer);
	}

	@Test
	public void ordersAreCountedPerProductAndARefundTakesOneBack() {
		ResponseHandler.register(observer);
		// Expected quantities are 1, 1, 2, 1: repeating order o1 keeps the product at one, o2
		// raises it to two, and the refund takes it back to one.
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "upgrade_pack", "o1", 1, null);
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "upgrade_pack", "o1", 1, null);
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "upgrade_pack", "o2", 2, null);
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.REFUNDED, "upgrade_pack", "o1", 3, null);
		// Changes reach the observer through its main-looper Handler, so the looper is idled
		// before heard is read.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("PURCHASED upgrade_pack x1", "PURCHASED upgrade_pack x1",
				"PURCHASED upgrade_pack x2", "REFUNDED upgrade_pack x1"), heard);
	}

	@Test
	public void anUnregisteredObserverHearsNothing() {
		ResponseHandler.register(observer);
		// Unregistering right after registering must leave heard empty, even after the looper is
		// idled.
		ResponseHandler.unregister(observer);
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, "upgrade_pack", "o1", 1, null);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(), heard);
	}

	@Test
	public void unknownCodesFromTheStoreAreErrorsAndNotPurchases() {
		// Store code 1 maps to USER_CANCELED, an unknown code 99 to RESULT_ERROR, and purchase
		// state -1 to CANCELED.
		assertEquals(Consts.ResponseCode.RESULT_USER_CANCELED, Consts.ResponseCode.valueOf(1));
		assertEquals(Consts.ResponseCode.RESULT_ERROR, Consts.ResponseCode.valueOf(99));
		assertEquals(Consts.PurchaseState.CANCELED, Consts.PurchaseState.valueOf(-1));
	}
}
