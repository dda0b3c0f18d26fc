// Stand-in for the TalsaVia SDK's request log (outside code): the member AdRequest calls.
package com.talsavia;

import android.util.Log;

/**
 * Writes the values of an ad request to the log, up to the detail level set in {@link #level}:
 * 1 for requests and their answers, 2 for every parameter too.
 */
public class AdLog
{

   public static int level = 1;

   private final AdRequest request;

   public AdLog(AdRequest request) {
      this.request = request;
   }

   public void log(int level, int priority, String name, String value) {
      if (level <= AdLog.level) {
         String zone = null != request ? request.getZone() : null;
         Log.println(priority, AdRequest.TAG, "zone " + zone + ": " + name + " = " + value);
      }
   }

}
