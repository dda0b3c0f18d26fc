package com.dorvaro.iap;

import android.content.Context;

/**
 * Passes the store's answers from BillingService to the one registered PurchaseObserver, and
 * records purchases in the PurchaseDatabase whether or not an observer is registered.
 */
public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	/** Clears the slot only if it still holds this observer. */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
		if (sObserver != null) {
			sObserver.postBillingSupported(supported, type);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	/** Records the order, then tells the observer the product's new purchased quantity. */
	static synchronized void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity;
		try {
			quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		} finally {
			db.close();
		}
		if (sObserver != null) {
			sObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
		}
	}
}
