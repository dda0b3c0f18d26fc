// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps between calls: its preferences, which also hold the settings its server sends.
 */
final class SdkState {
    private static final SdkState instance = new SdkState();

    private volatile SharedPreferences preferences;

    static SdkState getInstance() {
        return instance;
    }

    void init(Context context) {
        preferences = context.getSharedPreferences("appbrain", Context.MODE_PRIVATE);
    }

    SharedPreferences getPreferences() {
        return preferences;
    }

    Settings getSettings() {
        return new Settings(preferences);
    }

    /** The server's settings; a setting it has not sent reads as the given default. */
    static final class Settings {
        private final SharedPreferences preferences;

        Settings(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        String get(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }
    }
}
