// Stand-in for the TalsaVia SDK's device helpers (outside code): the members AdRequest calls.
package com.talsavia;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The device values an ad request sends.
 */
public class Utils
{

   /**
    * MD5 of the device id as 32 hex digits, or null when the platform gives no id (it refuses it
    * to apps without READ_PHONE_STATE, and to all normal apps since Android 10).
    */
   public static String getDeviceIdMD5(Context context) {
      try {
         String id = getTelephony(context).getDeviceId();
         if (null == id) {
            return null;
         }
         byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
         return String.format("%032x", new BigInteger(1, digest));
      } catch (SecurityException | NoSuchAlgorithmException e) {
         return null;
      }
   }

   /**
    * Name of the mobile network operator; empty when there is none.
    */
   public static String getCarrier(Context context) {
      return getTelephony(context).getNetworkOperatorName();
   }

   /**
    * The user agent the device's web view sends.
    */
   public static String getUserAgentString(Context context) {
      return WebSettings.getDefaultUserAgent(context);
   }

   private static TelephonyManager getTelephony(Context context) {
      return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
   }

}
