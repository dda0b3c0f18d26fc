/*
 * Its name is passed as Interstitial's helper-class extra; it adds only a log tag.
 */
package com.tapfortap;

class InterstitialHelper extends DefaultWebActivityHelper
{
    private static final String TAG = "com.tapfortap.InterstitialHelper";
}
