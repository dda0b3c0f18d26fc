// Stand-in for the ad SDK's core (outside code): the screen that shows a loaded full-screen ad
// ("fullscreen", the web view handed over through Mobclix) with a close button, or an ad's
// HTML5 video ("html5Video", on systems before API 12), and shows a page's full-screen custom
// views (video) over its content.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class MobclixBrowserActivity extends Activity {
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

	private final MobclixUI ui = new MobclixUI();
	private String type;
	private MobclixWebView ad = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra(getPackageName() + ".type");
		Mobclix mobclix = Mobclix.getInstance();
		if ("fullscreen".equals(type) && mobclix.fullScreenWebview != null) {
			ad = mobclix.fullScreenWebview;
			mobclix.fullScreenWebview = null;
			// The page's dialogs show over the ad, not over the activity that asked for it.
			ad.fullScreenAdView.activity = this;
			MobclixFullScreen screen = new MobclixFullScreen();
			screen.show(ad);
			setContentView(screen);
		} else if ("html5Video".equals(type) && mobclix.secondaryView != null && mobclix.secondaryView.get() != null) {
			setContentView(new FrameLayout(this));
			ui.onShowCustomView(mobclix.secondaryView.get(), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, null);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (ui.holder != null && !"html5Video".equals(type)) {
			ui.onHideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (ad != null) {
			ad.destroy();
		}
		super.onDestroy();
	}

	MobclixUI getMobclixUI() {
		return ui;
	}

	/** Shows a page's custom view (video) over the screen, and hides it again. */
	class MobclixUI {
		FullscreenHolder holder = null;
		private WebChromeClient.CustomViewCallback callback = null;

		void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
			if (holder != null) {
				if (callback != null) {
					callback.onCustomViewHidden();
				}
				return;
			}
			holder = new FullscreenHolder();
			holder.ui = this;
			holder.addView(view, new FrameLayout.LayoutParams(MATCH, MATCH));
			((FrameLayout) getWindow().getDecorView()).addView(holder, new FrameLayout.LayoutParams(MATCH, MATCH));
			this.callback = callback;
			if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				setRequestedOrientation(requestedOrientation);
			}
			if (view instanceof FrameLayout && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
				((VideoView) ((FrameLayout) view).getFocusedChild())
						.setOnCompletionListener(new FullscreenCompletionListener(holder));
			}
		}

		void onHideCustomView() {
			if (holder == null) {
				return;
			}
			((ViewGroup) holder.getParent()).removeView(holder);
			holder.removeAllViews();
			holder = null;
			if (callback != null) {
				callback.onCustomViewHidden();
			}
			callback = null;
			if ("html5Video".equals(type)) {
				finish();
			}
		}
	}

	/** Holds a custom view over the whole screen. */
	class FullscreenHolder extends FrameLayout {
		MobclixUI ui;

		FullscreenHolder() {
			super(MobclixBrowserActivity.this);
			setBackgroundColor(Color.BLACK);
		}
	}

	/** A full-screen or expanded ad's web view with a close button and a loading indicator. */
	class MobclixFullScreen extends RelativeLayout {
		/** Set when a link of the ad opened another app's screen. */
		boolean wasAdActivity = false;
		private final Button close;
		private final ProgressBar progress;
		private MobclixWebView webview = null;

		MobclixFullScreen() {
			super(MobclixBrowserActivity.this);
			close = new Button(getContext());
			close.setText("Close");
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			LayoutParams corner = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			corner.addRule(ALIGN_PARENT_TOP);
			corner.addRule(ALIGN_PARENT_RIGHT);
			addView(close, corner);
			progress = new ProgressBar(getContext());
			progress.setVisibility(GONE);
			LayoutParams centre = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			centre.addRule(CENTER_IN_PARENT);
			addView(progress, centre);
		}

		void show(MobclixWebView webview) {
			this.webview = webview;
			addView(webview, 0, new LayoutParams(MATCH, MATCH));
		}

		void startLoading() {
			progress.setVisibility(VISIBLE);
		}

		void stopLoading() {
			progress.setVisibility(GONE);
		}

		/** Hides the close button when the page's meta tag "closeWidgetButton" says "hide". */
		void checkCloseWidgetButtonMetaTags() {
			webview.evaluateJavascript("mAdViewObjectGetMetaContents('closeWidgetButton')",
					new android.webkit.ValueCallback<String>() {
						public void onReceiveValue(String value) {
							close.setVisibility("\"hide\"".equals(value) ? GONE : VISIBLE);
						}
					});
		}
	}
}
