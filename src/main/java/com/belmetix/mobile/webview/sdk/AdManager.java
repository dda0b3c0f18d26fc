package com.belmetix.mobile.webview.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.webview.sdk.activities.RegistrationActivity;
import com.belmetix.mobile.webview.utilities.AppInfo;
import com.belmetix.mobile.webview.utilities.FieldValidator;
import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;
import com.belmetix.mobile.webview.utilities.PackageHelper;
import com.belmetix.mobile.webview.utilities.RegistrationStorage;
import com.belmetix.mobile.webview.utilities.UpdateResourceUtil;
import com.belmetix.mobile.webview.utilities.VersionHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * This is the core class for speaking with Belmetix. It is intended to be a singleton.
 *
 */
public class AdManager implements IAdManager {
	public static final String LeadPostUrlStringKey = "LeadUrlString";
	private static final String DefaultAppInfoName = "AppInfo.json";
	private static final String KeystoreFilename = "BelmetixRegistrationData";
	
	/**
	 * The default multi-ad refresh interval
	 */
	public static final int DefaultAdRefreshIntervalMs = 60000;

	/**
	 * The singleton instance
	 */
	protected static AdManager instance = null;
	
	private static final String AppInfoPflxAdUrl = "pflexadsUrl";
	private static final String AppInfoPid = "pid";
	private static final String AppInfoSubSourceId = "subSourceId";
	private static final String JsonPath = "json";
	private static final String AdPath = "ads";

	/**
	 * The currently selected PflxEnvironment.
	 */
	private PflxEnvironment environment = null;

	/** Ad configuration structure. */
	private IAdConfig adConfig = new AdConfig();
	/** The Application for which we are managing. The AdManager Activities cannot be used for this Application without this set */
	private Application application = null;
	/** Our package helper. */
	private PackageHelper pkgHelper;
	/** Our appinfo description */
	private AppInfo appInfo;
	/** Our version helper. */
	private VersionHelper versionHelper;
	/** App's interval in milliseconds between multi-ad webview refreshes. */
	private int refreshIntervalMs = DefaultAdRefreshIntervalMs;
	/** Storage facility used to store user registration data. */
	private RegistrationStorage registrationStorage;
	/** Tell others that we are in the process of initializing. */
	private boolean resourceInitializationInProgress = false;
	/** Set this when initialization has been completed. */
	private boolean initialized = false;
	/** Constructor */
	protected AdManager() {}

	/**
	 * Constructs a new AdManager
	 * 
	 * @param application The application that we are acting on behalf of.
	 * 
	 * @param appInfoResourceName The filename for the app's AppInfo file
	 */
	protected AdManager(Application application, String appInfoResourceName) {
		// Store some context.
		this.application = application;
		// getContext() dereferences the application, so the application must be non-null before
		// this point.
		Context context = getContext();
		if (context != null) {
			// Create helpers.
			pkgHelper = PackageHelper.createInstance(context);
			appInfo = AppInfo.createAppInfo(context, appInfoResourceName);
			versionHelper = VersionHelper.createInstance(context);

			// The flag is false for a new instance, so resource initialization is posted once per
			// constructed AdManager.
			if (!isResourceInitializationInProgress()) {
				// Run the resource initialization on the UI thread.
				Handler uiThreadHandler = new Handler();
				// new Handler() binds to the looper of the constructing thread, so this work runs
				// after the constructor returns, on that thread's queue.
				uiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// While this flag is set, the start*Activity methods return without
							// launching anything.
							setResourceInitializationInProgress(true);

							// Initialize the resources.

							// Pass our application's context.
							UpdateResourceUtil.initializeResources(getContext());
							// Create the html page registry.
							HtmlPageRegistry.createInstance(getContext());

							// Check the success of initialization.
							if (checkInitializationSuccess()) {
								// initialized becomes true only if the page registry is non-empty
								// after loading. Until this posted work runs, isInitialized()
								// reports false.
								initialized = true;
							}
						}
						finally {
							// The flag is cleared in finally so that an exception during
							// initialization cannot block every later ad launch.
							setResourceInitializationInProgress(false);
						}
					}
				});
			}
		}
	}

	/**
	 * Gets the singleton instance from the previous AdManager contructor.
	 * @param application        Application we will use to manage our state
	 * @return an interface to the AdManager.
	 * 
	 */
	public static IAdManager createInstance(Application application) {
		// The instance is created once. Later calls with a different application or AppInfo name
		// return the existing instance unchanged.
		if (instance == null) {
			instance = new AdManager(application, DefaultAppInfoName);
		}
		// Increment the launch count.
		if (instance != null) {
			// Every call counts as a launch, even when the instance already existed. Calling
			// createInstance twice in one launch counts two launches and shifts the interval
			// schedule.
			instance.incrementLaunchCount();
		}
		return instance;
	}

	/**
	 * Creates the singleton instance with the given environment, optionally
	 * discarding the existing one.
	 * 
	 * @param application
	 *            The application whose state the singleton instance manages.
	 * @param environment
	 *            The environment to set on a newly created instance.
	 * @param reset
	 *            Whether to discard the existing instance first.
	 * @return The singleton instance
	 */
	protected static IAdManager createInstance(Application application,
			PflxEnvironment environment, boolean reset) {
		// With reset, a new instance is always built. The environment is applied only to a newly
		// built instance, never to an existing one.
		if (reset) {
			instance = null;
		}
		if (instance == null) {
			instance = new AdManager(application, DefaultAppInfoName);
			instance.setEnvironment(environment);
		}
		// Increment the launch count.
		if (instance != null) {
			instance.incrementLaunchCount();
		}
		return instance;
	}
	
	/**
	 * Using this constructor allows to supply the name of appInfo.json.
	 * 
	 * @param application
	 *            Application we will use to manage our state
	 * @param appInfoResourceName
	 *            Name of AppInfo.json file (e.g. AppInfo.json)
	 * @return an interface to the AdManager.
	 */
	public static IAdManager createInstance(Application application,
			String appInfoResourceName) {
		if (instance == null) {
			instance = new AdManager(application, appInfoResourceName);
		}
		// Increment the launch count.
		if (instance != null) {
			instance.incrementLaunchCount();
		}
		return instance;
	}

	/**
   * Gets the singleton instance of the AdManager.
   * @param application The application to manage
   * @return AdManager
   */
	public static AdManager getAdManagerInstance(Application application) {
		if (instance == null) {
			// Try to create one.
			createInstance(application);
			// Stored configuration is loaded only when this call creates the instance. Instances
			// made through createInstance alone keep the default AdConfig until one is set.
			initializeInstance(application);
		}
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	public static String getDefaultAppInfoName() {
		return DefaultAppInfoName;
	}

	public static IAdManager getInstance(Application application) {
		return getAdManagerInstance(application);
	}

	public static String getKeystoreFilename() {
		return KeystoreFilename;
	}

	/**
	 * Increment the number of times that the application has been launched and
	 * store it. The launch count is important in determining how often
	 * registration ads should be shown.
	 */
	private void incrementLaunchCount() {
		// This is a read-modify-write of "launchCount" in the "Belmetix" preferences. It is not
		// stored when there is no application.
		setLaunchCount(getLaunchCount() + 1);
	}
	
	/**
	 * Initializes the singleton instance such as by reading an AdConfig object
	 * from persistent storage.
	 * 
	 * @param application
	 *            The application whose state the singleton instance manages.
	 */
	protected static void initializeInstance(Application application) {
		SharedPreferences sharedPreferences = null;
		if (application != null) {
			// The same file and mode that getSharedPreferences() uses.
			sharedPreferences = application.getSharedPreferences("Belmetix", Context.MODE_PRIVATE);
		}
		if ((instance != null) && (sharedPreferences != null)) {
			// Seed with the default ad configuration.
			Editor editor = instance.getSharedPreferencesEditor();
			instance.adConfig.setFromSharedPreferences(
					sharedPreferences, editor);
		}
	}

	/**
	 * Launch an activity after a delay.
	 * 
	 * @param delayMs
	 *            Number of milliseconds to wait before launching the activity.
	 */
	private void launchActivityAfterMillis(int delayMs,
			final Activity context,
			final boolean isRegistration) {
		// The Runnable keeps the Activity until it fires. A null Activity falls back to the
		// application context inside the start methods.
		Handler uiThreadHandler = new Handler();
		uiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The delayed path starts only the registration or the single-offer activity. The
				// multi-offer activity is reached only in ad-hoc mode.
				if (isRegistration) {
					startRegistrationActivity(context);
				}
				else {
					startSingleOfferActivity(context);
				}
			}
		}, delayMs);
	}

	/**
	 * Sets the number of times that the application has been launched. The
	 * launch count is important in determining how often registration ads
	 * should be shown.
	 * 
	 * @param launchCount
	 *          The number of times that the application has been launched and
	 *          stored it. The launch count is important in determining how
	 *          often registration ads should be shown.
	 */
	private void setLaunchCount(int launchCount) {
		Editor editor = getSharedPreferencesEditor();
		if (editor != null) {
			editor.putInt("launchCount", launchCount);
			// commit() writes synchronously, so the next getLaunchCount() sees the new value.
			editor.commit();
		}
	}

	private void showAd(int launchInterval,
			boolean showOnFirstLaunch,
			boolean withRegistration,
			boolean withSingleOffer,
			Activity context) {
		// Determine whether to show a registration ad.
		boolean wantRegistration = (withRegistration
				&& (appInfo.getRegistrationOffer() != null));

		// Registration is shown only when the app defines a registration offer and a registration
		// field is still unset.
		boolean isRegistration = wantRegistration && 
				!hasValidRegistrationData();

		// Both launch-driven modes use the same interval test. Any other mode, including null,
		// shows an ad at once.
		if ((adConfig.getRegistrationMode() != null) &&
				((adConfig.getRegistrationMode() == RegistrationMode.RegistrationAtLaunch) ||
				((adConfig.getRegistrationMode() == RegistrationMode.RegistrationAfterIntervalInLaunches)))) {
			// Show an ad if appropriate.
			if (shouldLaunchOnInterval(getLaunchCount(), showOnFirstLaunch)) {
				// The 2000 ms delay also applies to RegistrationAtLaunch. With the interval at 0,
				// every launch after the first qualifies.
				launchActivityAfterMillis(2000, context, isRegistration);
			}
		}
		else {
			// We are in ad-hoc mode so show an ad.
			if (isRegistration) {
				startRegistrationActivity(context);
			}
			else if (withSingleOffer) {
				startSingleOfferActivity(context);
			}
			else {
				startMultiOfferActivity(context);
			}
		}
	}
	
	protected boolean checkInitializationSuccess() {
		boolean result = true;
		// A registry with no pages counts as a failed initialization.
		if (HtmlPageRegistry.getInstance(getContext()).isRegistryEmpty()) {
			result = false;
		}
		return result;
	}

	@Override
	public void clearRegistrationStorage() {
		getRegistrationStorage().clear(getContext());
	}

	@Override
	public IAdConfig getAdConfig() {
		// Each call replaces the held configuration with a new default AdConfig and drops unsaved
		// in-memory settings. Use getAdConfigInstance() to read the current one.
		adConfig = new AdConfig();
		return adConfig;
	}

	public IAdConfig getAdConfigInstance() {
		return adConfig;
	}

	/**
	 * Builds the base Ad string.
	 * @return the Base Ad URL
	 */
	public String getAdHostString() {
		try {
			// Returns null when AppInfo has no "pflexadsUrl" entry.
			return appInfo.getString(AppInfoPflxAdUrl);
		} catch (JSONException e) {
			return null;
		}
	}

	protected Application getApplication() {
		return application;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}
	
	/**
	 * Builds a Web Ad call string.
	 * @return the Base Ad URL with path values and query parameters
	 * based on AppInfo.json PID and subsourceid values.
	 */
	public String getAdUrl() {

		// Default to one offer.
		return getAdUrl( 1 );
	}

	/**
	 * Builds a Web Ad call string.
	 * @param numOffers - Specifies the number of offers the user wants returned from the web service
	 * @return the Base Ad URL with path values and query parameters
	 * based on AppInfo.json PID and subsourceid values.
	 */
	public String getAdUrl( int numOffers ) {
		// Example: host H, pid 12, subSourceId "abc", 3 offers gives
		// H/ads/json/12?subSourceId=abc&numOffers=3&version=2.
		Uri uri = null;
		try {
			uri = 
					Uri.parse(getAdHostString()).buildUpon()
					.appendPath(AdPath)
					.appendPath(JsonPath)
					.appendPath(Integer.toString(appInfo.getInt(AppInfoPid)))
					.appendQueryParameter(AppInfoSubSourceId, appInfo.getString(AppInfoSubSourceId))
					.appendQueryParameter("numOffers", Integer.toString(numOffers) )
					.appendQueryParameter("version", "2")
					.build();
		}
		catch (JSONException ex) {
			// A missing or mistyped pid or subSourceId yields null instead of a partial URL.
			Log.e("Belmetix SDK", "Error parsing json", ex);
		}
		if (uri != null) {
			return uri.toString();
		}
		else {
			return null;
		}
	}

	public String getDefaultLocale() {
		return adConfig.getDefaultLocale();
	}
	
	/**
	 * Returns the PflxEnvironment currently in use.
	 * @return the PflxEnvironment enum
	 */
	public PflxEnvironment getEnvironment() {
		return environment;
	}

	public IAdConfig getInstanceAdConfig() {
		if (adConfig == null) {
			adConfig = new AdConfig();
		}
		return adConfig;
	}

	protected int getLaunchCount() {
		// Defaults to 0 before the first launch is counted.
		return getSharedPreferences()
				.getInt("launchCount", 0);
	}

	public PackageHelper getPkgHelper() {
		return pkgHelper;
	}

	public int getRefreshIntervalMillis() {
		return refreshIntervalMs;
	}

	@Override
	public String getRegistrationData(String field) {
		return getRegistrationStorage().get(field);
	}

	@Override
	public int getRegistrationInterval() {
		return adConfig.getLaunchInterval();
	}

	public Iterator<String> getRegistrationKeysIterator() {
		return getRegistrationStorage().keys().iterator();
	}

	@Override
	public RegistrationMode getRegistrationMode() {
		return adConfig.getRegistrationMode();
	}

	public RegistrationStorage getRegistrationStorage() {
		// Created lazily on first use, and requires a non-null application.
		if (registrationStorage == null) {
			registrationStorage = new RegistrationStorage(
					application.getApplicationContext(),
					getKeystoreFilename()
					);
		}
		return registrationStorage;
	}

	/**
	 * Returns our Context.
	 * @return Our Context
	 */
	protected Context getContext() {
		return getApplication().getApplicationContext();
	}

	@Override
	public String getSdkVersionCode() {
		return VersionHelper.getInstance(getContext()).getPflxSdkVersionCode(getContext());
	}

	@Override
	public String getSdkVersionName() {
		return VersionHelper.getInstance(getContext()).getPflxSdkVersionName(getContext());
	}

	/**
	 * Returns null when there is no application. Callers that write check for this, while
	 * getLaunchCount() does not.
	 */
	protected SharedPreferences getSharedPreferences() {
		SharedPreferences sharedPreferences = null;
		if (application != null) {
			sharedPreferences = application.getSharedPreferences(
					"Belmetix", Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	protected Editor getSharedPreferencesEditor() {
		Editor editor = null;
		SharedPreferences sharedPreferences = getSharedPreferences();
		if (sharedPreferences != null) {
			editor = sharedPreferences.edit();
		}
		return editor;
	}

	/**
	 * Returns the version helper.
	 * @return VersionHelper
	 */
	public VersionHelper getVersionHelper() {
		return versionHelper;
	}

	@Override
	public boolean hasValidRegistrationData() {
		boolean result = true;
		// Only the presence of every field is checked, not whether the values pass validation. An
		// empty field list yields true.
		Collection<String> orderedFieldNames = appInfo.getOrderedFieldNames();
		// Assume that we have valid registration data unless proven otherwise.
		for (String key : orderedFieldNames) {
			String value = getRegistrationStorage().get(key);
			if (value == null) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Get the status of the AllowReadDeviceData Flag
	 * @return true/false of flag
	 */
	public boolean isAllowReadDeviceData() {
		return adConfig.isAllowReadDeviceData();
	}

	/**
	 * Determines whenther or not we have been initialized.
	 * @return true if we are initialized; otherwise, false.
	 */
	@Override
	public boolean isInitialized() {
		return initialized;
	}

	public boolean isOffline() {
		boolean isOffline = true;
		if (isOnline()) {
			isOffline = false;
		}
		return isOffline;
	}

	public boolean isOnline() {
		boolean networkAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				getContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// Offline means no active network, or an active one that is not connected.
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			networkAvailable = activeNetwork.isConnected();
		}
		return (networkAvailable);
	}

	/**
	 * Get the status of the ShowNotificationforCpi Flag
	 * @return true/false of flag
	 */
	public boolean isShowNotificationforCpi() {
		return adConfig.isShowNotificationforCpi();
	}

	@Override
	public boolean isRegistrationRequired() {
		return adConfig.isRegistrationRequired();
	}

	public boolean isResourceInitializationInProgress() {
		return resourceInitializationInProgress;
	}

	@Override
	public boolean isShowingMultiAdView() {
		return adConfig.isShowAdAfterRegistration();
	}

	@Override
	public void setAdConfig(IAdConfig adConfig) {
		setAdConfig(adConfig, null);
	}

	@Override
	public void setAdConfig(IAdConfig adConfig, Activity activity) {
		// Save for later use.
		this.adConfig = adConfig;
		// The new configuration is persisted before any activity is scheduled.
		this.adConfig.saveToSharedPreferences(getSharedPreferencesEditor());
		// Determine the immediate action that should be taken.
		RegistrationMode mode = adConfig.getRegistrationMode();
		// RegistrationAtLaunch schedules registration regardless of the launch count. The interval
		// mode never fires on the first launch from here.
		if (mode == RegistrationMode.RegistrationAtLaunch) {
			launchActivityAfterMillis(2000, activity, true);
		}
		else if (mode == RegistrationMode.RegistrationAfterIntervalInLaunches) {
			if (shouldLaunchOnInterval(getLaunchCount(), false)) {
				launchActivityAfterMillis(2000, activity, true);
			}
		}
	}

	/**
	 * Set the AllowReadDeviceData Flag, true/false
	 * @param allowReadDeviceData value of AllowReadDeviceData Flag
	 */
	@Override
	public void setAllowReadDeviceData(boolean allowReadDeviceData) {
		adConfig.setAllowReadDeviceData(allowReadDeviceData);
		adConfig.saveToSharedPreferences(getSharedPreferencesEditor());
	}

	/**
	 * Sets the app info description.
	 */
	 public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;			
	}

	@Override
	public void setDefaultLocale(String defaultLocale) {
		adConfig.setDefaultLocale(defaultLocale);
		adConfig.saveToSharedPreferences(getSharedPreferencesEditor());
	}

	/**
	 * Sets the application environment like Development, Staging, Preproduction, Production.
	 * @param environment The environment setting.
	 */
	public void setEnvironment(PflxEnvironment environment) {
		this.environment = environment;
	}

	@Override
	public boolean setRegistrationData(String field, String value) {
		Collection<String> ordered = appInfo.getOrderedFieldNames();
		for (String arg : ordered) {
			if (arg.equals(field)) {
				if (field.equals(appInfo.getPostalCodeFieldName())) {
					String country = appInfo.getCountryFieldName();
					// The country is defaulted before validation, so postal-code rules that
					// consult the country see a value.
					if (getRegistrationStorage().get(country) == null) {
						getRegistrationStorage().put(country, "US");
					}
				}
				// This snapshot of stored values lets validators cross-check the field against
				// other saved fields.
				Map<String, String> dict = new HashMap<String, String>();
				RegistrationStorage storage = getRegistrationStorage();
				for (String key : storage.keys()) {
					dict.put(key, storage.get(key));
				}
				if (FieldValidator.validate(field, value, appInfo.getValidationsForFieldNamed(field), dict, getContext())) {
					storage.put(field, value);
					// A single field is committed as soon as it passes.
					commitStorageChanges(storage);
					return true;
				}
				else {
					Log.e("Belmetix SDK", "Validation failed for " + field + ": " + value);
				}
			}
		}
		Log.e("Belmetix SDK", field + " is not a valid registration field");
		return false;
	}

	@Override
	public boolean setRegistrationData(Map<String, String> data) {
		boolean result = false;
		// Null or empty input returns false without touching storage.
		if ((data == null) || data.isEmpty()) {
			Log.i("Belmetix SDK", "Empty registration data.");
		}
		else {
			Collection<String> validFields = appInfo.getOrderedFieldNames();
			if ((validFields == null) || (validFields.size() == 0)) {
				Log.e("Belmetix SDK", "No registration fields are present.");
			}
			else {
				boolean allPass = true;
				// Get registration storage object for validation and storage.
				RegistrationStorage storage = getRegistrationStorage();
				Set<String> keys = data.keySet();
				// Check to make sure every entry's fields are valid and that validation passes for each entry.
				for (String key : keys) {
					if (!validFields.contains(key)) {
						Log.e("Belmetix SDK", key + " is not a valid registration field");
						allPass = false;
					}
					else {
						String value = data.get(key);
						// Cross-field checks use the incoming map, not stored values, so related
						// fields are validated against each other within the batch.
						if (FieldValidator.validate(key, value, appInfo.getValidationsForFieldNamed(key), data, getContext())) {
							storage.put(key, value);
							// Each passing entry is stored and committed on its own. A false
							// result can still leave the valid entries saved.
							commitStorageChanges(storage);
						}
						else {
							Log.e("Belmetix SDK", "Validation failed for " + key + ": " + value);
							allPass = false;
						}
					}
				}
				if (allPass) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Commits pending changes to persistent storage.
	 * @param storage The storage object that has pending changes.
	 */
	public void commitStorageChanges(RegistrationStorage storage) {
		storage.commit(getContext());
	}

	@Override
	public void setRegistrationInterval(int registrationInterval) {
		if (registrationInterval<0) {
			// Negative values become 0, which means every launch after the first.
			registrationInterval = 0; // Silently fix invalid interval value.
		}
		adConfig.setLaunchInterval(registrationInterval);
		adConfig.saveToSharedPreferences(getSharedPreferencesEditor());
	}

	@Override
	public void setRegistrationMode(RegistrationMode mode) {
		setRegistrationMode(mode, null);
	}

	@Override
	public void setRegistrationMode(RegistrationMode mode, Activity activity) {

		this.adConfig.setRegistrationMode(mode);
		// The mode is set before scheduling and saved afterwards. The save happens even when no
		// launch is due.
		if (mode == RegistrationMode.RegistrationAtLaunch) {
			launchActivityAfterMillis(2000, activity, true);
		}
		else if (mode == RegistrationMode.RegistrationAfterIntervalInLaunches) {
			if (shouldLaunchOnInterval(getLaunchCount(), false)) {
				launchActivityAfterMillis(2000, activity, true);
			}
		}
		adConfig.saveToSharedPreferences(getSharedPreferencesEditor());
	}

	@Override
	public void setRegistrationRequired(boolean isRegistrationRequired) {
		adConfig.setRegistrationRequired(isRegistrationRequired);
		adConfig.saveToSharedPreferences(getSharedPreferencesEditor());
	}

	public void setResourceInitializationInProgress(
			boolean resourceInitializationInProgress) {
		this.resourceInitializationInProgress = resourceInitializationInProgress;
	}

	@Override
	public void setShowingMultiAdView(boolean showingMultiAdView) {
		adConfig.setShowAdAfterRegistration(showingMultiAdView);
		adConfig.saveToSharedPreferences(getSharedPreferencesEditor());
	}

	protected boolean shouldLaunchOnInterval(int launchCount, boolean showOnFirstLaunch) {
		boolean result = false;
		int launchInterval = adConfig.getLaunchInterval();
		// Check for first launch.
		if ((launchCount == 1) && showOnFirstLaunch) {
			result = true;
		}
		else if (launchCount > 1) {
			if (launchInterval == 0) {
				result = true;
			}
			else {
				int firstLaunch = showOnFirstLaunch ? 1 : 0;
				// Example with interval 3: with showOnFirstLaunch ads fall on launches 1, 4, 7
				// ((4-1)%3 == 0), and without it on 3, 6, 9.
				if (((launchCount - firstLaunch)	% launchInterval) == 0) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void showAd() {
		// These settings change the held configuration, and showAd(IAdConfig) then persists them,
		// so later interval checks use interval 0.
		adConfig.setLaunchInterval(0);
		adConfig.setShowOnFirstLaunch(true);
		adConfig.setWithRegistration(false);
		adConfig.setWithSingleOffer(true);
		showAd(adConfig);
	}

	@Override
	public void showAd(Activity activity) {
		adConfig.setLaunchInterval(0);
		adConfig.setShowOnFirstLaunch(true);
		adConfig.setWithRegistration(false);
		adConfig.setWithSingleOffer(true);
		showAd(adConfig, activity);
	}

	@Override
	public void showAd(IAdConfig adConfig) {
		showAd(adConfig, null);
	}

	@Override
	public void showAd(IAdConfig adConfig, Activity activity) {
		if (adConfig == null) {
			throw new IllegalArgumentException("Null AdConfig object");
		}
		// The given configuration becomes the held one and is saved before the ad decision is
		// made.
		this.adConfig = adConfig;
		// Save state.
		this.adConfig.saveToSharedPreferences(getSharedPreferencesEditor());
		// Launch ad.
		showAd(adConfig.getLaunchInterval(), 
				adConfig.isShowOnFirstLaunch(),
				adConfig.isWithRegistration(),
				adConfig.isWithSingleOffer(),
				activity);
	}

	@Override
	public void startMultiOfferActivity() {
		startMultiOfferActivity(null);
	}

	@Override
	public void startMultiOfferActivity(Activity context) {
		// When resources are still loading or the device is offline, this returns silently without
		// launching.
		boolean appReadyToShow = 
				(!isResourceInitializationInProgress() &&
				isOnline());

		if (appReadyToShow) {
			boolean contextNotNull = (context != null); 
			Context actualContext = context;
			if ((actualContext == null) && (application != null)) {
				actualContext = application.getApplicationContext();
			}
			if (actualContext != null) {
				// Launch the activity.
				Intent intent = new Intent(actualContext,
						MultiOfferActivity.class);
				intent.putExtra("offerCount", 3);
				if (contextNotNull) {
					// Results come back to the Activity with request code SHOW_AD_REQUEST.
					context.startActivityForResult(intent, SHOW_AD_REQUEST);
				}
				else {
					// Starting an activity from a non-Activity context requires
					// FLAG_ACTIVITY_NEW_TASK. No result is delivered in this case.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					actualContext.startActivity(intent);
				}
			}
		}
	}

	@Override
	public void startRegistrationActivity() {
		startRegistrationActivity(null);
	}

	@Override
	public void startRegistrationActivity(Activity context) {
		// Unlike the offer screens, registration is not gated on being online.
		boolean appReadyToShow = !isResourceInitializationInProgress();

		if (appReadyToShow) {
			boolean contextNotNull = (context != null);
			Context actualContext = context;
			if ((actualContext == null) && (application != null)) {
				actualContext = application.getApplicationContext();
			}
			// Nothing starts once every registration field has a stored value.
			if ((actualContext != null) && !hasValidRegistrationData()) {
				Intent intent = new Intent(actualContext,
						RegistrationActivity.class);
				if (contextNotNull) {
					context.startActivityForResult(intent, SHOW_AD_REQUEST);
				}
				else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					actualContext.startActivity(intent);
				}
			}
		}
	}

	public void startSingleOfferActivity(Activity context) {
		boolean appReadyToShow = 
				(!isResourceInitializationInProgress() &&
				isOnline());

		if (appReadyToShow) {
			boolean contextNotNull = (context != null); 
			Context actualContext = context;
			if ((actualContext == null) && (application != null)) {
				actualContext = application.getApplicationContext();
			}
			if (actualContext != null) {
				// Launch the activity.
				Intent intent = new Intent(actualContext,
						MultiOfferActivity.class);
				// Set offer count to one for single offer.
				intent.putExtra("offerCount", 1);
				// Let MultiOfferActivity know that it is a single offer.
				intent.putExtra("singleoffer", true);
				// The single-offer screen reuses MultiOfferActivity with one offer and the
				// "singleoffer" extra.
				if (contextNotNull) {
					context.startActivityForResult(intent, SHOW_AD_REQUEST);
				}
				else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					actualContext.startActivity(intent);
				}
			}
		}
	}

	/** 
	 * Available environment settings.
	 */
	public enum PflxEnvironment {
		/** Get the developer version.*/
		DevelopmentEnvironment,
		/** Get the staging version. */
		StagingEnvironment,
		/** Get the preproduction version. */
		PreproductionEnvironment,
		/** Get the production version. */
		ProductionEnvironment
	}
}
