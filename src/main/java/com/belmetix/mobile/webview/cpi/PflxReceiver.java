package com.belmetix.mobile.webview.cpi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;

/**
 *  Your Android application should include a manifest entry for this receiver. Example -
 *  <receiver android:name="com.belmetix.mobile.webview.cpi.PflxReceiver" android:exported="true">
 *        <intent-filter>
            <action android:name="com.android.vending.INSTALL_REFERRER" />
        </intent-filter>
     </receiver>

     If your application already contains this receiver entry, you should use meta-data to allow our SDK's
     receiver pass attribution information to other react receivers. Example -

       <meta-data android:value="com.yourreceiver.class" android:name="pflex" />
       For multiple receivers,
       <meta-data android:value="com.yourreceiver.class" android:name="pflex" />
       <meta-data android:value="com.yourreceiver.class" android:name="pflex" />

   Note - Implementing receivers must be able to handle their own attribution information.
 * @hide
 */

public class PflxReceiver extends BroadcastReceiver{

  /*
    Called when the BroadcastReceiver is receiving an Intent broadcast
   */
  @Override
  public void onReceive(Context context, Intent intent) {
      Bundle extras = intent.getExtras();
      String referrer = extras == null ? null : extras.getString("referrer");
      if (referrer == null || "".equals(referrer)) {
          Log.i("Belmetix SDK", "Referrer string is empty");
      } else {

          Log.i("Belmetix SDK", "Referer string processed is : " + referrer);

          PflexAnalyticsUtils analyticsUtils = new PflexAnalyticsUtils();
          // Both catches only log, so a failed install report never stops the forwarding below.
          try {
              //Process and fire response to stats url
              analyticsUtils.trackInstall(referrer, context);
          } catch (JSONException e) {
              Log.e("Belmetix SDK", "Not able to process referer ", e);
          } catch (Exception e) {
              Log.e("Belmetix SDK", "Not able to process referer ", e);
          }

          //Now pass on the intent information to other receivers listed in the meta-data

          try {
              // This string must match the receiver's class name as declared in the manifest.
              // Otherwise getReceiverInfo throws and nothing is forwarded.
              ComponentName cn = new ComponentName(context, "com.belmetix.mobile.webview.cpi.PflxReceiver");
              PackageManager mgr = context.getPackageManager();
              ActivityInfo receiverInfo = mgr.getReceiverInfo(cn, PackageManager.GET_META_DATA);
              // metaData is null when the entry declares no meta-data. The resulting exception is
              // caught below and only logged.
              Bundle metaData = receiverInfo.metaData;
              // Bundle keys are unique, so each meta-data name forwards to at most one class.
              Set<String> receiverNamesSet = metaData.keySet();
              for (String key : receiverNamesSet) {
                  String receiverName = metaData.getString(key);
                  // Each target needs a public no-arg constructor and is called synchronously with
                  // the same context and intent. One failure ends the loop, so later targets are
                  // skipped.
                  Class<?> cls = Class.forName(receiverName);
                  BroadcastReceiver receiver = (BroadcastReceiver) cls.newInstance();
                  receiver.onReceive(context, intent);
                  Log.i("Belmetix SDK", "Pass referer to " + receiverName);
              }
          } catch (Exception e) {
              Log.i("Belmetix SDK", "Not able to pass referer " + e.getMessage());
          }
      }
  }
}
