/*
 * Pull-parses a config XML stream into a DataPackConfig by walking events until END_DOCUMENT and
 * copying element text into setters. The insideDestinations instance field carries state between
 * START_TAG and END_TAG events. As a result, "item" elements count as destinations only while
 * inside "destinations", and one instance should not parse two streams at once.
 */
package com.evledex.mgmt.apk;

import android.util.Xml;

import com.evledex.mgmt.domain.DataPackConfig;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Pull-parses a config XML stream into a DataPackConfig.
 */
public final class ConfigXmlParser {

    public final DataPackConfig parse(InputStream inStream) {
        DataPackConfig config = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "utf-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The config is created on the first event, before any START_TAG handler
                        // uses it.
                        config = new DataPackConfig();
                        break;

                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Only an "item" seen while the flag is set becomes a destination; an
                        // "item" elsewhere is ignored.
                        if ("destinations".equals(name)) {
                            insideDestinations = true;
                        } else if ("versionCode".equals(name)) {
                            config.setVersionCode(parser.nextText());
                        } else if ("versionName".equals(name)) {
                            config.setVersionName(parser.nextText());
                        } else if ("package".equals(name)) {
                            config.setPackageName(parser.nextText());
                        } else if ("googleServiceSupport".equals(name)) {
                            // Boolean.parseBoolean yields true only for "true", ignoring case; any
                            // other text gives false.
                            config.setGoogleServiceSupport(Boolean.parseBoolean(parser.nextText()));
                        } else if (insideDestinations && "item".equals(name)) {
                            config.addDestination(parser.nextText());
                        } else if ("label".equals(name)) {
                            config.setLabel(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("destinations".endsWith(parser.getName())) {
                            insideDestinations = false;
                        }
                        break;
                    default:
                        break;

                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // On a parse error the exception is only printed, and the config is returned as filled
            // so far, or null if parsing failed before the first event.
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Persists across parse calls on the same instance, so a stream that ends inside
     * "destinations" leaves the flag set for the next call.
     */
    private boolean insideDestinations = false;

}
