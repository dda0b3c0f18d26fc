package com.dorvaro.iap;

/** Names and codes shared with the app store's billing service. */
public class Consts {
	/** The store's answer to a request, sent as the ordinal. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown code counts as RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
		}
	}

	/** The state of an order, sent as the ordinal. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** An unknown state counts as CANCELED, so the item is not owned. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			return index >= 0 && index < values.length ? values[index] : CANCELED;
		}
	}

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/** The store app that holds the billing service; Android only binds services by explicit intent. */
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Keys of the request bundle.
	public static final String BILLING_REQUEST = "BILLING_REQUEST";
	public static final String API_VERSION = "API_VERSION";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String ITEM_TYPE = "ITEM_TYPE";
	public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	// Values of BILLING_REQUEST.
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	public static final String ITEM_TYPE_INAPP = "inapp";

	// Keys of the reply bundle: the ResponseCode ordinal, and for purchases and restores a JSON
	// object {"orders":[{"orderId", "productId", "purchaseState", "purchaseTime",
	// "developerPayload"}]}.
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_DATA = "PURCHASE_DATA";
}
