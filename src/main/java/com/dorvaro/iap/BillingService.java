/*
 * Builds billing requests, sends them through IMarketBillingService and routes the answers to
 * ResponseHandler. runRequest sends at once when a binding exists; otherwise it queues the request
 * in pending and binds, and onServiceConnected runs the queue in order. Each run fills a Bundle
 * with the request name, API version 1, the package name and any per-request keys, then maps the
 * reply's RESPONSE_CODE to a ResponseCode. Purchase and restore replies also carry PURCHASE_DATA,
 * and recordOrders passes each order in it to ResponseHandler.purchaseResponse. setContext must be
 * called before any request, because binding and the package name both read the context.
 */
package com.dorvaro.iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Sends requests to the app store's billing service and hands its answers to ResponseHandler.
 * A request runs at once when the service is bound; otherwise it waits here while the service is
 * bound and runs from onServiceConnected.
 */
public class BillingService implements ServiceConnection {
	private Context context;
	/**
	 * Null while unbound and after a RemoteException or disconnect; runRequest uses null to choose
	 * between sending now and queuing.
	 */
	private IMarketBillingService service;
	/**
	 * Requests waiting for a connection, kept in the order they were made.
	 */
	private final LinkedList<BillingRequest> pending = new LinkedList<BillingRequest>();

	public void setContext(Context context) {
		this.context = context;
	}

	/** Returns false when the store's billing service cannot be bound. */
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String type, String developerPayload) {
		return new RequestPurchase(productId, type, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public void unbind() {
		// Cleared first, so a request made after unbind queues and binds again instead of using a
		// released binder.
		service = null;
		try {
			context.unbindService(this);
		} catch (IllegalArgumentException e) {
			// Not bound.
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IMarketBillingService.Stub.asInterface(binder);
		BillingRequest request;
		// Stops draining if a run's RemoteException clears service; the remaining requests stay
		// queued for the next connection.
		while (service != null && (request = pending.poll()) != null) {
			request.run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	private boolean bindToMarketBillingService() {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		intent.setPackage(Consts.MARKET_PACKAGE);
		try {
			// BIND_AUTO_CREATE starts the service if needed; on a false return or
			// SecurityException no connection callback will arrive.
			return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			return false;
		}
	}

	/** One request to the store: the BILLING_REQUEST name plus its own extra keys. */
	abstract class BillingRequest {
		private final String method;

		BillingRequest(String method) {
			this.method = method;
		}

		/** Runs now if bound, else queues and binds. False only if binding fails. */
		boolean runRequest() {
			if (service != null) {
				run();
				return true;
			}
			// Queued before binding, since the connection may be reported inside bindService.
			pending.add(this);
			if (bindToMarketBillingService()) {
				return true;
			}
			// Withdrawn, so a failed bind leaves no request behind to run on some later
			// connection.
			pending.remove(this);
			return false;
		}

		void run() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST, method);
			request.putInt(Consts.API_VERSION, 1);
			request.putString(Consts.PACKAGE_NAME, context.getPackageName());
			addParams(request);
			try {
				Bundle reply = service.sendBillingRequest(request);
				// Example: a RESPONSE_CODE of 1 maps to RESULT_USER_CANCELED, a missing key reads
				// as 0 (RESULT_OK), and 99 becomes RESULT_ERROR.
				responseReceived(Consts.ResponseCode.valueOf(reply.getInt(Consts.RESPONSE_CODE)), reply);
			} catch (RemoteException e) {
				// The binder is dropped so the next request rebinds; this request delivers no
				// response.
				service = null;
			}
		}

		/**
		 * Hook for request-specific keys; the base request adds none.
		 */
		void addParams(Bundle request) {
		}

		abstract void responseReceived(Consts.ResponseCode responseCode, Bundle reply);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseReceived(Consts.ResponseCode responseCode, Bundle reply) {
			// Only RESULT_OK counts as supported, and the reported type is always inapp.
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK,
					Consts.ITEM_TYPE_INAPP);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mProductType;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String productType, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mProductType = productType;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.ITEM_ID, mProductId);
			request.putString(Consts.ITEM_TYPE, mProductType);
			// With no payload the key is left out rather than stored as null.
			if (mDeveloperPayload != null) {
				request.putString(Consts.DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
		}

		@Override
		void responseReceived(Consts.ResponseCode responseCode, Bundle reply) {
			// Orders are recorded before the response code is passed on.
			recordOrders(reply);
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseReceived(Consts.ResponseCode responseCode, Bundle reply) {
			recordOrders(reply);
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/** Hands each order in the reply's PURCHASE_DATA to ResponseHandler. */
	private void recordOrders(Bundle reply) {
		String data = reply.getString(Consts.PURCHASE_DATA);
		if (data == null) {
			return;
		}
		try {
			// Example: {"orders":[]} records nothing; an order without productId throws and ends
			// the loop, but the orders before it stay recorded.
			JSONArray orders = new JSONObject(data).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(context,
						Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getString("orderId"),
						order.getLong("purchaseTime"), order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			// A malformed reply records nothing.
		}
	}
}
