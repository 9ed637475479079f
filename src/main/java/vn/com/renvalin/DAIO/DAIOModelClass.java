/*
 * Holds one row's state: two keys, an analog value and a digital on/off flag, all readable and
 * replaceable through getters and setters.
 */
package vn.com.renvalin.DAIO;

public class DAIOModelClass {
    private String mDAIOkey = "";
    private float mAOValue = 0;
    private String mDIOkey = "";
    private boolean mDIValue = false;

    /**
     * The analog value arrives as an int and is widened to float; setmAOValue can later store
     * fractional values.
     */
    public DAIOModelClass(int AOValue, boolean DIValue, String DAIOkey, String DIOKey) {
        this.mAOValue = AOValue;
        this.mDIValue = DIValue;
        this.mDAIOkey = DAIOkey;
        this.mDIOkey = DIOKey;
    }

    public float getmAOValue() {
        return mAOValue;
    }

    public boolean getmDIValue() {
        return mDIValue;
    }

    public void setmAOValue(float mAOValue) {
        this.mAOValue = mAOValue;
    }

    public void setmDIValue(boolean mDIValue) {
        this.mDIValue = mDIValue;
    }

    public String getmDAIOkey() {
        return mDAIOkey;
    }

    public void setmDAIOkey(String mDAIOkey) {
        this.mDAIOkey = mDAIOkey;
    }

    public String getmDIOkey() {
        return mDIOkey;
    }

    public void setmDIOkey(String mDIOkey) {
        this.mDIOkey = mDIOkey;
    }

}
