/*
 * Answers a MobclixWebView's JavaScript dialogs, load progress and full-screen custom views. While
 * the view is not displayed, each alert, confirm, prompt and unload request is settled at once
 * without a dialog. Otherwise it gets a non-cancelable AlertDialog built on the view's top
 * context, and its buttons settle the JsResult. Progress drives the expander activity's loading
 * indicator when one exists. On API level 12 and up, showing and hiding custom views goes to the
 * UI set through setMobclixUI; below that, the callback is kept on the web view so a later hide
 * can signal it, and autoplay limits decide whether an untouched video may play.
 */
package com.mobclix.android.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

public class MobclixWebChromeClient extends WebChromeClient {
    static final String TAG = "MobclixWebChromeClient";
    /**
     * When this is null, onShowCustomView shows the video without any autoplay check.
     */
    MobclixCreative parentCreative = null;
    MobclixWebView webview = null;
    /**
     * Stays null until setMobclixUI is called; while null, custom view show and hide calls on API
     * level 12 and up do nothing.
     */
    MobclixBrowserActivity.MobclixUI ui = null;

    MobclixWebChromeClient(MobclixWebView webview, MobclixCreative parentCreative) {
        this.webview = webview;
        this.parentCreative = parentCreative;
    }

    public void onHideCustomView() {
        // Build.VERSION.SDK is a string, so it is parsed to an int before comparing the API level.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 12) {
            if (this.ui != null) this.ui.onHideCustomView();
        } else {
            try {
                // The callback stored by onShowCustomView is told by reflection that the view is
                // hidden; if none was stored, getClass throws and the catch drops it.
                webview.mCustomViewCallback.getClass().getMethod("onCustomViewHidden").invoke(webview.mCustomViewCallback);
            } catch (Exception e) {}
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true marks the call as handled, so WebView shows no default dialog. While the
        // view is not displayed, no dialog appears at all and the call is cancelled, so the page
        // goes on.
        if(!webview.displayed){
            result.cancel();
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(webview.getTopContext());
        // Back cannot dismiss the dialog, which leaves OK as the way to confirm the result.
        builder.setMessage(message).setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new Mobclix.ObjectOnClickListener (result) {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
        // While the view is not displayed, the page is left as if no handler had asked.
        if(!webview.displayed){
            result.confirm();
            return true;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(webview.getTopContext());
        builder.setMessage(message).setTitle("Confirm Navigation").setCancelable(false);
        builder.setPositiveButton("Leave this Page", new Mobclix.ObjectOnClickListener(result) {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        // Choosing to stay cancels the result, which keeps the current page.
        builder.setNegativeButton("Stay on this Page", new Mobclix.ObjectOnClickListener(result) {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Unlike beforeunload, a hidden view answers confirm with cancel, so the script's
        // confirm() returns false.
        if(!webview.displayed){
            result.cancel();
            return true;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(webview.getTopContext());
        builder.setMessage(message).setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new Mobclix.ObjectOnClickListener(result) {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new Mobclix.ObjectOnClickListener(result) {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // Cancelling here makes the page's prompt() return null.
        if(!webview.displayed){
            result.cancel();
            return true;
        }

        Context context = webview.getTopContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText text = new EditText(context);
        // Without a default value the field starts empty.
        if (defaultValue != null) text.setText(defaultValue);
        builder.setMessage(message).setView(text).setCancelable(false)
         .setPositiveButton(android.R.string.ok, new Mobclix.ObjectOnClickListener(result, text) {
            public void onClick(DialogInterface dialog, int which) {
                // Whatever the field holds when OK is tapped, even empty text, becomes the
                // prompt's return value.
                String val = text.getText().toString();
                result.confirm(val);
            }
        }).setNegativeButton(android.R.string.cancel, new Mobclix.ObjectOnClickListener(result) {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }
    
    @Override
    public void onProgressChanged (WebView view, int newProgress) {
        // Only an open expander activity shows loading; 100 stops its indicator and every lower
        // value starts it, so it stays on until the page finishes.
        if (webview.getJavascriptInterface().expanderActivity != null) {
            if (newProgress == 100) webview.getJavascriptInterface().expanderActivity.stopLoading();
            else webview.getJavascriptInterface().expanderActivity.startLoading();
        }
    }
    
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // Any exception from the steps below is caught and dropped, so the callback returns
        // normally.
        try {
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 12) {
                if (this.ui != null) this.ui.onShowCustomView(view, requestedOrientation, callback);
            } else {
                // Stored before any check, so onHideCustomView can signal this callback even when
                // the video is killed below.
                webview.mCustomViewCallback = callback;
                
                if (!this.webview.displayed) {
                    // A hidden view never plays video; only FrameLayout views are killed, and
                    // other views are left alone.
                    if (view instanceof FrameLayout) webview.killCustomViewVideo(view, callback);
                    return;
                }
                // This runs only once the view is displayed, before the creative and autoplay
                // checks.
                this.webview.jsInterface.checkPermissionsForUserInteraction("null", "error");
                // Without a creative there is no ad view whose autoplay limits could apply.
                if (this.parentCreative == null) {
                    if (view instanceof FrameLayout) webview.showCustomViewVideo(view, callback);
                    return;
                }
                // A video started without a touch on the view counts as autoplay. It may play only
                // if the ad view allows autoplay and enough time has passed since the last
                // autoplay for its size; otherwise it is killed.
                if (!this.webview.touched && this.parentCreative != null) {
                    if (this.parentCreative.parentAdView.allowAutoplay() && Mobclix.getInstance().hasBeenIntervalSinceLastAutoplay(this.parentCreative.parentAdView.size)) {
                        this.parentCreative.hasAutoplayed = true;
                        // Recording the time per ad size makes the next autoplay of that size wait
                        // out the interval again.
                        MobclixAdView.lastAutoplayTime.put(this.parentCreative.parentAdView.size, System.currentTimeMillis());
                    } else {
                        if (view instanceof FrameLayout) webview.killCustomViewVideo(view, callback);
                        return;
                    }
                }
                // Views other than FrameLayout are neither shown nor killed.
                if (!(view instanceof FrameLayout)) return;
                webview.showCustomViewVideo(view, callback);
            }
        } catch (Exception e) {}
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The two-argument form passes an unspecified orientation, so both forms take the same
        // path.
        onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, callback);
    }
    
    void setMobclixUI(MobclixBrowserActivity.MobclixUI ui) {
        this.ui = ui;
    }
}
