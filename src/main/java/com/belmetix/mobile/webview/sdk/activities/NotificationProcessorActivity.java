package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belmetix.mobile.webview.cpi.PflexAnalyticsUtils;
import com.belmetix.mobile.webview.cpi.PflexCPIManager;
import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.utilities.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationProcessorActivity will act on the notification's click on the users device. 
 * Note - Cpi provider needs to call this activity to open the market for the app. 
 */
public class NotificationProcessorActivity extends Activity{

	/** Keep track of packagename for which sendClickSdk request is made. */
	private List<String> trackedAppsFromIntent;
	private PflexBroadcastReceiver installReceiver;
	
	/**
	 * This method generates the clksdk url with the required parameters. 
	 * @param context
	 * @param packageName
	 *            The packageName of the app for which user has clicked on the
	 *            notification and it is directing to the app market.
	 * @param displayedOffers
	 *            The displayed_offers json which is used for attribution.
	 * @param oid
	 *            The offer id.
	 * @return &lt;env url&gt;/event/clksdk/ {appid: packagename,
	 *         eparent: install, ssid:2403, pid: 11} /
	 *         <displayedoffer/>/${oids:[oid]} The clksdk url which needs to be
	 *         called as a https request.
	 */
	private String createSendClickSdkEventUrl(final Context context,
			final String packageName, String displayedOffers, final String oid, final PflexAnalyticsUtils pflexUtils) {

		// The clksdk url has three path segments after "/event/clksdk/": the points object, the
		// displayed offers array, and a transaction object holding the single oid. Each segment
		// goes through urlEncode separately.
		try {
			String cpiEnv = pflexUtils
					.getEnvUrl(PflexCPIManager.PflxEnvironment.ProductionEnvironment);

			AdManager adManager = AdManager
					.getAdManagerInstance(getApplication());
			AppInfo appInfo = adManager.getAppInfo();
			// Create the clksdk url to log app
			// clicked/launched from the market.
			JSONObject pointsJson = new JSONObject();
			pointsJson.put("etype", "clksdk");
			pointsJson.put("srctype", "notification");
			pointsJson.put("appid", packageName);
			pointsJson.put("eparent", "install");
			pointsJson.put("ssid", appInfo.getSubSourceId());
			pointsJson.put("pid", appInfo.getPid());

			// displayedOffers must be a JSON array string. Any other text throws JSONException, so
			// the method logs and returns null, and no click event is fired.
			JSONArray displayedOffersJson = new JSONArray(displayedOffers);

			JSONArray oids = new JSONArray();
			oids.put(oid);

			JSONObject transactionJson = new JSONObject();
			transactionJson.put("oids", oids);

			String clksdkUrl = cpiEnv
					+ "/event/clksdk/"
					+ pflexUtils.urlEncode(pointsJson
							.toString())
					+ "/"
					+ pflexUtils.urlEncode(displayedOffersJson
							.toString())
					+ "/"
					+ pflexUtils.urlEncode(transactionJson
							.toString());
			return clksdkUrl;
		} catch (JSONException e) {
			Log.e("Belmetix SDK",
					"Not able to create json url for clksdk " + e.getMessage());
		}
		// A null result tells sendClickSdkTrackEvent to skip firing the event.
		return null;
	}

	/**
	 * This method will get the package name from the data uri of the given
	 * intent.
	 * 
	 * @param intent
	 * @return
	 */
	protected String getPackageName(Intent intent) {
		// For a data URI such as "package:com.example.app", the scheme-specific part is
		// "com.example.app". An intent without data yields null.
		Uri uri = intent.getData();
		String pkgName = null;
		if (uri != null)
			pkgName = uri.getSchemeSpecificPart();
		
		return pkgName;
	}
	
	
	/**
	 * Launch the app market page given by the appurl extra of the intent.
	 */
	protected void launchAppMarketPage()
	{		
		// This expects the launching intent to carry extras, including the "appurl" string.
		String appurl = getIntent().getExtras().getString("appurl");
		// A missing appurl and an empty appurl are treated alike: the step only logs and does not
		// start the market.
		if(appurl == null || "".equals(appurl) )
		{
			Log.i("Belmetix SDK", "Not able to launch market page for app as appurl is empty");
		}
		else
		{
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(appurl));
			startActivity(marketIntent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The list must exist before the next two calls add to it. The click event is fired before
		// the install receiver is registered and before the market page opens.
		trackedAppsFromIntent = new ArrayList<String>();
		sendClickSdkTrackEvent();
		registerReceiver();
		launchAppMarketPage();
	}

	/**
	 * Register BroadcastReceiver to listen on package installed action. The
	 * receiver will receive PACKAGE_ADDED action once the app is installed on
	 * the device.
	 */
	protected void registerReceiver() {
		// These are the same extras sendClickSdkTrackEvent reads. The receiver keeps them so the
		// install event carries the notification's oid and displayed offers.
		String packageName = getIntent().getExtras().getString("packageName");
    	trackedAppsFromIntent.add(packageName);
    	
    	String displayedoffers = getIntent().getExtras().getString("displayedoffers");
        String oid = getIntent().getExtras().getString("oid");
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    	// PACKAGE_ADDED broadcasts carry "package:" data URIs. A filter without a data scheme only
    	// matches intents that have no data, so it would receive none of them.
    	intentFilter.addDataScheme("package");
    	installReceiver = new PflexBroadcastReceiver(packageName, oid, displayedoffers);
    	registerReceiver(installReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(installReceiver);
		super.onDestroy();
	}

	/**
	 * This method will be called when clicking on the notification.
	 */
	protected void sendClickSdkTrackEvent() {
		
		String packageName = getIntent().getExtras().getString("packageName");
    	trackedAppsFromIntent.add(packageName);
    	
    	String displayedoffers = getIntent().getExtras().getString("displayedoffers");
        String oid = getIntent().getExtras().getString("oid");
        
        
        PflexAnalyticsUtils pflexUtils = new PflexAnalyticsUtils();
        String clksdkUrl = createSendClickSdkEventUrl(getApplicationContext(), packageName, displayedoffers, oid, pflexUtils);
		Map<String, String> headers = pflexUtils.getHeaders(getApplicationContext());

		// Nothing is sent when either the url could not be built or getHeaders returned null.
		if (clksdkUrl != null && headers != null)
			pflexUtils.fireCpiStatsUrl(clksdkUrl, headers);
	}

	/**
	 * Each receiver is bound to one package name, oid and displayed offers string, all taken from
	 * the notification intent.
	 */
	class PflexBroadcastReceiver extends BroadcastReceiver
	{
		private String packageName;
		private String oid;
		private String displayedOffersJson;
	
		public PflexBroadcastReceiver(String pckgName, String oid, String displayedOffersJson)
		{
			this.packageName = pckgName;
			this.oid = oid;
			this.displayedOffersJson = displayedOffersJson;
		}
		
		/**
		 * This method generates the inspub url with the required parameters. 
		 * @param context
		 * @param packageName The packageName of the app which got installed on the device. 
		 * @return 
	     * &lt;env url&gt;/event/inspub/
	     * 		{appid: packagename, eparent: install, ssid:2403, pid: 11}
	     * 		/<displayedoffer/>
	     * 		/${oids:[oid]}
	    	 * The inspub url which needs to be called as a https request.
		 */
		
		private String createInsPubEventUrl(final Context context,
				final String packageName, final PflexAnalyticsUtils pflexUtils) {

			
			try {
				String cpiEnv = pflexUtils
						.getEnvUrl(PflexCPIManager.PflxEnvironment.ProductionEnvironment);

				AdManager adManager = AdManager
						.getAdManagerInstance(getApplication());
				AppInfo appInfo = adManager.getAppInfo();
				// Create the inspub url to log the app
				// installed on the device.
				JSONObject pointsJson = new JSONObject();
				pointsJson.put("etype", "inspub");
				pointsJson.put("srctype", "notification");
				pointsJson.put("appid", packageName);
				pointsJson.put("eparent", "install");
				pointsJson.put("ssid", appInfo.getSubSourceId());
				pointsJson.put("pid", appInfo.getPid());
				JSONArray displayedOffersJsonArray = new JSONArray(displayedOffersJson);

				JSONArray oids = new JSONArray();
				oids.put(oid);

				JSONObject transactionJson = new JSONObject();
				transactionJson.put("oids", oids);

				String inspubUrl = cpiEnv
						+ "/event/inspub/"
						+ pflexUtils.urlEncode(pointsJson
								.toString())
						+ "/"
						+ pflexUtils.urlEncode(displayedOffersJsonArray
								.toString())
						+ "/"
						+ pflexUtils.urlEncode(transactionJson
								.toString());
				
				return inspubUrl;
				}
				catch (JSONException e) {
					Log.e("Belmetix SDK",
							"Not able to create json url for inspub " + e.getMessage());
				}
				return null;
		}
		
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Get the package of application which is installed on the device.
			String pckgName = getPackageName(intent);

			// Installs of any other package are ignored, as are broadcasts whose intent has no
			// data URI.
			if (pckgName != null && this.packageName.equals(pckgName)) {
				Log.i("Belmetix SDK",
						"Received the message with package name: " + pckgName);

				PflexAnalyticsUtils pflexUtils =  new PflexAnalyticsUtils();
				// The stored packageName is used here. It equals pckgName after the check above.
				String inspubUrl = createInsPubEventUrl(context, packageName, pflexUtils);

				Map<String, String> headers = pflexUtils.getHeaders(context);

				if (inspubUrl != null && headers != null)
					pflexUtils.fireCpiStatsUrl(inspubUrl, headers);
			}
		}
	}
}
