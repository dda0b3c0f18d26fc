// Stand-in for the SponsorPay offer wall SDK (outside code): the unlock status of the items.
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.Map;

public class UnlockedItemsResponse extends AbstractResponse {
	public static class Item {
		private final boolean unlocked;

		public Item(boolean unlocked) {
			this.unlocked = unlocked;
		}

		public boolean isUnlocked() {
			return unlocked;
		}
	}

	private final Map<String, Item> items;

	public UnlockedItemsResponse(Map<String, Item> items) {
		this.items = items;
	}

	public Map<String, Item> getItems() {
		return items;
	}
}
