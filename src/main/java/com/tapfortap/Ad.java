/*
 * Wraps one ad read from a map of string properties. Its fields are public, so the banner view can
 * set the downloaded bitmap on it and size it against the view's width.
 */
package com.tapfortap;

import android.graphics.Bitmap;

import java.util.Map;

class Ad {

    Ad(Map<String, String> props) {
        type = props.get("type");
        target = props.get("target");
        impressionId = props.get("impression_id");
        imageUrl = props.get("image_url");
        url = props.get("url");

        String isInternal = props.get("internal");
        // Only the exact string "true" marks the ad internal; a missing key or any other value
        // gives false.
        internal = isInternal != null && isInternal.equals("true");

        bitmap = null;
        String widthStr = props.get("width");
        widthRatio = 0;
        // A missing width defaults to half the parent width; a present but non-numeric value makes
        // parseFloat throw NumberFormatException.
        if (widthStr == null) {
            widthRatio = 0.5f;
        } else {
            widthRatio = Float.parseFloat(widthStr);
        }
        json = props.get("json");
    }

    public String getTapPath() {
        return "tap/" + impressionId;
    }

    public boolean hasTapPath() {
        return impressionId != null && impressionId.length() > 0;
    }

    /**
     * Multiplies the ratio by the parent width and truncates, e.g. ratio 0.5 with a 720-pixel
     * parent gives 360.
     */
    public int getWidth(int parentWidth) {
        return (int) (widthRatio * parentWidth);
    }

    /**
     * Field initializers run before the constructor body, so these defaults are replaced by the
     * values read from the map.
     */
    public String type = null;
    public String target = null;
    public String impressionId = null;
    public String imageUrl = null;
    public String url = null;
    public boolean internal = false;
    
    public Bitmap bitmap = null;
    public float widthRatio = 0;
    
    public String json = null;
}
