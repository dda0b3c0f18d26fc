// Stand-in for the OpenUDID library (outside code): a random device id made once and kept in the
// app's preferences.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

public class OpenUDID_manager {
	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";
	private static String openUDID;

	/** Reads the stored id, or makes and stores a new one. */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			id = String.format("%016x", new BigInteger(64, new SecureRandom()));
			prefs.edit().putString(KEY, id).commit();
		}
		openUDID = id;
	}

	public static synchronized boolean isInitialized() {
		return openUDID != null;
	}

	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
