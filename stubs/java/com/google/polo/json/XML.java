// Stand-in for the polo JSON library (not served by any registry here): XML to JSON conversion,
// an XmlPullParser walk into org.json.JSONObject.
package com.google.polo.json;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Converts XML into a JSON object: elements become keys (repeated elements an array), attributes
 * become keys of their element, and an element's text is its value (under "content" when the
 * element also has attributes or children).
 */
public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(string));
            JSONObject root = new JSONObject();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    root.accumulate(name, element(parser));
                }
            }
            return root;
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    // Reads the element whose start tag the parser is on, up to and including its end tag.
    private static Object element(XmlPullParser parser) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.accumulate(name, element(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IllegalStateException("unexpected end of document");
            }
        }
        String content = text.toString().trim();
        if (object.length() == 0) {
            return content;
        }
        if (content.length() > 0) {
            object.accumulate("content", content);
        }
        return object;
    }
}
