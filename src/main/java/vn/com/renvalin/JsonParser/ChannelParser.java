package vn.com.renvalin.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.renvalin.DBUtils.DBChannel;

/**
 * Reads only the first key of the root object. Its value must be an object that maps channel keys
 * to channel data, and the parsed rows end up in mItemList sorted by key.
 */
public class ChannelParser extends JsonParserAbtract<DBChannel> {

	// Json data array pass-in position
	private static final int CHANNEL_NAME_POS = 0;
	private static final int CHANNEL_MIN_ALARM_POS = 1;
	private static final int CHANNEL_MAX_ALARM_POS = 2;

	// Constructor
	public ChannelParser(String json, boolean isGetingConfig) {
		try {
			// Create JSON object root from array of JSON object stored on
			// string
			JSONObject jsonRootObject = new JSONObject(json);
			// Get Iterator Key from jsonRootObject. Json Array of Channel Key
			// can be found after this.
			Iterator<?> mainKeys = jsonRootObject.keys();
			List<String> keysList = new ArrayList<String>();
			List<DBChannel> rows = new ArrayList<DBChannel>();

			// Get all channel information of the first main key
			if (mainKeys.hasNext()) {
				// Get Iterator Key from jsonRootObject. Json Array of Channel
				// Key can be found after this
				jsonMainKey = (String) mainKeys.next();
				// Create JSON object of Channel Key
				JSONObject jsonObject = jsonRootObject.getJSONObject(jsonMainKey);
				// Get key name of channel
				Iterator<?> keys = jsonObject.keys();
				// Keys inside one JSONObject are unique, so each row is matched exactly once when
				// sorting below.
				while (keys.hasNext()) {
					String key = keys.next().toString();
					keysList.add(key);
					// Initialize with default value for getting configuration
					// case
					String channelName = "";
					int minChannelValue = 0;
					// The channel value range is always 0 to 100, in both modes.
					int maxChannelValue = 100;
					int channelMinAlarm = 0;
					int channelMaxAlarm = 0;
					double channelValue = 0;

					// If received information of channel is configuration
					// information
					if (isGetingConfig) {
						// Get channel information
						JSONArray jsonArray = jsonObject.getJSONArray(key);
						// A missing index or a non-integer alarm throws and makes the whole parse
						// fail.
						channelName = jsonArray.getString(CHANNEL_NAME_POS);
						channelMinAlarm = jsonArray.getInt(CHANNEL_MIN_ALARM_POS);
						channelMaxAlarm = jsonArray.getInt(CHANNEL_MAX_ALARM_POS);
					} else {
						// Get channel value
						try {
							// In value mode a non-numeric string is only logged, and the channel
							// keeps the value 0.
							channelValue = Double.parseDouble(jsonObject.getString(key));
							// Rounds to two decimals, half up. For example "3.14159" becomes 3.14.
							channelValue = BigDecimal.valueOf(channelValue).setScale(2, RoundingMode.HALF_UP).doubleValue();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					DBChannel channel = new DBChannel(0, "channels", key, channelName,
							"Unit", channelValue, minChannelValue, maxChannelValue, channelMinAlarm,
							channelMaxAlarm, "", "");

					rows.add(channel);
				}
				// Sort keysList in alphabet order
				Collections.sort(keysList);
				// Sort rows with channel key is in alphabet order(sort from
				// keyList array)
				for (int i = 0; i < keysList.size(); i++) {
					// String.compareTo sorts by character code and is case-sensitive, so "ch10"
					// comes before "ch2".
					for (int j = 0; j < rows.size(); j++) {
						if (keysList.get(i).compareTo(rows.get(j).getmChannelKey()) == 0) // Is
																							// equal
							mItemList.add(rows.get(j));
					}
				}
				// Only reached when the root has at least one key. An empty root object leaves the
				// flag at its default false.
				mIsJsonParseOK = true;
			}
		} catch (Exception e) {
			// If json have some errors
			mIsJsonParseOK = false;
			e.printStackTrace();
		}
	}


	@Override
	public boolean IsJsonParseOK() {
		return mIsJsonParseOK;
	}

	@Override
	public void insertDataToList(List<DBChannel> items) {
		// Appends to the caller's list without clearing it first.
		for (int index = 0; index < mItemList.size(); index++) {
			items.add(mItemList.get(index));
		}
	}

}
