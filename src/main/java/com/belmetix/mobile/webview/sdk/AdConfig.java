package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdConfig object holds all ad configuration
 */
public class AdConfig implements IAdConfig {

    /**
     * Default ad config object values
     */
    public static final int DefaultRegistrationInterval = 0;
    /**
     * These constants seed new instances and are the fallbacks for keys missing in
     * setFromSharedPreferences. DefaultRegistrationMode is not final, so reassigning it changes
     * both.
     */
    public static IAdManager.RegistrationMode DefaultRegistrationMode = IAdManager.RegistrationMode.RegistrationAdHoc;
    public static final boolean DefaultUseUDIDTracking = true;
    public static final boolean DefaultWithSingleOffer = true;
    public static final boolean DefaultWithRegistration = false;
    public static final boolean DefaultShowNotificationforCpi = false;

    private boolean showAdAfterRegistration;
    private boolean registrationRequired;
    private boolean allowReadDeviceData;
    private int launchInterval;
    private boolean withRegistration;
    private boolean withSingleOffer;
    private boolean showOnFirstLaunch;
    private boolean useUDIDTracking;
    private boolean showNotificationforCpi;
    private String themeName;
    private String appName;
    private IAdManager.RegistrationMode registrationMode;
    private String defaultLocale;
    private List<Map<String, String>> styles;

    public static final boolean DefaultShowOnFirstLaunch = true;
    public static final boolean DefaultAllowReadDeviceData = true;
    public static final String DefautlDefaultLocale = "en_US";
    public static final boolean DefaultRegistrationRequired = false;
    public static final boolean DefaultShowAdAfterRegistration = true;

    public AdConfig() {
        this.showOnFirstLaunch = DefaultShowOnFirstLaunch;
        this.allowReadDeviceData = DefaultAllowReadDeviceData;
        this.defaultLocale = DefautlDefaultLocale;
        this.launchInterval = DefaultRegistrationInterval;
        this.withRegistration = DefaultWithRegistration;
        this.registrationRequired = DefaultRegistrationRequired;
        this.showAdAfterRegistration = DefaultShowAdAfterRegistration;
        this.registrationMode = DefaultRegistrationMode;
        this.withSingleOffer = DefaultWithSingleOffer;
        this.showNotificationforCpi = DefaultShowNotificationforCpi;
        this.useUDIDTracking = DefaultUseUDIDTracking;
        this.appName = null;
        this.themeName = null;
        // styles starts empty, so getStylesJson returns null until a style is added.
        this.styles = new ArrayList<Map<String, String>>();
    }


    /**
     * Creates the instance of AdConfig object set with default values
     *
     * @return IAdConfig interface object
     */
    public static IAdConfig createInstance() {

        return new AdConfig();
    }

    /**
     * Returns true if given method parameter has valid locale language and country, false otherwise
     *
     * @param  localeValue Locale object
     *
     * @return  true when valid locale, false otherwise
     *
     */
    private boolean isValid(Locale localeValue) {
        // True only when both country and language appear in the ISO lists; the variant is not
        // checked. Locale lowercases the language and uppercases the country, so "EN_us" passes,
        // while "en" alone fails because its country is empty.
        try {
            if (localeValue == null || localeValue.getCountry() == null ||
                    localeValue.getLanguage() == null) {
                return false;
            }
            //Check for validity
            List<String> countries = Arrays.asList(Locale.getISOCountries());
            if (!countries.contains(localeValue.getCountry())) return false;
            List<String> languages = Arrays.asList(Locale.getISOLanguages());
            if (!languages.contains(localeValue.getLanguage())) return false;
        } catch (MissingResourceException ex) {
            return false;
        }

        return true;
    }

    /**
     * Returns Locale object from string passed as parameter
     *
     * @param  localeString string representation of locale
     *
     * @return  Locale object
     *
     */
    private Locale parseLocale( String localeString )
    {
        // split drops trailing empty strings, so "en_" parses as "en", and "" gives one empty
        // token that isValid rejects. Four or more tokens, e.g. "en_US_POSIX_x", throw
        // IllegalArgumentException.
        String[] tokens = localeString.split( "_" );
        switch ( tokens.length )
        {
            case 1:
                return new Locale( tokens[ 0 ] );
            case 2:
                return new Locale( tokens[ 0 ], tokens[ 1 ] );
            case 3:
                return new Locale( tokens[ 0 ], tokens[ 1 ], tokens[ 2 ] );
            default:
                throw new IllegalArgumentException( "Invalid locale: " + localeString );
        }
    }

    /**
     * Populates styles map in AdConfig object
     *
     * @param  styles string representation of styles JSON array
     *
     * @return void
     *
     */
    private void populateStyles(String styles) {
        try {
            // Parsed maps are appended to the current list, not replacing it, so loading twice
            // repeats every style. If parsing fails part-way, maps added before the error are
            // kept.
            JSONArray array = new JSONArray(styles);
            for (int i=0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> styleMap = new HashMap<String, String>();
                JSONArray keys = object.names();
                // names() is null for an empty style, which stays an empty map.
                for (int j=0; keys != null && j < keys.length(); j++) {
                    String key = keys.getString(j);
                    String value = object.getString(key);
                    styleMap.put(key, value);
                }
                this.styles.add(styleMap);
            }
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error while creating json object for styles");
        }
    }

    /**
     * Adds given style map to styles map
     *
     * @param  style Map containing styles
     *
     * @return true if success
     *
     */
    @Override
    public boolean addStyle(Map<String, String> style) {
        // Appends to the same list that getStyles returns.
        return this.styles.add(style);
    }


    /**
     * Getter method that returns the application name set for ad
     *
     * @return string application name
     *
     */
    @Override
    public String getAppName() {
        return appName;
    }

    /** @hide */
    /**
     * Getter method that returns the default locale for ads or Belmetix. Formatted as "{language}_{country}"
     *
     * @return string default locale
     *
     */
    @Override
    public String getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Getter method that returns the launch interval value
     *
     * @return int launch interval
     *
     */
    @Override
    public int getLaunchInterval() {
        return launchInterval;
    }

    /**
     * Getter method that returns the registration mode for ads
     *
     * @return RegistrationMode registration mode
     *
     */
    @Override
    public IAdManager.RegistrationMode getRegistrationMode() {
        return registrationMode;
    }

    /**
     * Getter method that returns the styles applied on ads
     *
     * @return list of styles
     *
     */
    public List<Map<String, String>> getStyles() {
        // Returns the held list itself, so changes made through it are what
        // saveToSharedPreferences writes.
        return this.styles;
    }

    /**
     * Returns stylesJSON array
     *
     * @return json array of styles
     *
     */
    @Override
    public JSONArray getStylesJson() {
        // Returns null, not an empty array, when there are no styles. saveToSharedPreferences then
        // writes no "Styles" key.
        if (this.styles != null && !this.styles.isEmpty()) {
            try {
                JSONArray stylesArray = new JSONArray();
                for (Map<String, String> style : this.styles) {
                    JSONObject styleObj = new JSONObject();
                    Set<String> keys = style.keySet();
                    for (String key : keys) {
                        String value = style.get(key);
                        styleObj.put(key, value);
                    }
                    stylesArray.put(styleObj);
                }
                return stylesArray;
            } catch (JSONException e) {
                Log.e("Belmetix SDK", "Error while creating json object for styles");
            }
        }
        return null;
    }

    /**
     * Getter method that returns the theme name used for ads
     *
     * @return theme name
     *
     */
    @Override
    public String getThemeName() {
        return themeName;
    }

    /** @hide */
    @Override
    public boolean getUseUDIDTracking() {
        return this.useUDIDTracking;
    }

    /**
     * Getter method that returns the value for allowReadDeviceData attribute
     *
     * @return true for allow reading device data or false
     *
     */
    @Override
    public boolean isAllowReadDeviceData()
    {
        return allowReadDeviceData;
    }

    /** @hide */
    /**
     * Getter method that returns the value for registrationRequired attribute
     *
     * @return true for registration required or false
     *
     */
    @Override
    public boolean isRegistrationRequired()
    {
        return registrationRequired;
    }

    /**
     * Getter method that returns the value for showAdAfterRegistration attribute
     *
     * @return true for show ad after registration or false
     *
     */
    @Override
    public boolean isShowAdAfterRegistration()
    {
        return showAdAfterRegistration;
    }

    /** @hide
     * Getter method that returns the value for showNotificationforCpi attribute
     *
     * @return true for show notification or false
     *
     */
    @Override
    public boolean isShowNotificationforCpi()
    {
        return showNotificationforCpi;
    }

    /**
     * Getter method that returns the value for showOnFirstLaunch attribute
     *
     * @return true for is show on first launch or false
     *
     */
    @Override
    public boolean isShowOnFirstLaunch() {
        return showOnFirstLaunch;
    }

    /**
     * Getter method that returns the value for withRegistration attribute
     *
     * @return true for with registration value or false
     *
     */
    @Override
    public boolean isWithRegistration() {
        return withRegistration;
    }

    /**
     * Getter method that returns the value for withSingleOffer attribute
     *
     * @return true for with single offer value or false
     *
     */
    @Override
    public boolean isWithSingleOffer() {
        return withSingleOffer;
    }

    /**
     * Saves AdConfig attributes in shared preference editor object
     *
     * @param editor Editor interface object of shared preference
     *
     * @return Return void
     *
     */
    @Override
    public void saveToSharedPreferences(SharedPreferences.Editor editor) {
        // A null editor saves nothing. Key names here must match setFromSharedPreferences. The
        // mode is stored by enum name and read back with valueOf, so renaming a RegistrationMode
        // constant makes stored configs fail to load.
        if (editor != null) {
            editor.putBoolean("AllowReadDeviceData", this.allowReadDeviceData);
            editor.putBoolean("RegistrationRequired", this.registrationRequired);
            editor.putBoolean("ShowAdAfterRegistration", this.showAdAfterRegistration);
            editor.putString("DefaultLocale", this.defaultLocale);
            editor.putString("RegistrationMode", String.valueOf(this.registrationMode));
            editor.putInt("LaunchInterval", this.launchInterval);
            editor.putBoolean("WithRegistration", this.withRegistration);
            editor.putBoolean("WithSingleOffer", this.withSingleOffer);
            editor.putBoolean("ShowOnFirstLaunch", this.showOnFirstLaunch);
            editor.putBoolean("UseUDIDTracking", this.useUDIDTracking);
            // A null theme or app name writes nothing, so a value already stored under that key is
            // kept.
            if (this.themeName != null) {
                editor.putString("ThemeName", this.themeName);
            }
            if (this.appName != null) {
                editor.putString("AppName", this.appName);
            }
            JSONArray styles = this.getStylesJson();
            // Same for styles: with none held, an earlier "Styles" value stays in the preferences.
            if (styles != null)  {
                editor.putString("Styles", styles.toString());
            }
            editor.putBoolean("ShowNotificationforCpi", this.showNotificationforCpi);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    /** @hide
     * Method that sets the allowReadDeviceData attribute to Ad Config object
     *
     * @param  allow    boolean flag to update allowReadDeviceData
     *
     * @return void
     *
     */
    @Override
    public void setAllowReadDeviceData(final boolean allow) {
        this.allowReadDeviceData = allow;
    }

    /**
     * Method that sets the application name to be shown for ads attribute to Ad Config object
     *
     * @param  value    string name of application
     *
     * @return void
     *
     */
    @Override
    public void setAppName(String value) {
        this.appName = value;
    }

    /**
     * Method that sets the default locale attribute to Ad Config object
     *
     * @param  defaultLocale    string representing the default locale values formatted as "{language}_{country}"
     *
     * @return void
     *
     */
    @Override
    public void setDefaultLocale(String defaultLocale) {
        // Checks run in order: null, then parse, then validity. Any failure throws
        // IllegalArgumentException and leaves the stored locale unchanged.
        if (defaultLocale == null) {
            throw new IllegalArgumentException("Not able to set default locale as input locale is null");
        }
        Locale locale = this.parseLocale(defaultLocale);
        if (!isValid(locale)) {
            throw new IllegalArgumentException("Not able to set default locale as input locale is not valid : " + defaultLocale);
        }
        // The input string is stored as given, not normalized: "EN_us" stays "EN_us".
        this.defaultLocale = defaultLocale;
    }

    /**
     * Loads and sets AdConfig object with values from shared preference editor object
     *
     * @param  preferences   Shared preferences to read the config from
     * @param  editor Shared Preference editor object
     *
     * @return void
     *
     */
    @Override
    public void setFromSharedPreferences(SharedPreferences preferences, SharedPreferences.Editor editor) {
        //Load values from shared preferences
        this.allowReadDeviceData = preferences.getBoolean("AllowReadDeviceData", DefaultAllowReadDeviceData);
        // Missing keys fall back to the Default constants, except theme and app name, which fall
        // back to null.
        this.registrationRequired = preferences.getBoolean("RegistrationRequired", DefaultRegistrationRequired);
        this.showAdAfterRegistration = preferences.getBoolean("ShowAdAfterRegistration", DefaultShowAdAfterRegistration);
        // The stored locale is loaded without the checks setDefaultLocale applies.
        this.defaultLocale = preferences.getString("DefaultLocale", DefautlDefaultLocale);
        String valueStr = preferences.getString("RegistrationMode", DefaultRegistrationMode.toString());
        // The mode is written back before parsing, so the first load persists the default. valueOf
        // then throws IllegalArgumentException for a name not in RegistrationMode, after that
        // write.
        if (editor != null) {
            editor.putString("RegistrationMode", String.valueOf(valueStr));
            editor.commit();
        }
        this.registrationMode = IAdManager.RegistrationMode.valueOf(valueStr);
        this.launchInterval = preferences.getInt("LaunchInterval", DefaultRegistrationInterval);
        this.withRegistration = preferences.getBoolean("WithRegistration", DefaultWithRegistration);
        this.withSingleOffer = preferences.getBoolean("WithSingleOffer", DefaultWithSingleOffer);
        this.showOnFirstLaunch = preferences.getBoolean("ShowOnFirstLaunch", DefaultShowOnFirstLaunch);
        this.useUDIDTracking = preferences.getBoolean("UseUDIDTracking", DefaultUseUDIDTracking);
        this.themeName = preferences.getString("ThemeName", null);
        this.appName = preferences.getString("AppName", null);
        valueStr = preferences.getString("Styles", null);
        // Styles are appended to those already held; see populateStyles.
        if (valueStr != null) {
            populateStyles(valueStr);
        }
        this.showNotificationforCpi = preferences.getBoolean("ShowNotificationforCpi", DefaultShowNotificationforCpi);
    }

    /**
     * Sets the laounch internval attribute in Ad Config object
     *
     * @param  launchInterval launch interval value
     *
     * @return void
     *
     */
    @Override
    public void setLaunchInterval(int launchInterval) {
        // No range check is applied; any int is stored.
        this.launchInterval = launchInterval;
    }

    /**
     * Sets the registration mode attribute in Ad Config object.
     *
     * @param  mode Registration model value
     *
     * @return void
     *
     */
    @Override
    public void setRegistrationMode(IAdManager.RegistrationMode mode) {
        this.registrationMode = mode;
    }


    /**
     * Sets the registration required flag attribute in Ad Config object
     *
     * @param  value boolean value for registration required
     *
     * @return void
     *
     */
    @Override
    public void setRegistrationRequired(boolean value) {
        this.registrationRequired = value;
    }

    /**
     * Sets the show ad after registration flag attribute in Ad Config object
     *
     * @param  value boolean value to decide showing ad or not after registration
     *
     * @return void
     *
     */
    @Override
    public void setShowAdAfterRegistration(boolean value) {
        this.showAdAfterRegistration = value;
    }

    /** @hide
     * Sets the show notification flag attribute in Ad Config object
     *
     * @param  value boolean value for showing notification for cpi
     *
     * @return void
     *
     */
    @Override
    public void setShowNotificationforCpi(boolean value) {
        this.showNotificationforCpi = value;
    }

    /**
     * Sets the Show on first launch attribute in Ad Config object
     *
     * @param  value boolean value for for first launch
     *
     * @return void
     *
     */
    @Override
    public void setShowOnFirstLaunch(boolean value) {
        this.showOnFirstLaunch = value;
    }

    /**
     * Sets the styles map attribute in Ad Config object
     *
     * @param  styles Map for style names
     *
     * @return void
     *
     */
    public void setStyles(List<Map<String, String>> styles) {
        this.styles = styles;
    }

    /**
     * Sets the theme name in Ad Config object
     *
     * @param  name name of theme
     *
     * @return void
     *
     */
    @Override
    public void setThemeName(String name) {
        this.themeName = name;
    }

    /**
     * Sets UDID Tracking flag in Ad Config object
     *
     * @param  value boolean flag value
     *
     * @return void
     *
     */
    @Override
    public void setUseUDIDTracking(boolean value) {
        this.useUDIDTracking = value;
    }

    /**
     * Sets With registration flag in Ad Config object
     *
     * @param  withRegistration boolean flag
     *
     * @return void
     *
     */
    @Override
    public void setWithRegistration(boolean withRegistration) {
        this.withRegistration = withRegistration;
    }

    /**
    * Sets With Single Offer flag in Ad Config object
    *
    * @param  withSingleOffer boolean flag
    *
    * @return void
    *
    */
   @Override
   public void setWithSingleOffer(boolean withSingleOffer) {
       this.withSingleOffer = withSingleOffer;
   }
}
