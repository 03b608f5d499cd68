package ru.prinotix.ads.mraid;

import org.json.JSONObject;

/**
 * Sizes and offsets are in dp, the offset counted from the banner's default position.
 */
public class ResizeProperties {
    public final int width;
    public final int height;
    public final int offsetX;
    public final int offsetY;
    public final String customClosePosition;
    public final boolean allowOffscreen;

    public ResizeProperties(JSONObject json) {
        width = json.optInt("width");
        height = json.optInt("height");
        offsetX = json.optInt("offsetX");
        offsetY = json.optInt("offsetY");
        customClosePosition = json.optString("customClosePosition", "top-right");
        allowOffscreen = json.optBoolean("allowOffscreen", true);
    }
}
