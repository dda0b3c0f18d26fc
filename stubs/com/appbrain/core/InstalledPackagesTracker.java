// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the vector of installed packages up to date: at most once a day, and one run at a time,
 * PackageUpdateTask refreshes it on its own thread against the server.
 */
final class InstalledPackagesTracker {
    static final String versionKey = "tv_version";
    static final String dataFileName = "app2.data";
    static final String lastUpdateKey = "tv_last_update";
    static final AtomicBoolean updateRunning = new AtomicBoolean();
    static final InstallTimes installTimes = new InstallTimes();

    private static final long UPDATE_INTERVAL = 24 * 3600000L;

    private InstalledPackagesTracker() {
    }

    static void update(Context context, SharedPreferences preferences, String baseUrl) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - preferences.getLong(lastUpdateKey, 0)) < UPDATE_INTERVAL
                || !updateRunning.compareAndSet(false, true)) {
            return;
        }
        new Thread(new PackageUpdateTask(preferences, context, baseUrl, now)).start();
    }

    static final class InstallTimes {
        /** When the package was first installed, in milliseconds. */
        long getInstallTime(PackageInfo pkg) {
            return pkg.firstInstallTime;
        }
    }
}
