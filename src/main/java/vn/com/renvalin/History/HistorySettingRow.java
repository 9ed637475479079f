/*
 * Holds one channel of the chart-settings list: its register key, its display name and its drawing
 * flag, 0 for not drawn and 1 for drawn. Only the flag can change after construction.
 */
package vn.com.renvalin.History;

public class HistorySettingRow {

    public static final int CHANNEL_NOT_FOR_CHART   = 0;
    public static final int CHANNEL_IS_FOR_CHART    = 1;

    private String mRegister                        = "";
    private String mName                            = "";
    private int mIsForDrawing                       = CHANNEL_NOT_FOR_CHART;

    /**
     * draw is stored as given, without checking it against the two constants.
     */
    public HistorySettingRow(String id, String name, int draw){
        this.mRegister                              = id;
        this.mName                                  = name;
        this.mIsForDrawing                          = draw;
    }

    public String getmRegister() {
        return mRegister;
    }

    public String getmName() {
        return mName;
    }

    public int getmIsForDrawing() {
        return mIsForDrawing;
    }

    public void setmIsForDrawing(int mIsForDrawing) {
        this.mIsForDrawing = mIsForDrawing;
    }
}
