/*
 * Offers named get, set and remove calls over the RegistrationStorage key-value store, backed by
 * the file name given or by a default one.
 */
package com.belmetix.mobile.webview.models;

import android.content.Context;

import com.belmetix.mobile.webview.utilities.RegistrationStorage;

/**
 * ResourceData holds general purpose data as key and value.
 */

public class ResourceData extends RegistrationStorage {
    /**
     * Used by the one-argument constructor when no file name is passed.
     */
    private static final String defaultFileName = "PflxResourceData";

    public ResourceData(Context context) {
        super(context, defaultFileName);
    }

    public ResourceData(Context context, String fileName) {
        super(context, fileName);
    }

    public String getResourceData(String key) {
        return get(key);
    }

    public void removeResourceData(String key) {
        remove(key);
    }

    public void setResourceData(String key, String value) {
        put(key, value);
    }

}
