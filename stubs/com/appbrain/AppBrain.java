// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain;

import android.content.Context;

import com.appbrain.core.AppBrainCore;

/**
 * The SDK's entry: initApp starts it, getAds shows its ads.
 */
public final class AppBrain {
    private AppBrain() {
    }

    public static void initApp(Context context) {
        AppBrainCore.getInstance().init(context);
    }

    public static AppBrainCore getAds() {
        return AppBrainCore.getInstance();
    }
}
