/*
 * Holds one mutable name/value pair shown as a setting row; the list adapter writes edits into the
 * value and callers read it back.
 */
package vn.com.renvalin.MonitorGroup;

public class ChannelSettingRowClass {
    private String mAttributeName;
    private String mAttributeValue;

    public ChannelSettingRowClass(String name, String Value){
        mAttributeName = name;
        mAttributeValue = Value;
    }

    public void setmAttributeName(String mAttributeName) {
        this.mAttributeName = mAttributeName;
    }

    /**
     * Values stay text; numeric rows are parsed by the caller.
     */
    public void setmAttributeValue(String mAttributeValue) {
        this.mAttributeValue = mAttributeValue;
    }

    public String getmAttributeName() {
        return mAttributeName;
    }

    public String getmAttributeValue() {
        return mAttributeValue;
    }

}
