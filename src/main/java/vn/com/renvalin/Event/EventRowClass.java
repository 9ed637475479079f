/*
 * Holds one alarm event as parsed from the gateway and derives what a list row shows from its type
 * and acknowledgement state. The event type selects which date is shown, the reason text and,
 * together with the two acknowledgement flags, the row color. An event counts as already known
 * when it arrives with a non-empty acknowledgement device ID, while mIsAlarmSentACK is set and
 * cleared by the UI during a pending or failed acknowledgement.
 */
package vn.com.renvalin.Event;

public class EventRowClass {

    /**
     * Event type codes stored in mEventType; other values give the "No Alarm" reason and a red
     * color.
     */
    public static final int BACK_TO_NORMAL_ALARM = 0;
    public static final int LOW_ALARM = 1;
    public static final int HIGH_ALARM = 2;

    private String mAlarmID = "";
    private String mRegister = "";
    private int mEventType = 0;
    private float mSP = 0;
    private float mPV = 0;
    private String mTime;
    private String mRecoverDate;
    private String mACKIMEI = "";

    /**
     * Set on a long press and cleared again if the gateway errors or rejects the acknowledgement.
     */
    private boolean mIsAlarmSentACK = false;

    private boolean mIsKnownAlarm = false;

    private static final String HIGH_ALARM_STR = "High";
    private static final String LOW_ALARM_STR = "Low";
    public static final String BACK_TO_NORMAL_ALARM_STR = "Back to normal";
    private static final String JSON_EVENT_KEY = "event";

    public EventRowClass(String mAlarmID, String mRegister,
                         int mEventType, float mSP, float mPV, String mTime, String recoverDate,
                         String strACKIMEI) {
        super();
        this.mAlarmID = mAlarmID;
        this.mRegister = mRegister;
        this.mEventType = mEventType;
        this.mSP = mSP;
        this.mPV = mPV;
        this.mTime = mTime;
        this.mRecoverDate = recoverDate;
        this.mACKIMEI = strACKIMEI;

        // An event that arrives with a non-empty acknowledgement device ID is already known, so it
        // shows blue from the start.
        if (mACKIMEI != null && !mACKIMEI.isEmpty())
            mIsKnownAlarm = true;
    }

    public enum AlarmColorEnum {
        blue,
        red,
        yellow,
        green
    }

    public String getmAlarmID() {
        return mAlarmID;
    }

    public String getmRegister() {
        return mRegister;
    }


    public int getmEventType() {
        return mEventType;
    }


    public float getmSP() {
        return mSP;
    }


    public float getmPV() {
        return mPV;
    }


    public String getmTime() {
        return mTime;
    }

    public String getmRecoverDate() {
        return mRecoverDate;
    }

    public String getmACKIMEI() {
        return mACKIMEI;
    }

    public void markAlarmSentAck(boolean flag) {
        mIsAlarmSentACK = flag;
    }

    public boolean getmIsAlarmSentAck() {
        return mIsAlarmSentACK;
    }

    public boolean getmIsKnownAlarm() {
        return mIsKnownAlarm;
    }

    public String getAlarmDateOrAlarmRecoveryDate() {
        // A back-to-normal event shows its recovery date; every other type shows the alarm time.
        return mEventType == BACK_TO_NORMAL_ALARM ? mRecoverDate : mTime;
    }

    public String getAlarmReason() {
        return mEventType == BACK_TO_NORMAL_ALARM ? BACK_TO_NORMAL_ALARM_STR : (mEventType == LOW_ALARM ? LOW_ALARM_STR :
                (mEventType == HIGH_ALARM ? HIGH_ALARM_STR : "No Alarm"));
    }

    public AlarmColorEnum getAlarmColor() {
        // Acknowledgement wins over type: a known or sent-ack row is blue whatever its type;
        // otherwise type 0 is green, type 1 yellow, and any other type red.
        return mIsKnownAlarm == true || mIsAlarmSentACK == true ? AlarmColorEnum.blue :
                (mEventType == BACK_TO_NORMAL_ALARM ? AlarmColorEnum.green :
                        (mEventType == LOW_ALARM ? AlarmColorEnum.yellow : AlarmColorEnum.red));
    }
}
