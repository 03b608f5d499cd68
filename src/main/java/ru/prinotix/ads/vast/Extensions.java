package ru.prinotix.ads.vast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.prinotix.ads.AdsLog;

class Extensions {

    interface ParserListener {
        void onNewTrackingEvent(TrackingEvent trackingEvent);
    }

    /**
     * From the START_TAG "Extensions" to its END_TAG. Every Tracking element inside, at any depth,
     * goes to the listener; one without a url is left out.
     */
    static void parseExtensions(XmlPullParser parser, ParserListener listener) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Extensions");
        int depth = 1;
        while (depth != 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("Tracking")) {
                try {
                    listener.onNewTrackingEvent(TrackingEvent.fromXml(parser));
                } catch (EmptyUrlException empty) {
                    AdsLog.w("Empty tracking url in VAST extensions");
                }
            } else if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
