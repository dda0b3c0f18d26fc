/*
 * Asks the user with a non-cancelable dialog whether a page's origin may use the device location.
 * This adds geolocation to the dialogs that MobclixWebChromeClient already answers.
 */
package com.mobclix.android.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class MobclixWebChromeClientSdk5 extends MobclixWebChromeClient {
    static final String TAG = "MobclixWebChromeClientSdk5";
    
    public MobclixWebChromeClientSdk5(MobclixWebView webview, MobclixCreative parentCreative) {
        super(webview, parentCreative);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(
        final String origin,
        final android.webkit.GeolocationPermissions.Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webview.getTopContext());
        builder.setTitle("Location Request")
         .setMessage(origin + " would like to use your current location.")
         .setCancelable(false);
        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The third argument false means the grant is not retained, so the origin is asked
                // again on its next request.
                callback.invoke(origin, true, false);
            }
        });
        builder.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A denial is likewise not retained.
                callback.invoke(origin, false, false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
