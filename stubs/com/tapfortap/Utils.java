// Stand-in for the SDK's missing helpers (outside code): request timings, form decoding, the
// network and orientation words sent with ad requests, and opening a link in the browser.
package com.tapfortap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Utils {

    /** Timings of finished requests, sent with the next request; the UI thread and RequestTask share it. */
    private static final List<Map<String, String>> requestTimes = new ArrayList<Map<String, String>>();

    private Utils() {
    }

    static synchronized void addRequestTimes(Map<String, String> times) {
        requestTimes.add(times);
    }

    static synchronized List<Map<String, String>> getRequestTimes() {
        return new ArrayList<Map<String, String>>(requestTimes);
    }

    static synchronized void clearRequestTimes() {
        requestTimes.clear();
    }

    /** Decodes a form-encoded line, "a=1&b=x+y" gives {a=1, b=x y}; a part without "=" gets "". */
    static Map<String, String> decodeLine(String line) {
        Map<String, String> map = new HashMap<String, String>();
        for (String part : line.split("&")) {
            if (part.length() > 0) {
                int equals = part.indexOf('=');
                String key = equals < 0 ? part : part.substring(0, equals);
                String value = equals < 0 ? "" : part.substring(equals + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** "wifi", "mobile" or "none", by the active connection. */
    @SuppressWarnings("deprecation")
    static String getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    static String getOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    /** Opens the link outside the app, in the browser or the app that handles it. */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
