package ru.prinotix.ads.mraid;

import org.json.JSONObject;

/**
 * Sizes are in dp; -1 (missing) means the whole screen.
 */
public class ExpandProperties {
    public final int width;
    public final int height;
    public final boolean useCustomClose;

    public ExpandProperties(JSONObject json) {
        width = json.optInt("width", -1);
        height = json.optInt("height", -1);
        useCustomClose = json.optBoolean("useCustomClose", false);
    }
}
