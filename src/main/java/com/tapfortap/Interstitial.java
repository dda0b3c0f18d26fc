/*
 * Loads one interstitial ad at a time from "ad/interstitial", sending the network and orientation.
 * It displays the ad by starting TapForTapActivity with the ad JSON and the "interstitial" HTML
 * asset. The static prepare and show work through one shared instance, whose constructor starts a
 * load. A show with no ad yet sets showImmediately, so the load's result displays the ad. Each
 * display calls reload to fetch the next ad.
 */
package com.tapfortap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Interstitial
{
    private static final String TAG = "com.tapfortap.Interstitial";
    private static Interstitial instance;
    private Activity activity;
    private Ad ad;
    private boolean loading;
    private boolean showImmediately;
    /**
     * prepare() reloads only while this is true. A failed load sets it; reload() and a successful
     * load clear it.
     */
    private boolean stale;
    
    public Interstitial(Activity activity)
    {
        this.activity = activity;
        load();
    }
    
    public static boolean isPrepared()
    {
        return (instance != null && instance.isReady());
    }
    
    public static void prepare(Activity activity)
    {
        if (instance == null) {
            instance = new Interstitial(activity);
        } else if (instance.stale) {
            instance.reload();
        }
    }
    
    public static void show(Activity activity)
    {
        prepare(activity);
        // The activity is replaced even on an existing instance, so the ad launches from the
        // caller's current activity.
        instance.activity = activity;
        instance.show();
    }
    
    public boolean isReady()
    {
        return (ad != null);
    }
    
    void load()
    {
        String apiKey = TapForTap.getApiKey();
        if (apiKey == null) {
            // Without an API key nothing is requested and loading stays false.
            Log.e(TAG, "Cannot load an interstitial without a Tap for Tap API key. Call TapForTap.initialize() first.");
        } else if (!loading) {
            loading = true;
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("network", Utils.getNetwork(activity)));
            params.add(new BasicNameValuePair("orientation", Utils.getOrientation(activity)));
            
            Request request = new Request("ad/interstitial", params, new RequestListener() {
                @Override
                public void onFail(String message)
                {
                    Log.e(TAG, "Failed to load interstitial: " + message);
                    // showImmediately is left set, so the next successful load still displays the
                    // ad.
                    loading = false;
                    stale = true;
                }
                
                @Override
                public void onResult(String result, Map<String, String> times)
                {
                    times.put("name", "interstitial");
                    Utils.addRequestTimes(times);
                    loading = false;
                    ad = new Ad(Utils.decodeLine(result));
                    stale = false;
                    if (showImmediately) {
                        showImmediately = false;
                        show();
                    }
                }
            });
            new RequestTask().execute(request);
        }
    }
    
    void reload()
    {
        ad = null;
        stale = false;
        load();
    }
    
    public void show()
    {
        if (ad == null) {
            // For example, if prepare has just constructed the instance, loading is true and load
            // returns at once. onResult then calls show when the ad arrives.
            showImmediately = true;
            load();
        } else {
            Intent intent = new Intent(activity, TapForTapActivity.class);
            intent.putExtra("helper-class", InterstitialHelper.class.getName());
            intent.putExtra("html", AssetManager.getManager().get("interstitial"));
            intent.putExtra("json", ad.json);
            activity.startActivity(intent);
            // The shown ad is dropped so it is not shown twice, and the next one starts loading.
            reload();
        }
    }
    
}
