package com.mobclix.android.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Manages the list of creatives, including fallback creatives. */
class MobclixCreativeManager {
	/** String representation of the creative manager class. */
	static final String TAG = "MobclixCreativeManager";

	/** The list of JSON creatives; empty when the server's answer could not be parsed. */
	JSONArray creatives = new JSONArray();

	/** The current active index. */
	int index = 0;

	/**
	 * Pass in a serialized JSON object holding a "creatives" array to create an
	 * MobclixCreativeManager. Parse failures are ignored.
	 * 
	 * @param json
	 *            The serialized JSON object containing the creatives.
	 * @param startCreativeIdx
	 *            The current position of the creative being downloaded.
	 */
	MobclixCreativeManager(String json, int startCreativeIdx) {
		// The start index is stored without a bounds check. If it is out of range, getCreative()
		// returns null rather than throwing.
		index = startCreativeIdx;
		try {
			// If parsing fails, creatives stays empty. getCreative() and getAdNetwork() then give
			// null, getIsFallback() false and length() 0.
			creatives = new JSONObject(json).getJSONArray("creatives");
		} catch (Throwable e) {
		}
	}

	/**
	 * Gets the ad network name of the creative at the specified index.
	 * 
	 * @param idx
	 *            The position of the creative.
	 * @return The ad network name, or null if unavailable.
	 */
	String getAdNetwork(int idx) {
		try {
			// The broad catch means a missing key, a wrong type or a bad index all yield null.
			return creatives.getJSONObject(idx).getString("adnetwork");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the currently active creative.
	 * 
	 * @return A JSON object of the current creative.
	 */
	JSONObject getCreative() {
		try {
			return creatives.getJSONObject(index);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Gets the currently downloading creative's index.
	 * 
	 * @return The creative index.
	 */
	int getIndex() {
		return index;
	}

	/**
	 * Gets the fallback status at a specified index.
	 * 
	 * @param idx
	 *            The position of the creative to check.
	 * @return The fallback status of an ad.
	 */
	boolean getIsFallback(int idx) {
		try {
			// A missing or non-boolean "fallback" value counts as not a fallback.
			return creatives.getJSONObject(idx).getBoolean("fallback");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Gets the number of creative JSON objects.
	 * 
	 * @return The number of creatives.
	 */
	int length() {
		return creatives.length();
	}

	/**
	 * Increments the creative under iteration.
	 * 
	 * @return If there is another creative to download.
	 */
	boolean nextCreative() {
		// The index advances even past the end. With 3 creatives, moving from 2 to 3 returns
		// false, and getCreative() then returns null.
		index++;
		if (index >= creatives.length()) {
			return false;
		}
		return true;
	}
}
