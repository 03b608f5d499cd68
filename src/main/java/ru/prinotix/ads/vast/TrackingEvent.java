package ru.prinotix.ads.vast;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One <Tracking event="...">url</Tracking>.
 */
public class TrackingEvent {

    /**
     * VAST tracking events and the events of MRAID commands. The event attribute matches a value's
     * name without underscores, in any letter case: "firstQuartile" is FIRST_QUARTILE.
     */
    public enum Event {
        CREATIVE_VIEW, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE,
        MUTE, UNMUTE, PAUSE, REWIND, RESUME, FULLSCREEN, EXIT_FULLSCREEN,
        EXPAND, COLLAPSE, ACCEPT_INVITATION, CLOSE, CLOSE_LINEAR, SKIP, PROGRESS,
        MRAID_OPEN, MRAID_EXPAND, MRAID_RESIZE, MRAID_CREATE_CALENDAR_EVENT, MRAID_STORE_PICTURE, MRAID_PLAY_VIDEO;

        /**
         * Null when the name is unknown.
         */
        public static Event fromString(String name) {
            for (Event event : values()) {
                if (event.name().replace("_", "").equalsIgnoreCase(name)) {
                    return event;
                }
            }
            return null;
        }
    }

    private Event event;
    private String url;

    /**
     * From the START_TAG of the element to its END_TAG. An unknown event attribute gives a null
     * event.
     */
    public static TrackingEvent fromXml(XmlPullParser parser) throws XmlPullParserException, IOException, EmptyUrlException {
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.event = Event.fromString(parser.getAttributeValue(null, "event"));
        trackingEvent.url = XmlUtils.readText(parser);
        if (TextUtils.isEmpty(trackingEvent.url)) {
            throw new EmptyUrlException();
        }
        return trackingEvent;
    }

    private TrackingEvent() {

    }

    public Event getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "TrackingEvent [event=" + event + ", url=" + url + "]";
    }
}
