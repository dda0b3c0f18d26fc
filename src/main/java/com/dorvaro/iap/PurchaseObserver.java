package com.dorvaro.iap;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers. ResponseHandler calls the post methods from whatever thread it
 * runs on; each callback then runs on the observer's Handler.
 */
public abstract class PurchaseObserver {
	private final Handler handler;

	// The activity is not kept: the store answers in its reply, so no purchase page is started
	// from it.
	public PurchaseObserver(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported, final String type) {
		handler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported, type);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		handler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		handler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		handler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
