/*
 * Parses a VAST Wrapper element into impressions, the next VAST tag URL, the linear creative's
 * tracking events and video clicks, and tracking events from Extensions, then resolves that URL
 * into the ad it points to. fromXml builds the object from a pull parser already positioned on the
 * Wrapper start tag. open() or open(String) must then be called before getAd returns anything
 * other than null. open() downloads the next document itself, while open(String) parses XML the
 * caller already holds. Both parse through VASTDocument and keep only its ad.
 */
package ru.prinotix.ads.vast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.prinotix.ads.AdsLog;

@SuppressWarnings("ConstantConditions")
public class Wrapper {

    private List<VASTImpression> impressions = new ArrayList<>();
    private String nextVastUrl;
    private VASTAd ad;
    /**
     * Null unless a VideoClicks element appears in the first Linear creative; if there are
     * several, the last one read wins.
     */
    private VideoClick clicks;
    /**
     * Holds events from the Linear creative's TrackingEvents and from Extensions, in document
     * order.
     */
    private List<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();

    /**
     * Each loop turn handles one direct child and the loop returns at the Wrapper end tag. Unknown
     * children are skipped whole so that their nested end tags do not end the loop early.
     */
    public static Wrapper fromXml(XmlPullParser parser) throws XmlPullParserException, IOException, InvalidVASTException {
        final Wrapper wrapper = new Wrapper();
        parser.require(XmlPullParser.START_TAG, null, "Wrapper");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("Impression")) {
                wrapper.impressions.add(VASTImpression.fromXml(parser));
            } else if (name.equalsIgnoreCase("VASTAdTagURI")) {
                wrapper.nextVastUrl = XmlUtils.readText(parser);
            } else if (name.equalsIgnoreCase("Creatives")) {
                // Assumes the first child of Creatives is a start tag. Only the first Creative is
                // read, and only if its first child is Linear.
                parser.nextTag();
                if (parser.getName().equalsIgnoreCase("Creative")) {
                    parser.nextTag();
                    if (parser.getName().equalsIgnoreCase("Linear")) {
                        // Walks the Linear element's children until nextTag returns its end tag;
                        // each branch must leave the parser on that child's end tag.
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                        final String subName = parser.getName();
                        if (subName.equalsIgnoreCase("TrackingEvents")) {
                            // Each start tag inside TrackingEvents is one tracking entry. An entry
                            // with an empty URL is logged and dropped rather than failing the
                            // whole wrapper.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                                try {
                                    wrapper.trackingEvents.add(TrackingEvent.fromXml(parser));
                                } catch (EmptyUrlException empty) {
                                    AdsLog.w("Empty tracking url for VAST wrapper");
                                }
                            }
                        } else if (subName.equalsIgnoreCase("VideoClicks")) {
                            wrapper.clicks = VideoClick.fromXml(parser);
                        } else {
                            XmlUtils.skip(parser);
                        }
                        }
                    }
                }
                while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("Creatives")) parser.next();
            } else if (name.equalsIgnoreCase("Extensions")) {
                // Extensions report tracking events through this listener, which appends them to
                // the same list as the creative's events.
                Extensions.parseExtensions(parser, new Extensions.ParserListener() {
                    @Override
                    public void onNewTrackingEvent(TrackingEvent trackingEvent) {
                        wrapper.trackingEvents.add(trackingEvent);
                    }
                });
            } else {
                XmlUtils.skip(parser);
            }
        }


        return wrapper;
    }

    private Wrapper() {

    }

    /**
     * Fetches nextVastUrl with 15-second connect and read timeouts and no cache. Any failure,
     * including a null or malformed URL, a bad status or unparsable XML, surfaces as
     * InvalidVASTException with the cause attached.
     */
    public String open() throws InvalidVASTException {
        InputStream is = null;
        try {
            URL url = new URL(nextVastUrl);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);

            int statusCode = urlConnection.getResponseCode();
            // Only statuses 200 to 299 pass; the exception thrown here is caught below and wrapped
            // like any other failure.
            if (statusCode < 200 || statusCode >= 300) {
                throw new Exception("Server responded with code " + statusCode);
            }
            is = urlConnection.getInputStream();

            final Writer writer = new StringWriter();
            // Reads the body in 8192-char chunks, always decoding it as UTF-8.
            char[] buffer = new char[8192];
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            String result = writer.toString();

            // Parsing happens before the return, so a malformed response sets no ad and the caller
            // gets an exception instead of the text.
            VASTDocument doc = VASTDocument.fromString(result);
            ad = doc.getAd();
            return result;
        } catch (Exception e) {
            throw new InvalidVASTException("Cannot open VAST wrapper on url " + nextVastUrl, e);
        } finally {
            // Errors on close are swallowed so they cannot replace the result or an exception
            // already under way.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Works like open() but without network access; the string is returned unchanged.
     */
    public String open(String xmlString) throws InvalidVASTException {
        VASTDocument doc = VASTDocument.fromString(xmlString);
        ad = doc.getAd();
        return xmlString;
    }

    public String getNextVastUrl() {
        return nextVastUrl;
    }

    public VASTAd getAd() {
        return ad;
    }

    public List<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }

    public VideoClick getClicks() {
        return clicks;
    }

    /**
     * Callers get a read-only view of the impressions.
     */
    public List<VASTImpression> getImpressions() {
        return Collections.unmodifiableList(impressions);
    }

    @Override
    public String toString() {
        return "Wrapper [impression=" + impressions + ", nextVastUrl=" + nextVastUrl + ", clicks=" + clicks + ", trackingEvents=" + trackingEvents + "]";
    }


}
