// Stand-in for the TalsaVia SDK's dialog ad (outside code): asks the ad server for a dialog ad
// through the first commit's AdRequest and shows the answer in a dialog.
package com.talsavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A dialog ad: requests an ad of the dialog type for the zone from the ad server and shows the
 * answer, a JSON object with "title", "text" and "url" (the link the ad opens), in a dialog on
 * the activity. No answer, an error or no ad for the zone shows nothing.
 */
public class DialogAd
{

   /** The ad server to ask instead of AdRequest's own; null keeps AdRequest's. */
   public static String adserverURL;

   private final Activity activity;

   private final String zone;

   public DialogAd(Activity activity, String zone) {
      this.activity = activity;
      this.zone = zone;
   }

   /**
    * Requests the ad on a thread of its own and shows it on the activity's main thread.
    */
   public void showDialog() {
      AdRequest request = new AdRequest(zone);
      request.setAdserverURL(adserverURL);
      request.initDefaultParameters(activity);
      final String url = request.createDialogAdURL();
      final AdLog log = new AdLog(request);
      log.log(1, Log.DEBUG, "request", url);
      new Thread(new Runnable() {
         public void run() {
            try {
               final JSONObject ad = fetch(url);
               log.log(1, Log.DEBUG, "answer", String.valueOf(ad));
               if (null != ad) {
                  activity.runOnUiThread(new Runnable() {
                     public void run() {
                        show(ad);
                     }
                  });
               }
            } catch (IOException | JSONException e) {
               log.log(1, Log.WARN, "failed", e.toString());
            }
         }
      }).start();
   }

   /**
    * The ad the server answers, or null when it has none (any answer but 200 with a body).
    */
   private static JSONObject fetch(String url) throws IOException, JSONException {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      try {
         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
         }
         byte[] body = connection.getInputStream().readAllBytes();
         return body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
      } finally {
         connection.disconnect();
      }
   }

   private void show(JSONObject ad) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(ad.optString("title"))
            .setMessage(ad.optString("text")).setNegativeButton(android.R.string.cancel, null);
      final String link = ad.optString("url");
      if (link.length() > 0) {
         builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
         });
      }
      builder.show();
      // AdRequest sends this as the time of the last ad.
      activity.getSharedPreferences("talsaViaSettings", Context.MODE_PRIVATE).edit()
            .putLong(activity.getPackageName() + " lastAd", System.currentTimeMillis()).commit();
   }

}
