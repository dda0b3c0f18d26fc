// Stand-in for the SponsorPay offer wall SDK (outside code): hears the unlock status answer.
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public interface SPUnlockResponseListener {
	void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response);

	void onSPUnlockRequestError(AbstractResponse response);
}
