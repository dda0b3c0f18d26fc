/*
 * Demo screen for the ad SDK. onCreate builds an IAdManager from the application, inflates the
 * layout and wires four buttons (registration, multi-offer, show ad, clear data), each forwarding
 * to a helper. Every ad-showing helper follows the same cycle: read the manager's current
 * IAdConfig, change a few flags such as withRegistration, registration mode, launch interval or
 * single offer, then pass the config back through showAd. The manager is the only state these
 * methods share, so it must exist before any handler runs.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvaro.talkingmarkhorsefree.R;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IAdManager;

import java.util.HashMap;
import java.util.Map;

public class BelmetixWebviewSDKActivity extends Activity {

    /**
     * Ad Services interface
     */
    private IAdManager adManager;

    /**
     * Buttons
     */
    private Button registrationButton;
    private Button multiAdButton;
    private Button showAdButton;
    private Button clearButton;


    /**
     * Prefilling registration data
     */
    private void prefillRegistrationData() {
        // The keys are registration field names and the values are sample entries; the whole map
        // goes to the manager in a single setRegistrationData call.
        Map<String,String> registrationData = new HashMap<String,String>();
        registrationData.put("first_name","John");
        registrationData.put("last_name","Public");
        registrationData.put("email","johnpublic@test.com");
        registrationData.put("postal_code","11201");
        registrationData.put("country","US");

        adManager.setRegistrationData(registrationData);
    }

    private void setRegistrationAdHoc() {
        // Reads the current config, switches it to ad hoc registration and hands it back through
        // setAdConfig; unlike the show helpers below, nothing is displayed here.
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setRegistrationMode( IAdManager.RegistrationMode.RegistrationAdHoc );
        adManager.setAdConfig(adConfig);
    }

    private void setThemeAndStyle(IAdConfig adConfig) {
        // Sets a theme name and adds one style entry. A style is a string map that names the
        // element, the attribute and its red, green and blue components as decimal strings.
        adConfig.setThemeName("red");

        Map<String,String> attr = new HashMap<String,String>();
        attr.put("element","title");
        attr.put("attribute","color");
        attr.put("r","255");
        attr.put("g","255");
        attr.put("b","255");

        adConfig.addStyle(attr);
    }


    /**
     * set up views
     */
    private void setupViews() {
        // Each listener only forwards to a helper that uses adManager, so adManager must already
        // be set when a click arrives; onCreate assigns it before calling this method.
        registrationButton = findViewById( R.id.registration_launcher );
        registrationButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    startRegistrationActivity();
                }
            }
        );

        multiAdButton = findViewById( R.id.multi_add_launcher );
        multiAdButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    startMultiOfferActivity();
                }
            }
        );

        showAdButton = findViewById( R.id.show_add_launcher );
        showAdButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    startShowAd();
                }
            }
        );

        clearButton = findViewById( R.id.clear_form_data_launcher );
        clearButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    clearRegistrationData();
                }
            }
        );
    }

    /**
     * launchCount becomes the launch interval used by RegistrationAfterIntervalInLaunches, and
     * registration is turned off, so an ad alone is requested once that interval applies.
     */
    private void showAdAfterLaunchCount( int launchCount ) {
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(false);
        adConfig.setLaunchInterval(launchCount);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
        adManager.showAd(adConfig);
    }

    private void showAdAtLaunch() {
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(false);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
        adManager.showAd(adConfig);
    }

    /**
     * Same steps as showAdAfterLaunchCount except that withRegistration is true, so the
     * registration form is requested together with the ad.
     */
    private void showRegistrationAfterLaunchCount( int launchCount ) {
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(true);
        adConfig.setLaunchInterval(launchCount);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
        adManager.showAd(adConfig);
    }

    /**
     * Same as showAdAtLaunch but with registration turned on.
     */
    private void showRegistrationAtLaunch() {
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(true);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
        adManager.showAd(adConfig);
    }


    /**
     * Wired to the clear button and public, so other code can also wipe stored registration data
     * through the manager.
     */
    public void clearRegistrationData() {
        adManager.clearRegistrationStorage();
    }

    public IAdManager getAdManager() {
        return adManager;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create ad services (including ad manager)
        adManager = AdManagerFactory.createInstance( this.getApplication() );

        setContentView(R.layout.belmetix_sdk);

        setupViews();
    }

    /**
     * Launching multi offer activity
     */
    protected void startMultiOfferActivity() {
        // Only single-offer mode is turned off, so several offers are requested; every other
        // setting stays as the manager currently holds it.
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithSingleOffer( false );

        adManager.showAd(adConfig);
    }

    /**
     * Launching registration activity
     */
    protected void startRegistrationActivity() {
        // Only start this activity if there is no Valid Registration present
        if ( !adManager.hasValidRegistrationData() ) {

            // Reached only when the manager reports no valid registration; otherwise a click on
            // the registration button does nothing.
            IAdConfig adConfig = adManager.getAdConfig();
            adConfig.setRegistrationMode( IAdManager.RegistrationMode.RegistrationAdHoc );
            adConfig.setWithRegistration(true);

            adManager.showAd(adConfig);

        }
    }

    /**
     * Launching ad offer activity
     */
    protected void startShowAd() {
        // Shows an ad with the manager's config exactly as it stands.
        IAdConfig adConfig = adManager.getAdConfig();

        adManager.showAd(adConfig);
    }
}
