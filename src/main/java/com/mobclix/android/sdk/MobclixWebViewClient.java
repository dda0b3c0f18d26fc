package com.mobclix.android.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

public class MobclixWebViewClient extends WebViewClient {
    /**
     * Its flags (loaded, displayed, touched) and links (parentCreative, fullScreenAdView,
     * fullScreen) decide what every callback below does.
     */
    protected MobclixWebView webview;
    private static final String TAG = "MobclixWebViewClient";
    
    MobclixWebViewClient(MobclixWebView webview) {
        super();
        this.webview = webview;
    }
    
  public void onLoadResource(WebView view, String url) {
        
  }
  
  @Override
  public void onPageFinished(WebView view, String url) {
    // Skipping about:blank keeps a blank load from counting as the creative's page load.
    if (!url.equals("about:blank")) {
            CookieSyncManager.getInstance().sync();
            
            // loaded is set only at the end of this block, so the notifications run once per view,
            // and later page loads do not repeat them.
            if (!webview.loaded) {
                if (webview.parentCreative != null) webview.parentCreative.handler.sendEmptyMessage(0);
                if (webview.fullScreenAdView != null) webview.fullScreenAdView.onPageFinished(webview);
                if (webview.fullScreen != null) {
                    // Defines a global function that returns the content of the first meta tag
                    // whose name matches case-insensitively, or null. It is loaded before
                    // checkCloseWidgetButtonMetaTags runs.
                    webview.loadUrl("javascript:function mAdViewObjectGetMetaContents(name) {name = name.toLowerCase();var m = document.getElementsByTagName('meta');for (var i in m) {if (m[i].name != null && m[i].name.toLowerCase() == name) {return m[i].content;}}return null;}");
                    webview.fullScreen.checkCloseWidgetButtonMetaTags();
                }
                webview.loaded = true;
            }
    }
  }
  
  public void onPageStarted(WebView view, String url, Bitmap icon) {
      // The stub load below is itself a javascript: URL; returning early keeps such loads from
      // reaching the injection.
      if (url.contains("javascript:")) return;
      // Before API 11 the MRAID stub is injected on every page start
      if (Integer.parseInt(Build.VERSION.SDK) < 11) {
          // A page that starts before the view is displayed gets no stub here.
          if (webview.displayed) {
              webview.loadUrl("javascript:"+webview.getMRAIDStub());
          }
      }
  }
  
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.equals("about:blank")) return false;
      
      // Check if we're using a jsdebug:// or mobclix:// link
      try {
        Uri uri = Uri.parse(url);
          // A URL with no scheme makes getScheme() null, and the NullPointerException reaches the
          // outer catch, which returns false so the WebView loads it itself.
          if (uri.getScheme().equals("jsdebug")) {
                  try {
                      String message = url.split("jsdebug://")[1];
                      Log.v("jsdebug", message);
                  } catch (Exception e) {}
                  return true;
          }
          // Gating applies only once loaded. Autoplay is allowed only when the ad view permits it
          // and the interval for its size has passed; otherwise the link is consumed unopened.
          if (webview.loaded) {
              if (!webview.displayed) {
                  return true;
              } else if (!webview.touched && webview.parentCreative != null) { // Autoplay ad
                  if (webview.parentCreative.parentAdView.allowAutoplay() && Mobclix.getInstance().hasBeenIntervalSinceLastAutoplay(webview.parentCreative.parentAdView.size)) {
                      webview.parentCreative.hasAutoplayed = true;
                      webview.onClick(webview);
                      // The time is keyed by the ad size, the same key the interval check above is
                      // given.
                      MobclixAdView.lastAutoplayTime.put(webview.parentCreative.parentAdView.size, System.currentTimeMillis());
                  } else {
                      return true;
                  }
              }
          }
        String[] mobclix = url.split("mobclix://");
        if (mobclix.length <= 1) mobclix = url.split("mobclix%3A%2F%2F");
        if (mobclix.length > 1) {
            // mobclix:// links are passed to the listeners as a custom touch-through
            try {
                new Thread(new Mobclix.FetchImageThread(url, new Mobclix.BitmapHandler())).start();
                // With no parent creative this throws, and the catch returns false, so the WebView
                // loads the URL itself.
                for (MobclixAdViewListener listener : webview.parentCreative.parentAdView.listeners) {
                    if (listener != null) listener.onCustomAdTouchThrough(webview.parentCreative.parentAdView, URLDecoder.decode(mobclix[1]));
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        
        // We're not using a mobclix:// link, and we're using a tel: or mailto: link.
        if (uri.getScheme().equals("tel") || uri.getScheme().equals("mailto")) {
            if (webview.parentCreative != null) webview.parentCreative.action.type = "null";
            if (webview.getJavascriptInterface().expanderActivity != null) {
                webview.getJavascriptInterface().expanderActivity.wasAdActivity = true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            webview.getContext().startActivity(intent);
            return true;
        }
        
        // We're not using a mobclix:// link, and we're using a sms: link.
        if (uri.getScheme().equals("sms")) {
            if (webview.parentCreative != null) webview.parentCreative.action.type = "null";
            if (webview.getJavascriptInterface().expanderActivity != null) {
                webview.getJavascriptInterface().expanderActivity.wasAdActivity = true;
            }
            String body = "";
            String[] items = url.split(":");
            int n=1;
            String smsUrl=items[0]+"://";
            while (n<items.length) {
                smsUrl+=items[n];
                n+=1;
            }
            uri = Uri.parse(smsUrl);
            body = uri.getQueryParameter("body");
            // The intent gets the original URL without its query, "sms:555", and the body goes in
            // as an extra, null if absent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.split("\\?")[0]));
            intent.putExtra("sms_body", body);
            webview.getContext().startActivity(intent);
            return true;
        }
        
        // Market links open in the market app.
        try {
            // The host is checked first, so "market:foo", which has a null host, throws here and
            // falls through to the generic handling below.
            if (uri.getHost().equals("market.android.com") || uri.getScheme().equals("market")) {
                    if (webview.getJavascriptInterface().expanderActivity != null) {
                        webview.getJavascriptInterface().expanderActivity.wasAdActivity = true;
                    }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                webview.getContext().startActivity(intent);
                if (webview.parentCreative != null) webview.parentCreative.action.type = "null";
                return true;
            }
        } catch (Exception e) {}
        
        try {
            // Outside an expander activity links open externally unless this is "no"; inside one
            // they stay in the view unless it is "yes". Case is ignored.
            String shouldOpenInNewWindow = uri.getQueryParameter("shouldOpenInNewWindow");
            if (shouldOpenInNewWindow == null) {
                shouldOpenInNewWindow = "";
            } else {
                shouldOpenInNewWindow = shouldOpenInNewWindow.toLowerCase();
            }
            if ((webview.getJavascriptInterface().expanderActivity == null && !shouldOpenInNewWindow.equals("no")) || shouldOpenInNewWindow.equals("yes")) {
                if (webview.getJavascriptInterface().expanderActivity != null) {
                    webview.getJavascriptInterface().expanderActivity.wasAdActivity = true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                webview.getContext().startActivity(intent);
                if (webview.parentCreative != null) webview.parentCreative.action.type = "null";
            } else {
                // The view loads the URL itself, so true is still returned to stop the WebView
                // from loading it a second time.
                webview.loadUrl(url);
            }
        } catch (Exception e) {
            return false;
        }
      } catch (Exception e) {
        return false;
    }
      return true;
  }
  
}
