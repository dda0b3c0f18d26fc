// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.core;

/**
 * The colours (ARGB) of an item; a new style has the SDK's own.
 */
public final class ItemStyle {
    public int textColor = 0xffffffff;
    public int backgroundTop = 0xff2a6fb0;
    public int backgroundBottom = 0xff174a7c;
    public int accentTop = 0xfff9b233;
    public int accentBottom = 0xffe07b00;
    public int buttonOutline = 0xff8a4300;
    public int buttonTextColor = 0xff000000;
    public int decorationColor = 0x30ffffff;
}
