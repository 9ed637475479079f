/*
 * Plain data record for one channel. It holds an id, group id, channel key, area names, unit, a
 * current temperature reading, a temperature range and alarm limits. Every field has a default of
 * zero or "", so the no-argument constructor gives an empty record to be filled through setters.
 * The two full constructors differ only in whether a user-defined area name is supplied.
 */
package vn.com.renvalin.DBUtils;

public class DBChannel {
    private int mID = 0;
    private String mGroupId = "";
    private String mChannelKey = "";
    private String mAreaName = "";
    private String mUserDefineAreaName = "";
    private String mUnit = "";
    /**
     * The alarm limits are also stored as ints in mMinAlarm and mMaxAlarm. No code here keeps the
     * string and int forms in step; each setter updates only its own field.
     */
    private String mMinAlarmStr = "";
    private String mMaxAlarmStr = "";
    /**
     * The reading is a double, while the range and limits below are ints.
     */
    private double mTempValue = 0;
    private int mMinTemp = 0;
    private int mMaxTemp = 0;
    private int mMinAlarm = 0;
    private int mMaxAlarm = 0;


    public DBChannel(){}

    /**
     * Positional order matters: the four strings, then the reading, then the four ints in the
     * order min temp, max temp, min alarm, max alarm, and finally the two alarm strings. Swapping
     * same-typed arguments still compiles.
     */
    public DBChannel(int id, String GroupId, String ChannelKey,String AreaName,String UserDefineAreaName,String Unit,double TempVal, int MinTemp,
                     int MaxTemp, int MinAlarm, int MaxAlarm, String MinAlarmStr, String MaxAlarmStr){
        this.mID = id;
        this.mGroupId = GroupId;
        this.mChannelKey = ChannelKey;
        this.mAreaName = AreaName;
        this.mUserDefineAreaName = UserDefineAreaName;
        this.mUnit = Unit;
        this.mTempValue = TempVal;
        this.mMinTemp = MinTemp;
        this.mMaxTemp = MaxTemp;
        this.mMinAlarm = MinAlarm;
        this. mMaxAlarm = MaxAlarm;
        this.mMinAlarmStr = MinAlarmStr;
        this.mMaxAlarmStr = MaxAlarmStr;
    }

    /**
     * Same as the constructor above but without a user-defined area name, so mUserDefineAreaName
     * keeps its default "".
     */
    public DBChannel(int id, String GroupId, String ChannelKey,String AreaName,String Unit,double TempVal, int MinTemp,
                     int MaxTemp, int MinAlarm, int MaxAlarm, String MinAlarmStr, String MaxAlarmStr){
        this.mID = id;
        this.mGroupId = GroupId;
        this.mChannelKey = ChannelKey;
        this.mAreaName = AreaName;
        this.mUnit = Unit;
        this.mTempValue = TempVal;
        this.mMinTemp = MinTemp;
        this.mMaxTemp = MaxTemp;
        this.mMinAlarm = MinAlarm;
        this. mMaxAlarm = MaxAlarm;
        this.mMinAlarmStr = MinAlarmStr;
        this.mMaxAlarmStr = MaxAlarmStr;
    }

    public int getmID() {
        return mID;
    }

    public String getmGroupId() {
        return mGroupId;
    }

    public String getmChannelKey() {
        return mChannelKey;
    }

    public String getmAreaName() {
        return mAreaName;
    }

    public String getmUserDefineAreaName() {
        return mUserDefineAreaName;
    }

    public String getmUnit() {
        return mUnit;
    }

    public String getmMinAlarmStr() {
        return mMinAlarmStr;
    }

    public String getmMaxAlarmStr() {
        return mMaxAlarmStr;
    }

    public double getmTempValue() {
        return mTempValue;
    }

    public int getmMinTemp() {
        return mMinTemp;
    }

    public int getmMaxTemp() {
        return mMaxTemp;
    }

    public int getmMinAlarm() {
        return mMinAlarm;
    }

    public int getmMaxAlarm() {
        return mMaxAlarm;
    }

    public void setmID(int mID) {
        this.mID = mID;
    }

    public void setmGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
    }

    public void setmChannelKey(String mChannelKey) {
        this.mChannelKey = mChannelKey;
    }

    public void setmAreaName(String mAreaName) {
        this.mAreaName = mAreaName;
    }

    public void setmUserDefineAreaName(String mUserDefineAreaName) {
        this.mUserDefineAreaName = mUserDefineAreaName;
    }

    public void setmUnit(String mUnit) {
        this.mUnit = mUnit;
    }

    public void setmMinAlarmStr(String minStr) {this.mMinAlarmStr = minStr; }
    public void setmMaxAlarmStr(String maxStr) {
        this.mMaxAlarmStr = maxStr;
    }

    public void setmTempValue(double mTempValue) {
        this.mTempValue = mTempValue;
    }

    /**
     * Only the int limit changes; the matching string in mMinAlarmStr or mMaxAlarmStr is left as
     * it was.
     */
    public void setmMinAlarm(int mMin) {
        this.mMinAlarm = mMin;
    }
    public void setmMaxAlarm(int mMax) {
        this.mMaxAlarm = mMax;
    }

    public void setmMinTemp(int mMinTemp) {
        this.mMinTemp = mMinTemp;
    }

    public void setmMaxTemp(int mMaxTemp) {
        this.mMaxTemp = mMaxTemp;
    }
}
