package ru.prinotix.ads.vast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class XmlUtils {

    /**
     * From the START_TAG of a text-only element to its END_TAG. Returns the text trimmed, "" when
     * the element is empty.
     */
    static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        return parser.nextText().trim();
    }

    /**
     * From a START_TAG to its matching END_TAG, skipping everything inside.
     */
    static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth != 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
