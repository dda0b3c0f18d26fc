/*
 * run() first deletes the stored encoded vector. It downloads the package data file when the
 * server setting's target version exceeds the stored version or when no file can be opened. It
 * then reads the file into a PackageVector, fills it with installed packages that pass the file's
 * filters, and saves the version, encoded vector and timestamp in one editor. Once the read step
 * has succeeded or failed, it sets InstalledPackagesTracker.updateRunning to false.
 */
package com.appbrain.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

// Background task that refreshes the package data file when needed and stores
// the encoded vector of installed packages in the preferences.
final class PackageUpdateTask implements Runnable {
    private final SharedPreferences preferences;
    private final Context context;
    private final String baseUrl;
    private final long timestamp;

    PackageUpdateTask(SharedPreferences preferences, Context context,
            String baseUrl, long timestamp) {
        this.preferences = preferences;
        this.context = context;
        this.baseUrl = baseUrl;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        {
            // Removing the old vector first means a run that fails later leaves no stale vector
            // stored.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("pref_tv");
            cmn.Compat.getInstance().apply(editor);
        }
        int ver = preferences.getInt(InstalledPackagesTracker.versionKey, 0);
        // When the setting is absent, the target defaults to "3". With no stored version (0), that
        // forces a download.
        int targetVer = Integer.parseInt(
                SdkState.getInstance().getSettings().get("tver", "3"));
        boolean needToDL = targetVer > ver;

        FileInputStream fileInput = null;
        try {
            fileInput = this.context.openFileInput(InstalledPackagesTracker.dataFileName);
        } catch (FileNotFoundException e) {
            // If no file exists, a download happens whatever the versions say.
            needToDL = true;
        }

        if (needToDL) {
            String url = this.baseUrl + "/app2.data?v=" + 22;
            HttpGet httpget = new HttpGet(url);
            HttpResponse response;
            try {
                response = cmn.HttpUtil.getClient().execute(httpget);
                try {
                    // An error answer leaves the stored file as it is.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        throw new IOException("Server answered " + response.getStatusLine());
                    }
                    HttpEntity entity = response.getEntity();
                    FileOutputStream fileOut = this.context.openFileOutput(
                            InstalledPackagesTracker.dataFileName,
                            Context.MODE_PRIVATE);
                    try {
                        entity.writeTo(fileOut);
                    } finally {
                        fileOut.close();
                    }
                } finally {
                    // The response is released even if the status check or the write throws.
                    cmn.HttpUtil.release(response);
                }
                // Closes the old stream and reopens the file, so the read below sees the new
                // contents.
                if (fileInput != null) fileInput.close();
                fileInput = this.context.openFileInput(InstalledPackagesTracker.dataFileName);
            } catch (Throwable e) {
                // A download failure is only logged. The read below goes on with whatever
                // fileInput holds: the old file, or null.
                e.printStackTrace();
            }
        }

        try {
            PackageVector packageVector = PackageVector.read(fileInput);
            packageVector.clear();
            PackageManager pm = this.context.getPackageManager();
            // Each installed package is checked against the installer set and the minimum install
            // time read from the file.
            for (PackageInfo pi : pm.getInstalledPackages(0)) {
                String installerPackageName =
                    cmn.Compat.getInstance().getInstallerPackageName(pm, pi.packageName);
                packageVector.addIfEligible(pi, installerPackageName);
            }
            String encodedVector = packageVector.encode();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(InstalledPackagesTracker.versionKey,
                    packageVector.version());
            editor.putString("pref_tv",
                    encodedVector);
            editor.putLong(InstalledPackagesTracker.lastUpdateKey,
                    timestamp);
            // Version, vector and timestamp are stored through one editor, so they are written
            // together.
            cmn.Compat.getInstance().apply(editor);
            fileInput.close();
        } catch (Throwable e) {
            // A read or encode failure is logged and the stream closed if open. The preferences
            // are then left without a vector.
            e.printStackTrace();
            try {
                if (fileInput != null) fileInput.close();
            } catch (IOException e2) {}
        }
        InstalledPackagesTracker.updateRunning.set(false);
    }
}
