// Stand-in for the SDK's missing part (outside code): what TapForTapActivity hands its page's
// events to.
package com.tapfortap;

public interface WebActivityHelper {

    /** Returns true when the helper has handled the back key. */
    boolean onBackPressed();

    /** The page has loaded: the helper fills it with the json. */
    void onReady(TapForTapActivity activity, String json);

    void setWebActivity(TapForTapActivity activity);

    /** Returns true when the helper has handled the link the page opens. */
    boolean shouldOverrideUrlLoading(String url);
}
