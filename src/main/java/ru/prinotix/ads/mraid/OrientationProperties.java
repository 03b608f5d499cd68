/*
 * Orientation settings read from JSON; a missing allowOrientationChange means true and a missing
 * forceOrientation means "none".
 */
package ru.prinotix.ads.mraid;

import org.json.JSONObject;

public class OrientationProperties {
    public final boolean allowOrientationChange;
    /** "portrait", "landscape" or "none". */
    public final String forceOrientation;

    public OrientationProperties(JSONObject json) {
        allowOrientationChange = json.optBoolean("allowOrientationChange", true);
        forceOrientation = json.optString("forceOrientation", "none");
    }
}
