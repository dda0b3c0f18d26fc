package com.mobclix.android.sdk;

import android.graphics.Color;
import android.view.Display;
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
        // From SDK 12 on, a full-display black view with centred white "Loading Video" text is
        // returned. Below that, null lets WebView use its default.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 12) {
            View view = null;
            // "window" is the window service name. Its display size makes the text fill the
            // screen.
            Display defaultDisplay = ((WindowManager)webview.getContext().getSystemService("window")).getDefaultDisplay();
            int displayWidth = defaultDisplay.getWidth();
            int displayHeight = defaultDisplay.getHeight();
            view = new LinearLayout(webview.getContext());
            TextView loadingPrompt = new TextView(webview.getContext());
            loadingPrompt.setLayoutParams(new ViewGroup.LayoutParams(displayWidth, displayHeight));
            // 17 is Gravity.CENTER, which is CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL
            // (1).
            loadingPrompt.setGravity(17);
            loadingPrompt.setBackgroundColor(Color.BLACK);
            loadingPrompt.setTextColor(Color.WHITE);
            loadingPrompt.setText("Loading Video");
            ((LinearLayout) view).addView(loadingPrompt);
            return view;
        }
        return null;
    }
    @Override
    public void onHideCustomView() {
        // Same behaviour as the base class: delegate to the UI from SDK 12 on, otherwise
        // reflective onCustomViewHidden with failures ignored.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 12) {
            if (this.ui != null) this.ui.onHideCustomView();
        } else {
            try {
                webview.mCustomViewCallback.getClass().getMethod("onCustomViewHidden").invoke(webview.mCustomViewCallback);
            } catch (Exception e) {}
        }
    }
}
