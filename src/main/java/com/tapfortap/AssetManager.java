/*
 * Keeps string assets by key in memory, backed by files named "tft-" plus the key in the
 * activity's cache directory, along with a stored version number. get checks memory first, then
 * the file, and caches what it reads. update replaces the whole set in memory and writes each
 * asset and the version to disk. createManager builds one shared instance, which getManager
 * returns and which stays null until it is created.
 */
package com.tapfortap;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AssetManager {

    private static final String TAG = "com.tapfortap.AssetManager";

    private static AssetManager defaultManager = null;

    private Activity activity;
    private Map<String, String> cache;
    private int version;

    public AssetManager(Activity activity) {
        version = 0;
        this.activity = activity;
        cache = new HashMap<String, String>();
        readVersion();
    }

    public static void createManager(Activity activity) {
        if (defaultManager == null) {
            defaultManager = new AssetManager(activity);
        }
    }

    private boolean exists(String key) {
        return new File(activity.getCacheDir(), "tft-" + key).exists();
    }

    private File getFile(String key) {
        return new File(activity.getCacheDir(), "tft-" + key);
    }

    public static AssetManager getManager() {
        return defaultManager;
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    private String read(String key) {
        if (getFile(key).exists()) {
            try {
                return readFile(getFile(key));
            } catch (IOException e) {
                // An unreadable asset is treated as missing.
            }
        }

        return null;
    }

    private String readFile(File file) throws IOException {

        FileReader rd = null;
        BufferedReader br = null;
        try {

            rd = new FileReader(file.getAbsolutePath());
            br = new BufferedReader(rd, 8 * 1024);

            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8 * 1024];

            // Reads in 8 KB chunks until the stream ends, so an empty file gives an empty string.
            for (int n; (n = br.read(buffer)) != -1;) {
                text.append(buffer, 0, n);
            }

            return text.toString();
        } finally {
            if (rd != null) {
                rd.close();
            }
            if (br != null) {
                br.close();
            }
        }
    }

    private int readVersion() {
        // A missing version file leaves the version at 0; content that is not an integer makes
        // parseInt throw from the constructor.
        String storedVersion = read("version");
        if (storedVersion != null) {
            version = Integer.parseInt(storedVersion);
        }

        return version;
    }

    private void write(String key, String value) {
        try {
            FileWriter fw = new FileWriter(getFile(key));
            fw.write(value);
            fw.close();
        } catch (IOException e) {
            // Write failures are ignored; the asset stays in memory.
        }
    }

    private void writeVersion() {
        write("version", "" + version);
    }

    public String get(String key) {
        String asset = null;

        // containsKey, not a null check, so a key whose read gave null is served from memory and
        // not read from disk again.
        if (cache.containsKey(key)) {
            asset = cache.get(key);
        } else if (exists(key)) {
            asset = read(key);
            cache.put(key, asset);
        }

        return asset;
    }

    public int getVersion() {
        return version;
    }

    public void update(int version, Map<String, String> assets) {
        this.version = version;
        // Old keys leave memory but their files stay on disk, so get can still find a key that is
        // absent from the new set.
        cache = new HashMap<String, String>();
        for (String key : assets.keySet()) {
            String value = assets.get(key);
            cache.put(key, value);
            write(key, value);
        }

        // The version is written after all assets.
        writeVersion();
    }

}
