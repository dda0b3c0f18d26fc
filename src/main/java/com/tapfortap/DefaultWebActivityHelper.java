package com.tapfortap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DefaultWebActivityHelper implements WebActivityHelper {

    public DefaultWebActivityHelper() {
    }

    public DefaultWebActivityHelper(TapForTapActivity activity) {
        this.activity = activity;
    }

    protected TapForTapActivity activity;

    private static final String TAG = "com.tapfortap.DefaultWebActivityHelper";

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onReady(TapForTapActivity activity, String json) {
        // Uses the activity passed in, not the field.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;

        int width;
        int height;
        // Display.getSize needs API 13; older versions use the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point dim = new Point();
            display.getSize(dim);

            width = dim.x;
            height = dim.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // Pixels are divided by density and truncated, e.g. 720 px at density 2.0 gives 360. The
        // JSON is inserted into the script unchanged.
        String load = "javascript:fill(" + activity.getJson() + "," + (int) (width / density) + "," + (int) (height / density) + ")";
        activity.getWebView().loadUrl(load);
    }

    @Override
    public void setWebActivity(TapForTapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (url.startsWith("tapfortap://")) {
            String part = url.replace("tapfortap://", "");
            String action = part;
            Map<String, String> props = new HashMap<String, String>();

            if (part.contains("?")) {
                action = part.substring(0, part.indexOf("?"));
                part = part.substring(part.indexOf("?") + 1);
            }

            try {
                // If decoding throws, props stays an empty map, so the action still runs with no
                // properties.
                props = Utils.decodeLine(part);
            } catch (Exception e) {
                // Fall back to an empty property map.
            }

            Log.d(TAG, url);

            if (action.equals("back")) {
                // Uses the field, set by the constructor or setWebActivity; onReady's argument
                // does not set it.
                activity.onBackPressed();
            } else {
                // The tap is reported before the action runs, for every action except back.
                if (props.containsKey("impression_id")) {
                    String impressionId = props.get("impression_id");
                    String path = "tap/" + impressionId;
                    Request request = new Request(path);
                    new RequestTask().execute(request);
                }

                if (action.equals("impressions")) {
                    String impressionIds = props.get("impression_ids");

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("impression_ids", impressionIds));

                    Request request = new Request("impressions", params);
                    new RequestTask().execute(request);
                } else if (action.equals("pitch")) {
                    TapForTap.showPitchPage(activity, props.get("json"));
                } else if (action.equals("web")) {
                    // "internal" defaults to "false"; only "true" opens the URL in
                    // TapForTapActivity, and anything else goes to Utils.openUrl.
                    String internal = "false";
                    if (props.containsKey("internal")) {
                        internal = props.get("internal");
                    }

                    if (internal.equals("true")) {
                        Intent intent = new Intent(activity, TapForTapActivity.class);
                        intent.putExtra("url", props.get("url"));
                        activity.startActivity(intent);
                    } else {
                        Utils.openUrl(activity, props.get("url"));
                    }
                } else if (action.equals("app-wall")) {
                    // With json the wall is shown directly; otherwise a new AppWall fetches one
                    // and shows it when it arrives.
                    if (props.containsKey("json")) {
                        TapForTap.showAppWall(activity, props.get("json"));
                    } else {
                        new AppWall(activity).show();
                    }
                } else {
                    Log.e(TAG, "error, unknown action: " + action + " (" + url + ")");
                }
            }

            return true;
        } else {
            return false;
        }
    }
}
