/*
 * Base activity for screens that show a bundled HTML page in a WebView and let its JavaScript call
 * back into native code. onCreate stops at once unless the AdManager is initialized. Otherwise it
 * shows a loading dialog and posts a task that calls the subclass's initializeData and setUpViews,
 * and setUpViews is expected to build the WebView with setUpWebview. The bridge objects registered
 * there call the public methods below to read and write key/value storage, registration data,
 * device and version details, and resource files. The lifecycle callbacks then save or clear the
 * storage bridge's state and dismiss any open dialogs.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belmetix.mobile.webview.models.ResourceData;
import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.utilities.AppInfo;
import com.belmetix.mobile.webview.utilities.DeviceHelper;
import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;
import com.belmetix.mobile.webview.utilities.HttpAsyncTask;
import com.belmetix.mobile.webview.utilities.LocationHelper;
import com.belmetix.mobile.webview.utilities.PackageHelper;
import com.belmetix.mobile.webview.utilities.RegistrationStorage;
import com.belmetix.mobile.webview.utilities.VersionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {

	/**
	 * Assigned by subclasses, normally from setUpWebview, and read by back-key handling and the
	 * delayed teardown in onDestroy.
	 */
	protected WebView webView;
	
	protected PackageHelper helper;
	
	private static final String StateKeystoreFilename = "BelmetixStateData";
	private static final String AdditionalDataStorageFileName = "BelmetixAdditionalData";
	
	/**
	 * Both stores are created lazily by their getters, so use the getters rather than these
	 * fields.
	 */
	private RegistrationStorage stateStorage = null;
	private RegistrationStorage additionalDataStorage = null;
	
	protected ProgressDialog progressDialog;
	/**
	 * Upper bound on how long a loading dialog stays up if nothing cancels it first.
	 */
	private static final long PROGRESS_DIALOG_TIMEOUT_MILLIS = 45000;
	/**
	 * The JavaScript confirm dialog and its pending result, both cancelled together when the
	 * activity saves state or is destroyed.
	 */
	protected AlertDialog jsConfirmAlertDialog;
	protected JsResult jsResult;
	
	/**
	 * Kept in a field so that onSaveInstanceState can save its state and onDestroy can clear it.
	 */
	protected PflexStorageJSInterface jsStorageInterface;
	/**
	 * Set in setUpWebview and used by doUpdateResourcesCallBack to pass download results back to
	 * the page.
	 */
	private PflexResourceJSInterface resourceInterface = null;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The storage bridge exists only once setUpWebview has run, hence the null check.
		if(jsStorageInterface!=null) {
			jsStorageInterface.saveState();
		}		
		cancelProgressDialog();
		cancelAlertDialog();
	}	
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// State is cleared only when the activity is really finishing; a destroy caused by a
    	// configuration change keeps it so it can be restored.
    	if(this.isFinishing() && jsStorageInterface!=null) {
    		jsStorageInterface.clearState();
    	}
    	cancelProgressDialog();
    	cancelAlertDialog();
    	
    	// The runnable reads the webView field when it fires, two seconds later, and stops loading
    	// before destroying the view.
    	if(webView!=null) {
    		//setting a delay for 2 seconds to stop loading and destroy webview
    		new Handler().postDelayed(new Runnable() {						
    			public void run() {
    				webView.stopLoading();
			    	webView.destroy();					
    			}
    		}, 2000);					
    	}    	
	}	

	/**
	 * Creates the store on first use and caches it, so every caller shares one instance and its
	 * uncommitted changes.
	 */
	public RegistrationStorage getStateStorage() {
		if(null == stateStorage) {
			stateStorage = new RegistrationStorage(this.getApplicationContext(), StateKeystoreFilename);
		}
		return stateStorage;		
	}
	
	public RegistrationStorage getAdditionalDataStorage() {
		if(null == additionalDataStorage) {
			additionalDataStorage = new RegistrationStorage(this.getApplicationContext(), AdditionalDataStorageFileName);
		}
		return additionalDataStorage;
	}
	
	/**
	 * put and remove only change the store in memory; they are written out by this commit, which
	 * each save and clear method below calls at once.
	 */
	public void commitStateStorageChanges(RegistrationStorage storage) {
		storage.commit(this.getApplicationContext());
	}
	
	/**
	 * Does nothing, apart from a log line, when the file name or key is null. Otherwise it writes
	 * one value to that resource file's storage and commits it immediately.
	 */
	public void setResourceData(String resourceFileName, String key, String value) {
		if(resourceFileName==null || key==null) {
			Log.e("Belmetix SDK", "Invalid resourceFileName or key");
			return;
		}
		ResourceData data = getResourceDataStorage(resourceFileName);
		if(data==null) {
			Log.i("Belmetix SDK" ,"No ResourceData Storage found for filenamed: "+resourceFileName);
			return ;
		}
		data.setResourceData(key, value);
		data.commit(getApplicationContext());
	}	
	
	public void clearRegistrationData() {
		AdManager.getInstance(getApplication()).clearRegistrationStorage();
	}
	
	public void clearStateData(String key) {
		getStateStorage().remove(key);
		commitStateStorageChanges(getStateStorage());
	}
	
	public String getStateData(String key) {
		return getStateStorage().get(key);
	}
	
	public void saveAdditionalData(String key, String value) {
		getAdditionalDataStorage().put(key, value);
		commitStateStorageChanges(getAdditionalDataStorage());
	}
	
	public void clearAdditionalData(String key) {
		getAdditionalDataStorage().remove(key);
		commitStateStorageChanges(getAdditionalDataStorage());
	}
	
	public String getAdditionalData(String key) {
		return getAdditionalDataStorage().get(key);
	}

	public void saveStateData(String key, String value) {
		getStateStorage().put(key, value);
		commitStateStorageChanges(getStateStorage());
	}	
	
	/**
	 * Builds and posts a status-bar notification for an app offer described by a JSON object,
	 * listing the offers shown alongside it in a JSON array. Any parse error or missing key is
	 * caught and logged, and then no notification is posted.
	 */
	public void addCpiNotification(String notificationData, String displayedOffers) {		
		try {			
			//generate the notification object, intent and display it
			AdManager adMgr = AdManager.getAdManagerInstance(this.getApplication());			
			boolean showNotificationData = adMgr.isShowNotificationforCpi();
			// The AdManager setting can switch these notifications off, in which case the method
			// returns before parsing anything.
			if (!showNotificationData) {
				return;
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);			
			JSONObject offerData = new JSONObject(notificationData);
			JSONArray offerIds = new JSONArray(displayedOffers);
			
			// fails early when the logo path is missing
			offerData.getString("logoPath");
			
			Notification notification = new Notification(android.R.drawable.sym_def_app_icon, offerData.getString("headerText"), System.currentTimeMillis());
			
			AppInfo appInfo = adMgr.getAppInfo();
			Context context = getApplicationContext();
			String title = offerData.getString("headerText");
			String text = offerData.getString("bodyText");
						
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.putExtra("packageName", offerData.getString("cpiappid"));
			
			// The offer id is put into the intent's data URI as well as into an extra.
			Uri datauri = Uri.parse("custom://"+offerData.getString("oid"));
			notificationIntent.setData(datauri);
			
					
			String cpiAppUrl = offerData.getString("cpiappurl");
			
			// A referrer is added only when the URL does not already contain one. The JSON payload
			// is prefixed with "utm_source=" and URL-encoded, so for example "...?id=x" becomes
			// "...?id=x&referrer=utm_source%3D%7B%22ref%22...".
			if (cpiAppUrl!=null && cpiAppUrl.indexOf("referrer")==-1) {
				JSONObject referrerJSON = new JSONObject();
				referrerJSON.put("ref", "belmetix");
				referrerJSON.put("srcid", offerData.getString("oid"));
				referrerJSON.put("srctype", "notification");
				referrerJSON.put("ssid", appInfo.getSubSourceId());
				referrerJSON.put("pid", appInfo.getPid());
				referrerJSON.put("oid", offerData.getString("oid"));
				referrerJSON.put("cid", offerData.getString("creativeId"));
				referrerJSON.put("did", offerData.getString("dealId"));
				referrerJSON.put("displayedoffers", offerIds);
				
				cpiAppUrl = cpiAppUrl + "&referrer=" + urlEncode("utm_source="+referrerJSON.toString());
			}
			
			notificationIntent.putExtra("appurl", cpiAppUrl);
			notificationIntent.putExtra("displayedoffers", offerIds.toString());
			
			notificationIntent.putExtra("oid", offerData.getString("oid"));
			// Tapping the notification opens NotificationProcessorActivity with the package name,
			// app URL, offer id and displayed offers as extras.
			notificationIntent.setClass(getApplicationContext(), NotificationProcessorActivity.class);					
			
			
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			
			// The "oid" value must also parse as an int, because it is used as the notification id
			// when the notification is posted.
			notification.setLatestEventInfo(context, title, text, contentIntent);
			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			
			//trigger the notification
			notificationManager.notify(offerData.getInt("oid"), notification);
			
			
		} catch (Exception e) {
			Log.e("Belmetix SDK", "error during add of CPI notification. "+e.getMessage());
			return;
		}			
	}

	/**
	 * Runs on the main thread just before setUpViews, after onCreate has returned.
	 */
	protected abstract void initializeData();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {	
		
        super.onCreate(savedInstanceState);
        
        // Any use of the SDK before the AdManager is initialized ends the activity here, before a
        // dialog, location listener or WebView is started.
        if(!AdManager.getAdManagerInstance(this.getApplication()).isInitialized()) {
        	Log.e("Belmetix SDK", "Not able to start activity : " + this.getClass().getName() +" as AdManager is not initiazed properly.");
        	finish();
        	return;
        }
        // Window features have to be requested before any content view is set, and the content
        // view is set later in setUpWebview.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);		
		helper = PackageHelper.getInstance(this.getApplicationContext());
		startProgressDialog();
		LocationHelper.getInstance(this.getApplicationContext()).startLocationListener();		
		launchWebview();
    }    
    
    /**
     * Posting to a Handler created on the main thread defers view setup until after onCreate
     * returns, so the loading dialog can appear first.
     */
    protected void launchWebview() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				initializeData();
				setUpViews();		
			}
        });
	}
    
	protected abstract void setUpViews();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the page history first and falls back to the default behavior only
		// when the WebView has no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}	
    	
	/**
	 * Creates the WebView and makes it the content view. It then exposes six bridge objects to
	 * page scripts as Activity, ActivityVersionHelper, ActivityDevice, ActivityStorage and
	 * ResourceUpdate, and attaches the SDK's page and chrome clients.
	 */
	protected WebView setUpWebview() {
		WebView webview = new WebView(this);
    	WebSettings wSettings = webview.getSettings();
    	wSettings.setJavaScriptEnabled(true);
    	setContentView(webview);
    	initializeWebSettings(webview);
    	jsStorageInterface = new PflexStorageJSInterface(this, webview);
    	webview.addJavascriptInterface(new PflexJSInterface(this, webview), "Activity"); // binding to the js interface
    	webview.addJavascriptInterface(new PflexVersionJSInterface(this), "ActivityVersionHelper"); // binding to getAppVersion interface
    	webview.addJavascriptInterface(new PflexDeviceJSInterface(this), "ActivityDevice"); // binding to getDeviceData interface
    	webview.addJavascriptInterface(jsStorageInterface, "ActivityStorage"); // binding to get/setData interface
    	resourceInterface = new PflexResourceJSInterface(this);
    	webview.addJavascriptInterface(resourceInterface, "ResourceUpdate"); // binding to get resource download functionality
    	webview.setWebViewClient(new PflexWebViewClient(this));
    	webview.setWebChromeClient(new PflexWebChromeClient(this));
    	webview.setBackgroundColor(Color.TRANSPARENT);		
		return webview;
	}
	
	public void initializeWebSettings(WebView view) {
    	WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		enableDomStorage(view);
	}
	
	/**
	 * Turns on DOM storage and database support through reflection.
	 */
	public void enableDomStorage(WebView view) {
		WebSettings settings = view.getSettings();
		try {
			// using reflection as these settings may not exist on older platforms
			settings.getClass().getMethod("setDomStorageEnabled", boolean.class).invoke(settings, true);
			settings.getClass().getMethod("setDatabaseEnabled", boolean.class).invoke(settings, true);
		} catch (NoSuchMethodException e) {
			// Platform does not provide these settings, nothing to initialize.
			Log.i("Belmetix SDK", "Dom storage not available.");
			// If setDomStorageEnabled exists but setDatabaseEnabled does not, DOM storage stays on
			// and database support stays off.
			return ;
		} catch (InvocationTargetException e) {
		    Log.e("Belmetix SDK", "Not able to initialize dom storage",e);
		    return ;
		} catch (IllegalAccessException e) {
			Log.e("Belmetix SDK", "Not able to initialize dom storage",e);
		} 
	}

	public void addRegistrationData(String key, String value) {
		RegistrationStorage registrationStore = AdManager.getAdManagerInstance(getApplication()).getRegistrationStorage();
		registrationStore.put(key, value);
		AdManager.getAdManagerInstance(getApplication()).commitStorageChanges(registrationStore);
	}
	
	/**
	 * Copies each top-level key of a JSON object into the registration store as a string. If
	 * parsing fails partway, the keys already copied are kept and still committed.
	 */
	public void addAllRegistrationData(String userData) {
		RegistrationStorage registrationStore =AdManager.getAdManagerInstance(getApplication()).getRegistrationStorage();
		
		try {
			JSONObject userModelData = new JSONObject(userData);
			JSONArray userDataKeys = userModelData.names();
			String curKey;
			if(userDataKeys!=null) {
				for(int index=0; index<userDataKeys.length(); index++) {
					curKey = userDataKeys.getString(index);						
					registrationStore.put(curKey, userModelData.getString(curKey));
				}
			}			
		} catch (Exception exception) {
			Log.e("Belmetix SDK","Error in adding registration data");
		}
		AdManager.getAdManagerInstance(getApplication()).commitStorageChanges(registrationStore);
	}
	
	public String getRegistrationData(String key) {
		return AdManager.getInstance(getApplication()).getRegistrationData(key);
	}
	
	public boolean hasValidRegistrationData() {
		return AdManager.getInstance(getApplication()).hasValidRegistrationData();
	}
	
	/**
	 * Returns all registration entries as a JSON object string, or the text "null" if any entry
	 * cannot be added.
	 */
	public String getAllRegistrationData() {
		RegistrationStorage registrationStore =AdManager.getAdManagerInstance(getApplication()).getRegistrationStorage();
		JSONObject userData =new JSONObject();
		if(registrationStore.keys()!=null) {
			for(String curKey : registrationStore.keys()) {		
				try {
					userData.put(curKey, registrationStore.get(curKey));
				} catch (JSONException jsonException) {
					Log.e("Belmetix SDK", "Error fetching user data");
					return JSONObject.NULL.toString();
				}
			}
		}		
		return userData.toString();
	}
	
	public String getDeviceData(String option) {
		return DeviceHelper.getDeviceData(getApplicationContext(), option);
	}
	
	/*
	 * Method called from the js interface to fetch the OS version code
	 * @return int OS Version
	 */
	public int getOsVersionCode(Context context) {
		// Integer.parseInt throws NumberFormatException if the SDK version string is not a plain
		// integer.
		return Integer.parseInt(VersionHelper.getInstance(context).getAndroidOsSdkVersionCode());
	}

	/*
	 * Method called from the js interface to fetch the App version code
	 * @param context, the current context which is passed as the param
	 * @return String AppCode
	 */
	public String getAppVersionCode(Context context) {
		int code = VersionHelper.getInstance(context).getAppVersionCode(context);		
		// A negative version code means there is no version code, and it is returned to the page
		// as an empty string.
		if(code<0) return "";		
		return Integer.toString(code);
	}
	
	/**
	 * Method called from the js interface to fetch the App version name
	 * @param context, the current context which is passed as the param
	 * @return String version name
	 */
	public String getAppVersionName(Context context) {
		return VersionHelper.getInstance(context).getAppVersionName(context);
	}
		
	/**
	 * Method called from the js interface to fetch the Native version configuration
	 * @param context, the current context which is passed as the param
	 * @return String NativeVersionConfiguration
	 */
	public String getNativeVersionConfig(Context context) {
		return VersionHelper.getInstance(context).getNativeVersionConfig(context);
	}
	
	
	/**
	 * Method called from the js interface to fetch the Native App name
	 * @param context, the current context which is passed as the param
	 * @return String AppName
	 */
	public String getAppName(Context context) {
		return VersionHelper.getInstance(getApplicationContext()).getAppName(context);
	}
		
	/**
	 * Method called from the js interface to fetch the Native App User Agent
	 * @param context, the current context which is passed as the param
	 * @return String User Agent
	 */
	public String getUserAgent(Context context) {
		return VersionHelper.getInstance(context).getUserAgent(context);
	}	
	
	/**
	 * Runs an HTTP request in the background through HttpAsyncTask.
	 * 
	 * @param url, the request URL
	 * @param isGet, true for a GET, false for a POST
	 * @param headers, Map of headers added to the request
	 */
	public void asyncHttpRequest(String url, boolean isGet, Map<String, String> headers) {
		// Fire and forget: the task gets a null callback, so the page receives no response.
		try {
			HttpAsyncTask task = new HttpAsyncTask(null);			
			task.execute(url, isGet, headers);
		} catch (RejectedExecutionException e) {
			//The task could not be scheduled
			return;
		}
	}
	
	/**
	 * Method to determine if a network connection is available
	 * @return true if the active network is connected
	 */
	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext()
								.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// Reports offline when there is no active network at all, not only when the active one is
		// disconnected.
		if(activeNetwork!=null) {
			return activeNetwork.isConnected();
		}
		return false;
	}	
	
	protected void startProgressDialog() {
		// A new dialog is shown only if none is showing and the activity is not finishing.
		if(!this.isFinishing() && (progressDialog == null || !progressDialog.isShowing()) ) {			
			progressDialog = ProgressDialog.show(BaseActivity.this,
					"", "Loading...", true, true);			
		}
		//setting a delay for timeout of progress dialog.
		new Handler().postDelayed(new Runnable() {						
			public void run() {
				cancelProgressDialog();
			}
		}, PROGRESS_DIALOG_TIMEOUT_MILLIS);		
	}
	
	protected void cancelProgressDialog() {
		if(progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	
	protected void cancelAlertDialog() {
		if(jsConfirmAlertDialog!=null && jsConfirmAlertDialog.isShowing()) {
			jsConfirmAlertDialog.cancel();
		}
		
		// Cancelling the JsResult completes the page's pending JavaScript dialog as cancelled, so
		// the script is not left waiting.
		if(jsResult!=null) {
			jsResult.cancel();
		}
	}
	
	protected void setProgressDialogProgress(int newProgress) {
		if(progressDialog!=null && progressDialog.isShowing()) {
			// The incoming value is multiplied by 100 before it is set, so 42 becomes 4200.
			progressDialog.setProgress(newProgress*100);
		}
	}
	
	/**
	 * Returns the text unchanged if UTF-8 encoding throws, and null for null input.
	 */
	protected String urlEncode(String url){
		if (url==null) return null;
		try {
			url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Belmetix SDK", "UTF-8 encoding not supported on device" );
		}
		return url;
	}
	
	public String getBasePath() {
		return HtmlPageRegistry.getInstance(this.getApplicationContext()).getBaseHtmlResourcesPath();
	}
	
	public String getAppInfoJsonContent() {
		AppInfo appInfo = AdManager.getAdManagerInstance(getApplication()).getAppInfo();
		return appInfo.toString();
	}
	
	public String getLocale(Context context) {
		return VersionHelper.getInstance(context).getLocale(context);
	}
	
	public String getPostalCode() {
		return VersionHelper.getInstance(getApplicationContext()).getPostalCode(getApplicationContext());
	}
	
	/**
	 * Notifies the resource interface about an updated resource and, on success,
	 * reloads the AppInfo from the updated resources.
	 * 
	 * @param resourceName
	 * @param isSuccess
	 * @param data
	 */
	public void doUpdateResourcesCallBack(String resourceName, boolean isSuccess, String data) {
		resourceInterface.updateResourceCallback(resourceName, isSuccess, data);
		if (isSuccess) {
			VersionHelper.getInstance(this.getApplicationContext()).resetCache();
		    try {				    	
		    	String appInfo = getResourceContent("/pflx_res/AppInfo.json", false, "appinfojson");
		    	if(appInfo!=null && !"".equals(appInfo)){
		    		AppInfo appInfoModel = new AppInfo(appInfo);
		    		AdManager.getAdManagerInstance(this.getApplication()).setAppInfo(appInfoModel);
		    	}		    	
		    } catch (Exception e) {
		    	Log.i("Belmetix SDK", "Not able to update new AppInfo");
		    	return;
		    }
		}
	}
	
	
	/**
	 * Gets the contents of the Resource Key identified by resourcePath and key
	 * @param resourcePath resource path whose contents should be returned
	 * @param isDefault whether this resource is part of default package or not
	 * @param key key used to identify the page to be loaded
	 * @return resource contents if resource exists else returns null
	 */
	public String getResourceContent(String resourcePath, boolean isDefault, String key) {
		if(resourcePath==null) {
			return null;
		}
		if(isDefault) {
			try {
				// For the default package the "appinfojson" key returns the AppInfo already in
				// memory instead of reading an asset.
				if("appinfojson".equals(key)) { return getAppInfoJsonContent(); }
				InputStream assetStream = getApplicationContext().getAssets().open(resourcePath);
				if(assetStream == null) {
					Log.i("Belmetix SDK", "No Resource found in assets for resourcePath: "+ resourcePath);				
					return null;
				}
				return PackageHelper.convertStreamToString(assetStream);
			} catch (IOException e) {
				Log.i("Belmetix SDK", "Error while loading resource from assets for resourcePath: "+ resourcePath);				
				return null;
			}
		} else  {
			// Non-default resources are read from the app's private files directory, and a leading
			// slash in the path is still resolved under that directory.
			File filesDir = getApplicationContext().getFilesDir();
			File myFile = new File(filesDir, resourcePath);
			// Rejects paths that resolve outside the files directory, for example "../x".
			if(!isInsideDirectory(filesDir, myFile)) {
				Log.e("Belmetix SDK", "Invalid resourcePath: "+ resourcePath);
				return null;
			}
			if(!myFile.exists()) {
				Log.i("Belmetix SDK", "No Resource found for resourcePath: "+ resourcePath);
				return null;
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(myFile);
				return PackageHelper.convertStreamToString(fis);
			} catch (IOException e) {
				Log.e("Belmetix SDK", "Error while loading resource for resourcePath: "+ resourcePath);			
				return null;
			}
		}
	}
	
	/**
	 * Compares canonical paths with a trailing separator added to the base. With base "/d/files",
	 * "/d/files/a" passes while "/d/files2/a" and "/d/x" fail. An IOException while resolving
	 * either path counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String basePath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public String getResourceData(String resourceFileName, String key) {
		if(resourceFileName==null || key==null) {
			Log.e("Belmetix SDK", "Invalid resourceFileName or key");
			return null;
		}
		ResourceData resourceData = getResourceDataStorage(resourceFileName);
		if(resourceData==null) {
			Log.i("Belmetix SDK", "No ResourceData Storage found for file named: "+resourceFileName);
			return null;
		}
		return resourceData.getResourceData(key);
	}

	/**
	 * Creates a new ResourceData on each call, so reads and writes are not cached between calls.
	 */
	protected ResourceData getResourceDataStorage(String resourceFileName) {
		return new ResourceData(getApplicationContext(), resourceFileName);
	}
		
}
