/*
 * Holds the url of one Impression element. fromXml expects the parser on its start tag and leaves
 * it on the end tag, storing the trimmed text, or "" when the element is empty.
 */
package ru.prinotix.ads.vast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An <Impression>url</Impression>.
 */
public class VASTImpression {

    private String url;

    static VASTImpression fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        VASTImpression impression = new VASTImpression();
        impression.url = XmlUtils.readText(parser);
        return impression;
    }

    private VASTImpression() {

    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
