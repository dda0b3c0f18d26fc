/*
 * Shows an ad's HTML in a WebView for one of three owners: a banner creative, a full-screen ad
 * view, or a full-screen browser screen. Each constructor records its owner and then calls
 * initialize, which sets up settings, listeners and clients. A tap that stays within the move
 * threshold reaches checkClick, which fires tracking and the creative's action once. The first
 * onDraw marks the view as displayed, which allows MRAID stub injection on old platforms and
 * notifies the script bridge. reset clears this state so the view can be reused.
 */
package com.mobclix.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

class MobclixWebView extends WebView implements OnClickListener, OnTouchListener {
	/**
	 * Handles downloads started by the page. A download the user did not cause is treated as an
	 * autoplay, and only listed video types are handed to an external player.
	 */
	class MobclixDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(final String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try{
				// Ignores downloads that arrive before the first onDraw has set displayed.
				if (!displayed) return;
				// An untouched banner proceeds only if its ad view allows autoplay and the
				// interval since the last autoplay for this size has passed. onClick then records
				// the touch, and the time is stored per size.
				if (!touched && parentCreative != null) {
					if (!parentCreative.parentAdView.allowAutoplay())
						return;
					if (!Mobclix.getInstance().hasBeenIntervalSinceLastAutoplay(parentCreative.parentAdView.size))
						return;
					parentCreative.hasAutoplayed = true;
					onClick(MobclixWebView.this);
					MobclixAdView.lastAutoplayTime.put(parentCreative.parentAdView.size, System.currentTimeMillis());
				}

				// The comparison is exact, so a type such as "video/mp4; codecs=x" returns here. A
				// null mimetype throws, and the catch below ends the call quietly.
				if (!mimetype.equals("video/mp4") && !mimetype.equals("video/3gp") && !mimetype.equals("video/m4v") && !mimetype.equals("video/quicktime")){
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				getWorkingActivity().startActivity(intent);
				return;
			} catch (Exception e){
				return;
			}
		}
    }

	private static final String TAG = "MobclixWebView";

	/**
	 * Each constructor sets exactly one of these three owners, and setParentCreative switches the
	 * view to the banner owner.
	 */
	MobclixCreative parentCreative = null;
	MobclixFullScreenAdView fullScreenAdView = null;
	MobclixBrowserActivity.MobclixFullScreen fullScreen = null;
	/**
	 * This value is inserted into the MRAID stub as mcAdUnitType.
	 */
	String adUnitType = "";

	boolean loaded = false;
	/**
	 * Set on the first draw and cleared by reset. Until it is set, downloads are ignored.
	 */
	boolean displayed = false;
	boolean shouldInjectMRAIDStub = false;
	/**
	 * Set by checkClick so that tracking and the action run only once per ad.
	 */
	boolean touched = false;
	MobclixJavascriptInterface jsInterface = null;
	MobclixWebChromeClient mobclixWebChromeClient = null;
	/**
	 * Written by setAdHtml, loaded by loadAd and deleted by reset.
	 */
	private File cachedAd = null;
	/**
	 * This callback and the frame and video below are kept for killCustomViewVideo.
	 */
	Object mCustomViewCallback = null;
	FrameLayout frame = null;
	VideoView video = null;
	boolean failedVideoAttempt = false;
	
	public MobclixWebView(MobclixCreative creative) {
       	// Passes the application context to the superclass. initialize later replaces mContext
       	// with the working activity through reflection.
       	super(creative.parentAdView.getContext().getApplicationContext());
       	parentCreative = creative;
    	jsInterface = new MobclixJavascriptInterface(this, false);
       	adUnitType = creative.parentAdView.getSize();
       	this.initialize();
       	
       	this.setVerticalScrollBarEnabled(false);
       	this.setHorizontalScrollBarEnabled(false);
	}

	public MobclixWebView(MobclixFullScreenAdView adView) {
       	super(adView.getActivity().getApplicationContext());
    	fullScreenAdView = adView;
    	jsInterface = new MobclixJavascriptInterface(this, true);
    	adUnitType = "fullscreen";
       	this.initialize();
	}
	
	/**
	 * In this full-screen variant, zoom is enabled and the chrome client is attached straight
	 * away.
	 */
	public MobclixWebView(MobclixBrowserActivity.MobclixFullScreen fullScreen, String adUnitType) {
       	super(fullScreen.getContext().getApplicationContext());
		this.fullScreen = fullScreen;
    	jsInterface = new MobclixJavascriptInterface(this, true);
    	jsInterface.expanderActivity = fullScreen;
       	this.adUnitType = adUnitType;
       	this.initialize();
       	this.getSettings().setBuiltInZoomControls(true);
       	this.getSettings().setSupportZoom(true);
       	this.setMobclixWebChromeClient();
	}
	
	/**
	 * Runs only while touched is false. For a banner it also attaches the chrome client, which is
	 * otherwise deferred on API 12 and later.
	 */
	void checkClick(){
		try {
			if (!touched) {
				if (fullScreenAdView != null) {
					fullScreenAdView.fireOnTouchTrackingPixels();
				} else if (parentCreative != null){
					parentCreative.fireOnTouchTrackingPixels();
					this.setMobclixWebChromeClient();
				}
				parentCreative.action.act();
			}
		} catch (Exception e) {}
		// Set outside the try, so even a thrown exception prevents the tracking from firing again.
		touched = true;
	}
	
    /**
     * Create a 'File' in the cache directory with the data contents.
     * @return the file, or null when it could not be written
     */
    public File createFileWithData(String fileName, String data) {
       	File mobclixDir = new File(getContext().getCacheDir(), "mobclix");
    	// The result of mkdir is not checked. If the directory is missing, opening the stream
    	// throws FileNotFoundException and the method returns null.
    	if (!mobclixDir.exists()) mobclixDir.mkdir();
    	File file = new File(mobclixDir, fileName);
        try {
	        FileOutputStream fos = new FileOutputStream(file);
	        try {
	        	fos.write(data.getBytes());
	        } finally {
	        	fos.close();
	        }
        } catch (FileNotFoundException e) {
        	return null;
        } catch (IOException e) {
        	// Removes a partially written file so that no truncated copy stays in the cache.
        	file.delete();
        	return null;
        }
        return file;
    }

	String getAdUnitType(){
		return this.adUnitType;
	}
	
	/**
	 * Get the Javascript interface.  Used for expanding/resizing ads.
	 * @return MobclixJavascriptInterface object
	 */
    public MobclixJavascriptInterface getJavascriptInterface(){
    	return this.jsInterface;
    }
    
    /**
     * Get the stub javascript MRAID code to inject into the ad HTML.
     * @return MRAID stub
     */
    public String getMRAIDStub() {
    	// Holding the view's lock stops two concurrent calls from writing mraid.js at the same
    	// time.
    	synchronized (this) {
    	  StringBuffer js = new StringBuffer();
          // The stub defines a window.mraid object that reports "loading" and queues listeners in
          // tmpListeners. The first getState or addEventListener call appends the boot loader
          // script tag once, guarded by jsLoading.
          js.append("window.mraid={jsLoading:false,tmpListeners:{},_mcIsExpanded:");

          // Reports the ad as expanded for both full-screen owners, or when the bridge says the
          // banner is expanded.
          if (fullScreenAdView != null || fullScreen != null || this.jsInterface.expanded) {
        	  js.append("true");
          } else {
        	  js.append("false");
          }
          js.append(",mcAdUnitType:'");
          // Inserted without escaping, so a value containing a quote would break the script.
          js.append(this.adUnitType);
          js.append("',getState:function(){");
          js.append("this.loadjs();");
          js.append("return \"loading\";");
          js.append("},loadjs:function(){");
          js.append("if (!this.jsLoading){");
          js.append("this.jsLoading = true;");
          js.append("var objJS = document.createElement('script');");
          js.append(" objJS.setAttribute('type', 'text/javascript');");
          js.append("objJS.setAttribute('src', '");
          js.append(Mobclix.getInstance().getMraidBootLoaderUrl());
          js.append("');");
          js.append("document.getElementsByTagName('head')[0].appendChild(objJS);");
          js.append("}");
          js.append("},");
          js.append("addEventListener:function(event, func){");
          js.append("if (event && func){");
          js.append("if (!this.tmpListeners[event]) this.tmpListeners[event] = new Array();");
          js.append("this.tmpListeners[event].push(func);");
          js.append("}");
          js.append("this.loadjs();");
          js.append("}");
          js.append("};");
          js.append("window.isMobclix=true;");
          // The return value is ignored, so the stub string is still returned even when the write
          // fails.
          createFileWithData("mraid.js", js.toString());
    	  return js.toString();
    	}
    }
    
    public Context getTopContext(){
    	Context context = getWorkingActivity();
    	// Prefers the expander's context when the bridge has one, as the browser constructor sets.
    	if (jsInterface != null && jsInterface.expanderActivity != null) {
    		context = jsInterface.expanderActivity.getContext();
    	}
    	return context;
    }

    /**
     * Get the currently relevant activity.
     * @return Activity object
     */
    public Activity getWorkingActivity() {
    	if (parentCreative != null) {
    		return (Activity) parentCreative.parentAdView.getContext();
    	} else if (fullScreenAdView != null) {
    		return fullScreenAdView.getActivity();
    	} else {
			return (Activity) this.fullScreen.getContext();
    	}
    }
    
	/**
     * Initialize the WebView.
     */
	@SuppressWarnings({"unchecked", "BoxedPrimitive"})
	@SuppressLint("SetJavaScriptEnabled")
	void initialize() {
		// Reads the API level from the string field SDK, which is parsed on every use throughout
		// this class.
		int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		// On API 12 and later the chrome client is attached later, by a touch, a full-screen draw
		// or the browser constructor.
		if (sdkVersion < 12) {
			this.setMobclixWebChromeClient();
		}
		this.setOnClickListener(this);
		this.setOnTouchListener(this);
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  
       	// Below API 17 a page could reach any public method of the bridge by reflection.
       	if (sdkVersion >= 17) this.addJavascriptInterface(this.jsInterface, "MOBCLIX");
       	
       	WebSettings webSettings = this.getSettings();
       	webSettings.setJavaScriptEnabled(true);
       	webSettings.setAllowFileAccess(true);
       	webSettings.setPluginsEnabled(false);
       	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
       	
       	// Collects the nested classes of WebSettings so that PluginState can be found by name on
       	// platforms that define it.
       	Class<WebSettings>[] subClasses = (Class<WebSettings>[]) WebSettings.class.getClasses();
       	
       	Method setDomStorageEnabled = null;
		// Reflection lets these calls run on platforms that lack the method. Any failure is
		// ignored and the default stays in place.
		try {
	       	setDomStorageEnabled = WebSettings.class.getMethod("setDomStorageEnabled", boolean.class);
	       	setDomStorageEnabled.invoke(webSettings, true);
		} catch (Exception e1) {}
		try {
			Method setGeolocationEnabled = WebSettings.class.getMethod("setGeolocationEnabled", boolean.class);
			setGeolocationEnabled.invoke(webSettings, true);
		} catch (Exception e1) {}

		Class<WebSettings> pluginState = null;
		if (subClasses != null) {
			for (int i=0;i<subClasses.length; i++){
				if (subClasses[i].getName().equals("android.webkit.WebSettings$PluginState")){
					pluginState = subClasses[i];
					break;
				}
			}
		}
		
		// Sets the plugin state to OFF through reflection, only when the PluginState enum was
		// found.
		if (pluginState != null) {
			try {
				Field field = pluginState.getField("OFF");
				Object offObject = field.get(null);
				Method setPluginStateMethod = WebSettings.class.getMethod("setPluginState", pluginState);
				setPluginStateMethod.invoke(webSettings, offObject);
			} catch (Exception e) {}
		}
		
		this.setFocusable(true);
		this.requestDisallowInterceptTouchEvent(true);
		// The API 11 client is loaded by name so that older runtimes never load it. If loading
		// fails, no client is set at all.
		if (sdkVersion >= 11) {
			try {
				@SuppressWarnings("rawtypes")
				Class clientClass = Class.forName("com.mobclix.android.sdk.MobclixWebViewClientSdk11");
				this.setWebViewClient((WebViewClient)(clientClass.asSubclass(WebViewClient.class))
						.getConstructor(MobclixWebView.class).newInstance(MobclixWebView.this));
			} catch (Exception e) {}
		} else {
			this.setWebViewClient(new MobclixWebViewClient(this));
		}
		this.setDownloadListener(new MobclixDownloadListener());
		// Point the view's context at the activity instead of the application context
		try	{
			Field contextField = View.class.getDeclaredField("mContext");
			contextField.setAccessible(true);
			// If getWorkingActivity throws, the exception is swallowed and the view keeps the
			// application context.
			contextField.set(this, this.getWorkingActivity());
		} catch (Exception e) {}
	}
	
	void killCustomViewVideo(View view, Object callback) {
		// The focused child of the custom view is assumed to be a VideoView, and the cast throws
		// if it is not.
		frame = ((FrameLayout) view);
		
		video = (VideoView)frame.getFocusedChild();
		// Below API 9 the method stops playback and hides the custom view directly through the
		// stored callback.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 9) {
			video.stopPlayback();
			try {
				Method onCustomViewHidden = mCustomViewCallback.getClass().getMethod("onCustomViewHidden");
				onCustomViewHidden.invoke(mCustomViewCallback);
				mCustomViewCallback = null;
			} catch (Exception e1) {
				return;
			}
		} else {
			// The listener's teardown runs when the player reports an error for the URI set below.
			// It stops playback, hides the custom view, and removes the frame from the window
			// manager.
			video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						video.stopPlayback();
					} catch (Exception e) {}
					try {
						Method onCustomViewHidden = mCustomViewCallback.getClass().getMethod("onCustomViewHidden");
						onCustomViewHidden.invoke(mCustomViewCallback);
						mCustomViewCallback = null;
					} catch (Exception e1) {
						Log.v(TAG, e1.toString());
					}
					try {
						((WindowManager) getWorkingActivity().getSystemService(Context.WINDOW_SERVICE)).removeView(frame);
						video = null;
						frame = null;
					} catch (Exception e) {}
					// Returning true marks the error as handled.
					return true;
				}
			});
			video.setVideoURI(Uri.parse("http://a.adsdk.example/fail"));
			frame.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			((WindowManager) getWorkingActivity().getSystemService(Context.WINDOW_SERVICE)).addView(frame, new WindowManager.LayoutParams(1, 1));
			video.setMediaController(null);
			failedVideoAttempt = true;
		}
	}
	
	/**
	 * Load the cached ad into the WebView to trigger display.
	 */
	public void loadAd() {
		try {
			// An owner's override URL takes priority. Otherwise the cached file is loaded, and if
			// setAdHtml was never called, the resulting NullPointerException is only logged.
			if (parentCreative != null && parentCreative.parentAdView.overrideAdUrlForAdView != null) {
				loadUrl(parentCreative.parentAdView.overrideAdUrlForAdView);
			} else if (fullScreenAdView != null && fullScreenAdView.overrideAdUrlForAdView != null) {
				loadUrl(fullScreenAdView.overrideAdUrlForAdView);
			} else {
				loadUrl("file://" + this.cachedAd.getAbsolutePath());
			}
		} catch (Exception e) {
			Log.v(TAG, "Error loading ad: ", e);
		}
	}
	
	@Override
	public void loadUrl (String url) {
		try {
			// Below API 11, any URL without "javascript:" is followed by the MRAID stub as a
			// javascript: URL. The stub is injected only after onDraw sets shouldInjectMRAIDStub,
			// though it is built and mraid.js is written on every such call.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) < 11) {
				String stub = null;
				if (!url.contains("javascript:")) {
					stub = "javascript:" + this.getMRAIDStub();
				}
				super.loadUrl(url);
				if (stub != null && this.shouldInjectMRAIDStub) {
					super.loadUrl(stub);
				}
			} else {
				super.loadUrl(url);
			}
		} catch (Exception e) {}
	}
		
	@Override
	public void onClick(View v) {
		checkClick();
	}

	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Runs only on the first draw after construction or reset.
		if (!displayed){
			displayed = true;
			this.shouldInjectMRAIDStub = true;
			try {
				if (fullScreenAdView != null){
					// A full-screen ad view gets its chrome client here, once it is drawn and
					// presumably attached.
					this.setMobclixWebChromeClient();
				}
			} catch(Exception e){}
			if (jsInterface != null){
				jsInterface.adDidDisplay();
			}
		}
	}

    /**
     * Twenty density-independent pixels converted to pixels. For example, at density 1.5 the
     * threshold is 30 px, so a finger drift of 25 px still counts as a tap.
     */
    private final float MOVE_THRESHOLD_PX = 20.0f * getResources().getDisplayMetrics().density;
	private boolean mMoveOccured = false;
	private float mDownPosX = 0;
	private float mDownPosY = 0;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
	        {
	        	mMoveOccured = false;
	            mDownPosX = event.getX();
	            mDownPosY = event.getY();
	            return false;
	        }
	        case MotionEvent.ACTION_MOVE:
	        {
	            // A move past the threshold on either axis cancels the tap for the rest of the
	            // gesture.
	            if((Math.abs(event.getX() - mDownPosX) > MOVE_THRESHOLD_PX)
	                    || (Math.abs(event.getY() - mDownPosY) > MOVE_THRESHOLD_PX)) {
	            	mMoveOccured = true;
	            }
	            return false;
	        }
	        case MotionEvent.ACTION_UP:
	        {
	            if (!mMoveOccured) onClick(MobclixWebView.this);
	            return false;
	        }
		}
		return false;
	}
	
	void pause() {
		pauseHTML5Video();
	}
	
	@SuppressWarnings("rawtypes")
	void pauseHTML5Video(){
		try {
			
			Field proxyField = WebView.class.getDeclaredField("mHTML5VideoViewProxy");
			proxyField.setAccessible(true);
			Object html5VideoViewProxy = proxyField.get(this);
			Class proxyClass = Class.forName("android.webkit.HTML5VideoViewProxy");
			Method pause = proxyClass.getDeclaredMethod("pause");
			pause.setAccessible(true);
			pause.invoke(html5VideoViewProxy); 
		} catch (Exception e){
		}
		return;
	}
	
	public void removeMobclixWebChromeClient() {
		this.setWebChromeClient(null);
		mobclixWebChromeClient = null;
	}

	void reset() {
		this.scrollTo(0, 0);
		this.clearHistory();
		this.clearCache(false);
		// Below API 12 the client is set in initialize and kept across reuse, so it is removed
		// only here.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 12) {
			this.removeMobclixWebChromeClient();
		}
		this.jsInterface.reset();
		
		// The flags are cleared before about:blank loads, so below API 11 no stub is injected into
		// the blank page.
		this.loaded = false;
		this.displayed = false;
		this.shouldInjectMRAIDStub = false;
		this.touched = false;
		
		this.loadUrl("about:blank");

		// Deletes the cached HTML file so that the next ad gets a fresh one from setAdHtml.
		if (cachedAd != null && cachedAd.exists()) cachedAd.delete();
	}

	public void setAdHtml(String adHtml) {
		// The timestamp gives a new name per millisecond. cachedAd becomes null if the write
		// fails.
		this.cachedAd = this.createFileWithData("mobclix_temp_" +
			System.currentTimeMillis() +
			".html",
			adHtml);
	}

	public void setJavascriptInterface(MobclixJavascriptInterface jsInterface){
    	this.jsInterface = jsInterface;
	}
	
	/**
	 * Records the time only for banner owners, keyed by ad size like the download listener.
	 */
	void setLastAutoplayTime(){
		if (parentCreative != null) {
			MobclixAdView.lastAutoplayTime.put(parentCreative.parentAdView.size, System.currentTimeMillis());
		}
	}
	
	public void setMobclixWebChromeClient(){
		// The client is built only once and reused on later calls. Below API 5 the base class is
		// used, API 5 and 6 use the Sdk5 class, and API 7 and later use the Sdk7 class, both
		// loaded by name.
		if (mobclixWebChromeClient == null){
			int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK); 
			if (sdkVersion < 5) {
				mobclixWebChromeClient = new MobclixWebChromeClient(this, this.parentCreative);
			} else {
				if (sdkVersion < 7){
					try {
						@SuppressWarnings("rawtypes")
						Class clientClass = Class.forName("com.mobclix.android.sdk.MobclixWebChromeClientSdk5");
						this.mobclixWebChromeClient = (MobclixWebChromeClient) (clientClass.asSubclass(MobclixWebChromeClient.class))
							.getConstructor(MobclixWebView.class, MobclixCreative.class).newInstance(MobclixWebView.this, this.parentCreative);
					} catch (Exception e) {}
				} else {
					try {
						@SuppressWarnings("rawtypes")
						Class clientClass = Class.forName("com.mobclix.android.sdk.MobclixWebChromeClientSdk7");
						this.mobclixWebChromeClient = (MobclixWebChromeClient) (clientClass.asSubclass(MobclixWebChromeClient.class))
							.getConstructor(MobclixWebView.class, MobclixCreative.class).newInstance(MobclixWebView.this, this.parentCreative);
					} catch (Exception e) {}
				}
			}
			try {
				// For full-screen owners, the UI comes from the parent layout's context, which is
				// cast to MobclixBrowserActivity. If the view is not attached in that way, the
				// failure is ignored.
				if (fullScreenAdView != null) {
					this.mobclixWebChromeClient.setMobclixUI(((MobclixBrowserActivity)(((RelativeLayout)this.getParent()).getContext()))
							.getMobclixUI());
				} else if (fullScreen != null) {
					this.mobclixWebChromeClient.setMobclixUI(((MobclixBrowserActivity)(((RelativeLayout)this.getParent()).getContext()))
							.getMobclixUI());
				}
			} catch (Exception e){
				
			}
		}
		// Runs on every call, and passes null if reflective construction failed.
		this.setWebChromeClient(this.mobclixWebChromeClient);
	}

	/**
	 * Only the owner changes here, while adUnitType and the bridge keep their earlier values.
	 */
	public void setParentCreative(MobclixCreative creative) {
		this.parentCreative = creative;
		this.fullScreenAdView = null;
		this.fullScreen = null;
	}
	
	void showCustomViewVideo(View view, Object callback){
		// Below API 12, soft references to this view and the custom view are stored on the Mobclix
		// singleton. The browser activity is then started with a package-prefixed "type" extra of
		// "html5Video".
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 12) {
			Mobclix.getInstance().cameraWebview = new SoftReference<MobclixWebView>(this);
			Mobclix.getInstance().secondaryView = new SoftReference<View>(view);
			Intent intent = new Intent();
			String packageName = this.getContext().getPackageName();
	        intent.setClassName(packageName, MobclixBrowserActivity.class.getName())
	        	.putExtra(packageName+".type", "html5Video");
	        this.getContext().startActivity(intent);
		} else {
			// On API 12 and later the custom view is hidden at once through the callback.
			try {
				Method onCustomViewHidden = callback.getClass().getMethod("onCustomViewHidden");
				onCustomViewHidden.invoke(callback);
			} catch (Exception e) {}
		}
		// Stored on every path so that killCustomViewVideo can hide the view later.
		mCustomViewCallback = callback;
	}
}
