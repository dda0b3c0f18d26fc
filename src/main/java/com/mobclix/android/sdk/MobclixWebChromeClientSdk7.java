/*
 * Adds a full-screen "Loading Video" view for API level 12 and up. It also keeps the custom view
 * hiding of the base class, on top of the geolocation prompt from MobclixWebChromeClientSdk5.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MobclixWebChromeClientSdk7 extends MobclixWebChromeClientSdk5 {
    static final String TAG = "MobclixWebChromeClientSdk7";

    public MobclixWebChromeClientSdk7(MobclixWebView webview, MobclixCreative parentCreative) {
        super(webview, parentCreative);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Below API level 12 null is returned, which leaves the loading view to WebView's default.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 12) {
            // The window's display size makes the text fill the screen.
            Display defaultDisplay = ((WindowManager)webview.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int displayWidth = defaultDisplay.getWidth();
            int displayHeight = defaultDisplay.getHeight();
            LinearLayout view = new LinearLayout(webview.getContext());
            TextView loadingPrompt = new TextView(webview.getContext());
            loadingPrompt.setLayoutParams(new ViewGroup.LayoutParams(displayWidth, displayHeight));
            // Centered gravity puts the white label in the middle of the black area.
            loadingPrompt.setGravity(Gravity.CENTER);
            loadingPrompt.setBackgroundColor(Color.BLACK);
            loadingPrompt.setTextColor(Color.WHITE);
            loadingPrompt.setText("Loading Video");
            // Each call builds a new LinearLayout holding the label, and that wrapper is what
            // WebView receives.
            view.addView(loadingPrompt);
            return view;
        }
        return null;
    }
    @Override
    public void onHideCustomView() {
        // The split matches the base class: on 12 and up the UI handles hiding. Otherwise the
        // stored callback is signaled by reflection, and any failure, such as no stored callback,
        // is caught.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 12) {
            if (this.ui != null) this.ui.onHideCustomView();
        } else {
            try {
                webview.mCustomViewCallback.getClass().getMethod("onCustomViewHidden").invoke(webview.mCustomViewCallback);
            } catch (Exception e) {}
        }
    }
}
