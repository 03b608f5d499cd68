/*
 * Reads a VideoClicks element from its start tag to its end tag, keeping the ClickThrough url and
 * every ClickTracking url in document order; other children are skipped.
 */
package ru.prinotix.ads.vast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A <VideoClicks> element: its ClickThrough url and its ClickTracking urls.
 */
public class VideoClick {

    private String clickThrough;
    private List<String> clickTracking = new ArrayList<String>();

    static VideoClick fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        VideoClick clicks = new VideoClick();
        parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("ClickThrough")) {
                // With several ClickThrough elements the last one wins; with none, the value stays
                // null.
                clicks.clickThrough = XmlUtils.readText(parser);
            } else if (name.equalsIgnoreCase("ClickTracking")) {
                // An empty ClickTracking element adds "" rather than being left out.
                clicks.clickTracking.add(XmlUtils.readText(parser));
            } else {
                XmlUtils.skip(parser);
            }
        }
        return clicks;
    }

    private VideoClick() {

    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTracking() {
        // Returns the list itself, which is empty, not null, when no ClickTracking was found.
        return clickTracking;
    }

    @Override
    public String toString() {
        return "VideoClick [clickThrough=" + clickThrough + ", clickTracking=" + clickTracking + "]";
    }
}
