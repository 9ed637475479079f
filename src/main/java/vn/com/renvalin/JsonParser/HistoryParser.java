package vn.com.renvalin.JsonParser;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Succeeds only when the first key returned by keys() equals RegisterID. Otherwise the flag stays
 * false without any exception.
 */
public class HistoryParser extends JsonParserAbtract<Float> {
	// Constructor
	public HistoryParser(String json, String RegisterID) {
		try {
			// Create JSON object root from array of JSON object stored on
			// string
			JSONObject jsonObjectRoot = new JSONObject(json);
			// Get Iterator Key from jsonObjectRoot. The first key has to be
			// the register ID.
			Iterator<String> keys = jsonObjectRoot.keys();

			if (keys.hasNext()) {
				if (keys.next().compareTo(RegisterID) == 0) {
					JSONArray jsonArrayVales = jsonObjectRoot
							.getJSONArray(RegisterID);
					for (int i = 0; i < jsonArrayVales.length(); i++) {
						// Entries may be numbers or numeric strings. A non-numeric entry throws,
						// but values added before it remain in mItemList.
						mItemList.add(Float.valueOf(jsonArrayVales.getString(i)));
					}
					mIsJsonParseOK = true;
				}
			}
		} catch (Exception e) {
			mIsJsonParseOK = false;
			e.printStackTrace();
		}
	}

	@Override
	public boolean IsJsonParseOK() {
		return mIsJsonParseOK;
	}

	@Override
	public void insertDataToList(List<Float> items) {
		for (int i = 0; i < mItemList.size(); i++) {
			items.add(mItemList.get(i));
		}
	}
}
