// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain;

import android.content.Context;
import android.widget.FrameLayout;

import com.appbrain.core.AppBrainCore;

/**
 * A banner view; requestAd shows an item in it.
 */
public class AppBrainBanner extends FrameLayout {
    public AppBrainBanner(Context context) {
        super(context);
    }

    public void requestAd() {
        AppBrainCore.getInstance().showBanner(this);
    }
}
