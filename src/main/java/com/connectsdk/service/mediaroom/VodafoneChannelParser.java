/*
 * Reads the channels array under "result" in a JSON response and builds a ChannelInfo for each
 * entry, with an icon URL derived from the channel id. The list is returned sorted by
 * ChannelInfo's natural order. A JSONException stops reading, but the list is still sorted and
 * returned with whatever was built.
 */
package com.connectsdk.service.mediaroom;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.MediaRoomService;
import com.connectsdk.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodafoneChannelParser {

	public List<ChannelInfo> parse(String result) {
		List<ChannelInfo> channels = new ArrayList<>();
		
		try {
			JSONObject jsResponse = new JSONObject(result);
			JSONArray channelsArray = jsResponse.getJSONObject("result")
					.getJSONArray("channels");

			Log.i(MediaRoomService.class.getName(), "onSuccess :" + channelsArray);
			for(int i = 0; i < channelsArray.length(); i++) {
				JSONObject o = channelsArray.getJSONObject(i);
				ChannelInfo ch = new ChannelInfo();
				
				// toString(1) pretty-prints each entry with a one-space indent for the log.
				Log.i(MediaRoomService.class.getName(), "onSuccess :" + o.toString(1));
				// id, channelNumber and name are required; if any is missing, getString throws and
				// the loop ends.
				ch.setId(o.getString("id"));
				ch.setNumber(o.getString("channelNumber"));
				ch.setName(o.getString("name"));
				// The icon URL is a fixed endpoint with the channel id inserted, unencoded, as the
				// chanid query parameter.
				ch.setChannelIconUrl("https://tvnetvoz.vodafone.pt/sempre-consigo/imgs?action=logo_channel_tablet_details&chanid="+o.getString("id")+"&mime=false&no_default=false");
				channels.add(ch);
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    // Sorting relies on ChannelInfo being Comparable; the order itself is defined there.
	    Collections.sort(channels);

		return channels;
		
	}

}
