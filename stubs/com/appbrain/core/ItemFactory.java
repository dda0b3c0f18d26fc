// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.core;

import android.content.Context;
import android.view.View;

/**
 * Builds the view of one promoted item: its text and an action button that calls clickListener,
 * coloured by style; height is the item's height, over which the button's gradient runs.
 */
public interface ItemFactory {
    View createView(Context context, String text, String actionText, ItemStyle style, int height,
            View.OnClickListener clickListener);
}
