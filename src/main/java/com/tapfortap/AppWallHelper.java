/*
 * Inherits all web activity behaviour unchanged from DefaultWebActivityHelper.
 */
package com.tapfortap;

public class AppWallHelper extends DefaultWebActivityHelper {

    private static final String TAG = "com.tapfortap.AppWallHelper";

}
