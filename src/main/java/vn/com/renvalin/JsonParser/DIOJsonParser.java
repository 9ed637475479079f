/*
 * Turns JSON digital I/O states into model rows ordered by key. Only the first root key is read,
 * and its object maps each key to an integer; any value above 0 becomes true. Rows are reordered
 * by sorting the key list and matching each key back to its row. Callers then use the getters.
 */
package vn.com.renvalin.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import vn.com.renvalin.DAIO.DAIOModelClass;

public class DIOJsonParser {
	private List<DAIOModelClass> mRows;
	private boolean isTransactionOK = true;

	public DIOJsonParser(String json) {

		List<DAIOModelClass> rows = new ArrayList<DAIOModelClass>();
		List<String> keysList = new ArrayList<String>();
		try {
			JSONObject jsonObjectRoot = new JSONObject(json);
			Iterator<?> mainKeys = jsonObjectRoot.keys();

			if (mainKeys.hasNext()) {
				String jsonMainKey = (String) mainKeys.next();
				JSONObject jsonObject = jsonObjectRoot
						.getJSONObject(jsonMainKey);
				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					keysList.add(key);
					boolean DIOValue = false;
					try {
						// A value of 2 gives true, while 0, -1 or a non-numeric value gives false.
						if (jsonObject.getInt(key) > 0)
							DIOValue = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					rows.add(new DAIOModelClass(0, DIOValue, "", key));
				}
				mRows = new ArrayList<DAIOModelClass>();
				Collections.sort(keysList);
				// Keys read in the order B, A come out as the rows for A then B.
				for (int i = 0; i < keysList.size(); i++) {
					for (int j = 0; j < rows.size(); j++) {
						if (keysList.get(i).compareTo(rows.get(j).getmDIOkey()) == 0) // So
																						// sánh
							mRows.add(rows.get(j));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isTransactionOK = false;
		}

	}

	public List<DAIOModelClass> getmRows() {
		return mRows;
	}

	public boolean getisTransactionOK() {
		return isTransactionOK;
	}
}
