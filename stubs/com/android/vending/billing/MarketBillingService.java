// Stand-in for the app store's billing service (outside code). It answers as the store would for
// a user who has bought nothing: billing is supported, a purchase is cancelled and a restore
// lists no orders. Only a test's own call to setPurchased makes it report a product as bought.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dorvaro.iap.Consts;
import com.dorvaro.iap.Consts.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends Service {
	private static volatile String purchased;

	/** Makes the store report this product as bought; null clears it. */
	public static void setPurchased(String productId) {
		purchased = productId;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IMarketBillingService.Stub() {
			@Override
			public Bundle sendBillingRequest(Bundle request) {
				String method = request.getString(Consts.BILLING_REQUEST);
				String productId = purchased;
				Bundle reply = new Bundle();
				ResponseCode code = ResponseCode.RESULT_OK;
				if (Consts.REQUEST_PURCHASE.equals(method)) {
					if (productId != null && productId.equals(request.getString(Consts.ITEM_ID))) {
						reply.putString(Consts.PURCHASE_DATA, orders(productId, request.getString(Consts.DEVELOPER_PAYLOAD)));
					} else {
						code = ResponseCode.RESULT_USER_CANCELED;
					}
				} else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
					reply.putString(Consts.PURCHASE_DATA, orders(productId, null));
				} else if (!Consts.CHECK_BILLING_SUPPORTED.equals(method)) {
					code = ResponseCode.RESULT_DEVELOPER_ERROR;
				}
				reply.putInt(Consts.RESPONSE_CODE, code.ordinal());
				return reply;
			}
		};
	}

	// {"orders":[...]} with one PURCHASED order for productId, or none when it is null.
	private static String orders(String productId, String developerPayload) {
		try {
			JSONArray orders = new JSONArray();
			if (productId != null) {
				orders.put(new JSONObject().put("orderId", "order." + productId).put("productId", productId)
						.put("purchaseState", Consts.PurchaseState.PURCHASED.ordinal())
						.put("purchaseTime", System.currentTimeMillis()).put("developerPayload", developerPayload));
			}
			return new JSONObject().put("orders", orders).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
