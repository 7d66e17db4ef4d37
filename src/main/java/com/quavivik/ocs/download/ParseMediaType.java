/*
 * Scans an XML file with Android's pull parser for an element named mediaType and returns its
 * integer content.
 */
package com.quavivik.ocs.download;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ParseMediaType {


    /**
     * Returns the first non-zero mediaType element value of the file, or 0 if there is none. A
     * non-numeric value throws NumberFormatException.
     */
    public static int getHJMediaType(String filePath) throws Exception {
        XmlPullParser parser = Xml.newPullParser();

        int hjMediaType =0;

        // Opened before the try, so a missing file throws before any close is needed; once opened,
        // the finally closes it even when parsing fails.
        InputStream inputStream = new FileInputStream(filePath);
        try {
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("mediaType")) {
                           hjMediaType = Integer.parseInt(parser.nextText());
                        }
                        break;
                }
                eventType = parser.next();

                // Checked after advancing, so the scan ends at the first non-zero value, while a
                // mediaType of 0 lets it continue.
                if (hjMediaType != 0) {
                    break;
                }
            }
        } finally {
            inputStream.close();
        }
        return hjMediaType;
    }
}
