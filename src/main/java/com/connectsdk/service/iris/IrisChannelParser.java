/*
 * Turns a channel-list payload whose XML arrives entity-escaped into ChannelInfo objects. The
 * payload is unescaped once if it begins with "&lt;" and logged, then split on the escaped "<CD>"
 * marker. Each piece is unescaped, and its name and logoURI tags are pulled out with a regular
 * expression. An XmlPullParser is created and given the input but never advanced, so extraction
 * rests entirely on string splitting. An XmlPullParserException can only arise before the loop, so
 * in that case the list comes back empty.
 */
package com.connectsdk.service.iris;

import android.text.Html;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.util.Log;
import com.google.polo.json.JSONException;
import com.google.polo.json.XML;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IrisChannelParser {

	public List<ChannelInfo> parse(String result) {
		
		List<ChannelInfo> channels = new ArrayList<>();

		
		
		XmlPullParserFactory parserFactory;
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();

			// Unescapes once, only when the trimmed payload itself starts with "&lt;".
			if(isXmlEncoded(result)) {
				result = Html.fromHtml(result).toString();
			}
			
			try {
				Log.i(IrisChannelParser.class.getName(), "will parse:" + result);
				// The JSON conversion is used only for logging; a JSONException here is printed
				// and parsing continues.
				Log.i(IrisChannelParser.class.getName(), "will parse:" + XML.toJSONObject(result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// getBytes and InputStreamReader both use the platform default charset.
			InputStream is = new ByteArrayInputStream(result.getBytes());
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			parser.setInput(r);

			// each channel entry starts with an escaped <CD> tag
			String []channelsArray = result.split("&lt;CD&gt;");
			// Every piece after a marker becomes a channel; the text before the first marker is none.
			for(int i = 1; i < channelsArray.length; i++) {
				ChannelInfo ch = new ChannelInfo();
				// Decodes only &lt; and &gt;; other entities such as &amp; stay as they are.
				String channel = channelsArray[i].replaceAll("&lt;", "<").replaceAll("&gt;", ">");
				Log.i(IrisChannelParser.class.getName(), "channel:" + channel);
				Log.i(IrisChannelParser.class.getName(), "locator:" + getTagValue("locator", channel));
				Log.i(IrisChannelParser.class.getName(), "name:" + getTagValue("name", channel));
				Log.i(IrisChannelParser.class.getName(), "logoURI:" + getTagValue("logoURI", channel));
				Log.i(IrisChannelParser.class.getName(), "hash:" + getTagValue("hash", channel));
				Log.i(IrisChannelParser.class.getName(), "hash:" + getTagValue("attribute", channel));
				
				ch.setName(getTagValue("name", channel));
				// The icon URL is a fixed prefix plus the logoURI text; a missing tag yields the
				// prefix followed by "null".
				ch.setChannelIconUrl("http://file.com/"+getTagValue("logoURI", channel));
				channels.add(ch);

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		
		
		return channels;
		
	}
    /**
     * Matches lazily from "<tagName" to the next "tagName>", so for "<name>RTP1</name>" group 1 is
     * ">RTP1</" and the trim leaves "RTP1". Returns null when the tag is absent.
     */
    private String getTagValue(String tagName, String line) {
        String s = null;
        
        Pattern p=Pattern.compile("<"+tagName+"(.+?)"+tagName+">");
        Matcher m=p.matcher(line);
        if (m.find()) {
            s = m.group(1);
            // strip the closing '>' of the open tag and the "</" of the close tag
            s = s.substring(1, s.length()-2);
        }
        
        return s;
    }	
    
    private boolean isXmlEncoded(String result) {
    	// Null or fewer than four characters gives false; otherwise the first four characters of
    	// the trimmed text are compared.
    	return (result == null || result.length() < 4)?false:(result.trim().substring(0,4).equals("&lt;"));
    }
}
