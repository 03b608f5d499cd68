/*
 * Reads one Ad element from a pull parser positioned at its start tag and leaves the parser on the
 * Ad's end tag. It keeps the id attribute, parses a Wrapper child, and only notes whether an
 * InLine child was seen.
 */
package ru.prinotix.ads.vast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An <Ad>: its id and either its Wrapper or an InLine (whose content is not read).
 */
public class VASTAd {

    private String id;
    private Wrapper wrapper;
    private boolean inLine;

    static VASTAd fromXml(XmlPullParser parser) throws XmlPullParserException, IOException, InvalidVASTException {
        VASTAd ad = new VASTAd();
        parser.require(XmlPullParser.START_TAG, null, "Ad");
        ad.id = parser.getAttributeValue(null, "id");
        // Each child is read or skipped through its own end tag, so the next END_TAG met here is
        // the Ad's.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equalsIgnoreCase("Wrapper")) {
                ad.wrapper = Wrapper.fromXml(parser);
            } else {
                // Or-assignment: once any InLine child is seen, the flag stays true.
                ad.inLine |= parser.getName().equalsIgnoreCase("InLine");
                XmlUtils.skip(parser);
            }
        }
        return ad;
    }

    private VASTAd() {

    }

    public String getId() {
        return id;
    }

    /**
     * Null for an InLine ad.
     */
    public Wrapper getWrapper() {
        return wrapper;
    }

    public boolean isInLine() {
        return inLine;
    }
}
