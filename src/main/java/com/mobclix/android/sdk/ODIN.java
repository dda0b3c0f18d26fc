/*
 * Builds an identifier as the lowercase hex SHA-1 of the device's ANDROID_ID, trying secure
 * settings and then system settings. It returns null if neither lookup works or the hashing fails.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class ODIN {
	private static final String SHA1_ALGORITHM = "SHA-1";
	private static final String TAG = "ODIN";
	private static final String CHAR_SET = "iso-8859-1";
	
	private static String SHA1(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);
			byte[] sha1hash = new byte[40];
			// iso-8859-1 gives one byte per char, so text.length() covers the whole encoded array.
			md.update(text.getBytes(CHAR_SET), 0, text.length());
			sha1hash = md.digest();
			return convertToHex(sha1hash);
		} catch (Exception e) {
			Log.i(TAG, "Error generating generating SHA-1: ", e);
		}
		return null;
	}
	
	private static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The mask undoes sign extension of negative bytes. Each byte yields two chars, high
			// nibble first: 0xAF gives "af", so the 20-byte digest becomes 40 chars.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		}
		return buf.toString();
	}
	
	public static String getODIN1(Context context) {
		String id = null;
		try {
		    id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		    try {
                id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
                
            } catch (Exception f) {
                Log.i(TAG, "Error generating ODIN-1: ", f);
                return null;
            }
		}
		// If the lookup returned null, SHA1 throws on getBytes, logs, and returns null.
		return ODIN.SHA1(id);
	}
}
