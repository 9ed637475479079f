package vn.com.renvalin.JsonParser;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.renvalin.Event.EventRowClass;

/**
 * The root must be a JSON array. Only the first key of each element is read, and that key maps to
 * an object of alarm ID to a 7-entry event array.
 */
public class EventParser extends JsonParserAbtract<EventRowClass> {
	// Tag name
	private static final String TAG = "EventParser";
	private static final int REGISTER_POS = 0;
	private static final int EVENT_TYPE_POS = 1;
	private static final int SP_POS = 2;
	private static final int PV_POS = 3;
	private static final int TIME_POS = 4;
	private static final int RECOVER_DATE_POS = 5;
	private static final int ACK_IMEI_POS = 6;

	public EventParser(String json) {
		Log.d(TAG, "EventParser(): " + json);
		try {
			// Create JSON array
			JSONArray jsonArrayRootObject = new JSONArray(json);
			mIsJsonParseOK = true;
			// Add json array to arrayList
			for (int i = 0; i < jsonArrayRootObject.length(); i++) {
				// Get root JSON object
				JSONObject jsonRootObject = jsonArrayRootObject.getJSONObject(i);
				// Get keys in JSON object
				Iterator<?> mainKeys = jsonRootObject.keys();
				if (mainKeys.hasNext()) {
					// Get main key(TAG)
					jsonMainKey = mainKeys.next().toString().trim();
					// Get JSON object
					JSONObject jsonObject = jsonRootObject.getJSONObject(jsonMainKey);
					// Loop to get event information for each alarm
					Iterator<?> keys = jsonObject.keys();
					while (keys.hasNext()) {
						try {
							// Get date
							Date date;
							// Initialize event variables with default value
							String register = "";
							int eventType = 0;
							float SP = 0;
							float PV = 0;
							String time = "";
							String recoverDate = "";

							// Get the AlarmID & JSON array event value
							String alarmID = keys.next().toString();
							JSONArray jsonArray = jsonObject.getJSONArray(alarmID);
							// Get the value of Register
							if (!jsonArray.getString(REGISTER_POS).isEmpty()) {
								register = jsonArray.getString(REGISTER_POS);
							}
							// Get the value of EventType
							if (!jsonArray.getString(EVENT_TYPE_POS).isEmpty()) {
								eventType = jsonArray.getInt(EVENT_TYPE_POS);
							}
							// Get the value of SP
							if (!jsonArray.getString(SP_POS).isEmpty()) {
								SP = (float) jsonArray.getDouble(SP_POS);
							}
							// Get the value of PV
							if (!jsonArray.getString(PV_POS).isEmpty()) {
								PV = (float) jsonArray.getDouble(PV_POS);
							}
							// Parsing reads only the leading "yyyy-MM-dd HH:mm" part, and
							// re-formatting gives that exact pattern back. Trailing text such as
							// seconds is dropped.
							SimpleDateFormat formatDate = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							// Get the value of Event Time
							if (!jsonArray.getString(TIME_POS).isEmpty()) {
								date = formatDate.parse(jsonArray.getString(TIME_POS));
								time = formatDate.format(date);
							}
							// Get the value of Recover Date
							if (!jsonArray.getString(RECOVER_DATE_POS).isEmpty()) {
								date = formatDate.parse(jsonArray
										.getString(RECOVER_DATE_POS));
								recoverDate = formatDate.format(date);
							}
							// Get ACK IMEI
							String ACKIMEI = jsonArray.getString(ACK_IMEI_POS);

							mItemList.add(new EventRowClass(alarmID, register,
									eventType, SP, PV, time, recoverDate, ACKIMEI));
						} catch (Exception e) {
							e.printStackTrace();
							mIsJsonParseOK = false;
							// Stops the remaining alarms of this element only. Rows already added
							// stay, the outer loop goes on to the next array element, and the parse
							// is reported as failed.
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIsJsonParseOK = false;
		}
	}

	/**
	 * Adds nothing when no events were parsed.
	 */
	public void getFirstEvent(List<EventRowClass> items) {
		if (mItemList.size() != 0)
			items.add(mItemList.get(0));
	}

	@Override
	public boolean IsJsonParseOK() {
		return mIsJsonParseOK;
	}

	@Override
	public void insertDataToList(List<EventRowClass> items) {
		for (int i = 0; i < mItemList.size(); i++) {
			items.add(mItemList.get(i));
		}
	}
}
