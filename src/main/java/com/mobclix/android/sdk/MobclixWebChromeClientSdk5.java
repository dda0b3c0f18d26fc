package com.mobclix.android.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class MobclixWebChromeClientSdk5 extends MobclixWebChromeClient {
    static final String TAG = "MobclixWebChromeClientSdk5";
    
    public MobclixWebChromeClientSdk5(MobclixWebView webview, MobclixCreative parent) {
        super(webview, parent);
    }

    /**
     * Not cancelable, so the callback is always invoked. The last argument false means the choice
     * is not retained for later requests from this origin.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(
        final String origin,
        final android.webkit.GeolocationPermissions.Callback callback) {
        AlertDialog.Builder b = new AlertDialog.Builder(webview.getTopContext());
        b.setTitle("Location Request")
         .setMessage(origin + " would like to use your current location.")
         .setCancelable(false);
        b.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, true, false);
            }
        });
        b.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
        AlertDialog dialog = b.create();
        dialog.show();
    }

}
