// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.graphics;

import android.graphics.drawable.GradientDrawable;

/**
 * A vertical gradient from colorTop to colorBottom over the drawable's bounds.
 */
public class GradientBackgroundDrawable extends GradientDrawable {
    public GradientBackgroundDrawable(int colorTop, int colorBottom) {
        super(Orientation.TOP_BOTTOM, new int[] {colorTop, colorBottom});
    }
}
