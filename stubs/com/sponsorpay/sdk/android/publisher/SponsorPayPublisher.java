// Stand-in for the SponsorPay offer wall SDK (outside code): no offer wall server, so the status
// request reports every item locked; only a test's own call to setUnlocked unlocks one. The offer
// wall intent opens the stand-in OfferWallActivity.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.HashMap;
import java.util.Map;

public class SponsorPayPublisher {
	public static final String EXTRA_ITEM_ID = "UNLOCK_ITEM_ID";
	public static final String EXTRA_ITEM_NAME = "UNLOCK_ITEM_NAME";

	private static final Map<String, UnlockedItemsResponse.Item> items =
			new HashMap<String, UnlockedItemsResponse.Item>();

	public static void setUnlocked(String itemId, boolean unlocked) {
		items.put(itemId, new UnlockedItemsResponse.Item(unlocked));
	}

	public static void requestUnlockItemsStatus(Context context, String userId,
			final SPUnlockResponseListener listener, String securityToken, String appId,
			String currency) {
		final UnlockedItemsResponse response = new UnlockedItemsResponse(
				new HashMap<String, UnlockedItemsResponse.Item>(items));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSPUnlockItemsStatusResponseReceived(response);
			}
		});
	}

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId,
			String unlockItemId, String unlockItemName) {
		return new Intent(context, OfferWallActivity.class)
				.putExtra(EXTRA_ITEM_ID, unlockItemId)
				.putExtra(EXTRA_ITEM_NAME, unlockItemName);
	}
}
