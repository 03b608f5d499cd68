package ru.prinotix.ads.vast;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parsed <VAST> response. Only its first Ad is kept.
 */
public class VASTDocument {

    private VASTAd ad;

    /**
     * Throws InvalidVASTException when the XML cannot be parsed, the root is not VAST, or it holds
     * no Ad.
     */
    public static VASTDocument fromString(String xml) throws InvalidVASTException {
        VASTDocument doc = new VASTDocument();
        try {
            // The parser reports an unclosed document as a plain END_DOCUMENT, which the element
            // loops would wait past forever, so the whole document is checked first.
            XmlPullParser check = Xml.newPullParser();
            check.setInput(new StringReader(xml));
            int depth = 0;
            for (int type = check.next(); type != XmlPullParser.END_DOCUMENT; type = check.next()) {
                depth += type == XmlPullParser.START_TAG ? 1 : type == XmlPullParser.END_TAG ? -1 : 0;
            }
            if (depth != 0) {
                throw new XmlPullParserException("Unexpected end of document");
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "VAST");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (doc.ad == null && parser.getName().equalsIgnoreCase("Ad")) {
                    doc.ad = VASTAd.fromXml(parser);
                } else {
                    XmlUtils.skip(parser);
                }
            }
        } catch (Exception e) {
            throw new InvalidVASTException("Cannot parse VAST document", e);
        }
        if (doc.ad == null) {
            throw new InvalidVASTException("No ad in VAST document", null);
        }
        return doc;
    }

    private VASTDocument() {

    }

    public VASTAd getAd() {
        return ad;
    }
}
