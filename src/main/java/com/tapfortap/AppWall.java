/*
 * Fetches one app-wall ad from "ad/app-wall" and shows it through TapForTap.showAppWall, keeping
 * one shared instance for the static prepare and show calls. load does nothing while a request is
 * in flight. show either displays the fetched ad and at once fetches a fresh one, or, if none has
 * arrived yet, marks the wall to be shown as soon as the response comes.
 */
package com.tapfortap;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class AppWall {

    private static final String TAG = "com.tapfortap.AppWall";

    private static AppWall instance = null;

    private Activity activity;
    private Ad ad;
    private boolean loading;
    private boolean showImmediately;
    private boolean stale;

    public AppWall(Activity activity) {
        this.activity = activity;
        load();
    }

    public static boolean isPrepared() {
        return instance != null && instance.isReady();
    }

    public static void prepare(Activity activity) {
        if (instance == null) {
            instance = new AppWall(activity);
        } else if (instance.stale) {
            instance.reload();
        }
    }

    public static void show(Activity activity) {
        prepare(activity);
        // The latest activity replaces the one given at creation, so the wall opens from the
        // caller's current screen.
        instance.activity = activity;
        instance.show();
    }

    public boolean isReady() {
        return ad != null;
    }

    void load() {

        if (TapForTap.getApiKey() == null) {
            Log.e(TAG,
                    "Cannot load the app wall without a Tap for Tap API key. Call TapForTap.initialize() first.");
            return;
        }

        // A show that arrives during loading only sets showImmediately; the pending response then
        // shows the wall.
        if (loading) {
            return;
        }

        loading = true;

        Request request = new Request("ad/app-wall", new RequestListener() {

            @Override
            public void onFail(String error) {
                // Clearing loading lets a later load retry; a pending showImmediately stays set
                // until some load succeeds.
                Log.e(TAG, "Failed to show app wall: " + error);
                loading = false;
            }

            @Override
            public void onResult(String content, Map<String, String> metrics) {
                metrics.put("name", "interstitial");
                Utils.addRequestTimes(metrics);

                loading = false;
                ad = new Ad(Utils.decodeLine(content));
                stale = false;

                if (showImmediately) {
                    showImmediately = false;
                    show();
                }
            }

        });

        new RequestTask().execute(request);
    }

    void reload() {
        ad = null;
        stale = false;
        load();
    }

    public void show() {
        if (ad == null) {
            showImmediately = true;
            load();
            return;
        }

        TapForTap.showAppWall(activity, ad.json);
        // Each ad is shown once; reload drops it and starts fetching the next.
        reload();
    }

}
