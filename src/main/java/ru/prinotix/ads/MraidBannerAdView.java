/*
 * Resizes, moves, hides and re-orients a WebView banner in answer to MRAID commands, tracking
 * which of four states it is in. The first step out of DEFAULT saves the layout width and height,
 * expand also saves the activity's requested orientation, and close() restores them. resize moves
 * the view with translations, which expand and close reset. Orientation properties apply only
 * while expanded and only when the view's context is an Activity.
 */
package ru.prinotix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.prinotix.ads.mraid.ExpandProperties;
import ru.prinotix.ads.mraid.OrientationProperties;
import ru.prinotix.ads.mraid.ResizeProperties;
import ru.prinotix.ads.vast.TrackingEvent;

/**
 * The MRAID banner the commands act on. Sizes from the properties are in dp. The size the banner
 * had in its layout is kept when it leaves the default state and given back by close().
 */
public class MraidBannerAdView extends WebView {

    private enum State { DEFAULT, EXPANDED, RESIZED, HIDDEN }

    /**
     * Every public command reads this state to choose its branch; in HIDDEN, close() does nothing.
     */
    private State state = State.DEFAULT;
    private int defaultWidth;
    private int defaultHeight;
    /**
     * Requested orientation saved on entering EXPANDED and given back when close() leaves that
     * state.
     */
    private int defaultOrientation;
    private ExpandProperties expandProperties;
    private ResizeProperties resizeProperties;
    private OrientationProperties orientationProperties;
    private boolean useCustomClose;

    public MraidBannerAdView(Context context) {
        super(context);
    }

    public void onMraidEvent(TrackingEvent.Event event) {
        AdsLog.i("MRAID event " + event);
    }

    public void setExpandProperties(ExpandProperties properties) {
        expandProperties = properties;
        useCustomClose = properties.useCustomClose;
    }

    /**
     * Without expand properties, or with a size of -1, the banner fills its parent.
     */
    public void expand(String url) {
        // Must run before setSize below, since afterwards the layout params already hold the new
        // size. From RESIZED nothing is saved, so close() still returns to the size from before
        // the resize.
        leaveDefault();
        int width = expandProperties == null ? -1 : expandProperties.width;
        int height = expandProperties == null ? -1 : expandProperties.height;
        // Example: a width of 320 at density 2.0 becomes 640 px, and -1 becomes MATCH_PARENT.
        setSize(width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dp(width),
                height < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dp(height));
        setTranslationX(0);
        setTranslationY(0);
        // Saved only when not already expanded, so a second expand does not record the orientation
        // forced by the first as the default.
        if (state != State.EXPANDED && getContext() instanceof Activity) {
            defaultOrientation = ((Activity) getContext()).getRequestedOrientation();
        }
        state = State.EXPANDED;
        applyOrientation();
        if (url != null) {
            loadUrl(url);
        }
    }

    public void setResizeProperties(ResizeProperties properties) {
        resizeProperties = properties;
    }

    public void resize() {
        // Checked before any change, so a missing setup leaves size, position and state as they
        // were.
        if (resizeProperties == null) {
            throw new IllegalStateException("Resize properties are not set");
        }
        leaveDefault();
        setSize(dp(resizeProperties.width), dp(resizeProperties.height));
        // Translation shifts the drawn view from its laid-out place without changing the layout.
        setTranslationX(dp(resizeProperties.offsetX));
        setTranslationY(dp(resizeProperties.offsetY));
        state = State.RESIZED;
    }

    /**
     * Expanded or resized: back to the default size and place. Default: hidden.
     */
    public void close() {
        if (state == State.EXPANDED || state == State.RESIZED) {
            // Only expand changes the orientation, so only leaving EXPANDED restores it.
            if (state == State.EXPANDED && getContext() instanceof Activity) {
                ((Activity) getContext()).setRequestedOrientation(defaultOrientation);
            }
            setSize(defaultWidth, defaultHeight);
            setTranslationX(0);
            setTranslationY(0);
            state = State.DEFAULT;
        } else if (state == State.DEFAULT) {
            setVisibility(GONE);
            state = State.HIDDEN;
        }
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    /**
     * Takes effect while the banner is expanded.
     */
    public void setOrientationProperties(OrientationProperties properties) {
        orientationProperties = properties;
        applyOrientation();
    }

    private void applyOrientation() {
        if (state != State.EXPANDED || orientationProperties == null || !(getContext() instanceof Activity)) {
            return;
        }
        int orientation;
        if ("portrait".equals(orientationProperties.forceOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(orientationProperties.forceOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            // For "none" or any other value: the saved default when change is allowed, otherwise
            // locked to the current orientation.
            orientation = orientationProperties.allowOrientationChange ? defaultOrientation : ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        ((Activity) getContext()).setRequestedOrientation(orientation);
    }

    private void leaveDefault() {
        if (state == State.DEFAULT) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // A view not yet given layout params falls back to WRAP_CONTENT, which close() later
            // applies.
            defaultWidth = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
            defaultHeight = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
        }
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    private int dp(int value) {
        // Example: 50 dp at density 1.5 is 75 px; 3 dp at 1.5 is 4.5, rounded to 5.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
