/*
 * Reads a JSON channel list nested under GetDetailedChannelListResponse,
 * GetDetailedChannelListResult and Channel, and turns each entry into a ChannelInfo. A
 * JSONException stops parsing and returns the channels built so far.
 */
package com.connectsdk.service.mediaroom;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.MediaRoomService;
import com.connectsdk.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeoChannelParser {

	public List<ChannelInfo> parse(String result) {
		List<ChannelInfo> channels = new ArrayList<>();
		
		try {
			JSONObject jsResponse = new JSONObject(result);
			// A missing level throws JSONException, which yields an empty list.
			JSONArray channelsArray = jsResponse.getJSONObject("GetDetailedChannelListResponse")
					.getJSONObject("GetDetailedChannelListResult")
					.getJSONArray("Channel");

			Log.i(MediaRoomService.class.getName(), "onSuccess :" + channelsArray);
			for(int i = 0; i < channelsArray.length(); i++) {
				JSONObject o = channelsArray.getJSONObject(i);
				ChannelInfo ch = new ChannelInfo();
				// TunerPosition serves as both id and number; getString throws if it is absent,
				// which ends the loop and keeps the entries already added.
				ch.setId(o.getString("TunerPosition"));
				ch.setNumber(o.getString("TunerPosition"));
				ch.setName(o.getString("Name"));
				// Image is optional; a missing one leaves the icon URL null.
				ch.setChannelIconUrl(o.optString("Image", null));
				channels.add(ch);
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return channels;
		
	}

}
