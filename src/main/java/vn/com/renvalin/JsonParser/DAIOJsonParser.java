/*
 * Turns JSON analog output values into model rows ordered by key. Only the first root key is read,
 * and its object maps each output key to an integer. Each integer is stored in a row whose digital
 * flag is false. Callers read the rows and the success flag through the getters after
 * construction.
 */
package vn.com.renvalin.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import vn.com.renvalin.DAIO.DAIOModelClass;

public class DAIOJsonParser {
	private List<DAIOModelClass> mRows;
	private boolean isTransactionOK = true;

	public DAIOJsonParser(String json) {

		List<DAIOModelClass> rows = new ArrayList<DAIOModelClass>();
		List<String> keysList = new ArrayList<String>();
		try {
			JSONObject jsonObjectRoot = new JSONObject(json);
			Iterator<?> mainKeys = jsonObjectRoot.keys();
			// An empty root leaves mRows null while the success flag stays true.
			if (mainKeys.hasNext()) {
				String mainKey = (String) mainKeys.next();
				JSONObject jsonObject = jsonObjectRoot.getJSONObject(mainKey);

				Iterator<?> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					keysList.add(key);
					int AOValue = 0;
					try {
						// A value that cannot be read as an integer keeps this output at 0 and
						// does not fail the parse.
						AOValue = jsonObject.getInt(key);
					} catch (Exception e) {
						e.printStackTrace();
					}
					rows.add(new DAIOModelClass(AOValue, false, key, ""));
				}

				Collections.sort(keysList);
				mRows = new ArrayList<DAIOModelClass>();
				for (int i = 0; i < keysList.size(); i++) {
					for (int j = 0; j < rows.size(); j++) {
						if (keysList.get(i).compareTo(rows.get(j).getmDAIOkey()) == 0) // So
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
