/*
 * A compound view pairing a horizontal progress bar with two TempuratureIndicator markers, one for
 * the low alarm and one for the high alarm. The fill is set directly. For each marker the label is
 * set first, then its x position is worked out from where its value falls between min and max.
 * That point is scaled to the bar's width and shifted so the label's center sits on it. When the
 * bar has not been laid out yet, screen metrics give a fallback width and left edge.
 */
package vn.com.renvalin.MonitorGroup;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.com.renvalin.plcapp.R;

public class TempuratureProgressBar extends RelativeLayout {
    private ProgressBar mTempProgressBar;
    private TempuratureIndicator mLowTempuratureIndicator;
    private TempuratureIndicator mHighTempuratureIndicator;
    /**
     * In dp; doubled and converted to pixels as the fallback left edge of the bar.
     */
    private static final float TEMP_INDICATOR_OFFSET = 5;//Set offset for Temp indicator


    public TempuratureProgressBar(Context context) {
        super(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.tempurature_progress_bar_layout, this);
        initControl(v);
    }

    public TempuratureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.tempurature_progress_bar_layout, this);
        initControl(v);
    }

    public TempuratureProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.tempurature_progress_bar_layout, this);
        initControl(v);
    }

    private void initControl(View v) {
        mTempProgressBar = (ProgressBar) v.findViewById(R.id.temp_progress_bar);
        mLowTempuratureIndicator = (TempuratureIndicator) v.findViewById(R.id.low_temp_indicator);
        mHighTempuratureIndicator = (TempuratureIndicator) v.findViewById(R.id.high_temp_indicator);
    }

    /**
     * Passed straight to the inner ProgressBar; the row adapter supplies a percentage.
     */
    public void setmTempProgressBar (int i){
        mTempProgressBar.setProgress(i);
    }

    //Design Low Tempurature Indicator
    public void setmLowTempuratureIndicator(int value, int min, int max,
                                            int currentValue, Activity activity) {
        mLowTempuratureIndicator.setTempValueIndicatorShow(String.valueOf(value));

        //Get display metrics to set the position of tempurature indicator
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Screen metrics are read on every call, both for the dp conversions and for the fallback
        // width.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        //Get progress bar dimensions
        float mprogressBarWidth = mTempProgressBar.getWidth();
        // getWidth is 0 before the first layout pass, so the width falls back to the screen width
        // minus 20 dp.
        if (mprogressBarWidth == 0) {
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displaymetrics); //Padding is 20dp
            mprogressBarWidth = width - padding;
        }
        //Get x-localtion
        float mprogressbarX = mTempProgressBar.getX();
        // An x of 0 is taken as not laid out yet and replaced by 10 dp (twice the offset),
        // converted to pixels.
        if (mprogressbarX == 0) {
            mprogressbarX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    TEMP_INDICATOR_OFFSET*2, displaymetrics);
        }

        //Get the position of low tempursture indicator
        float position = ((float)currentValue - min) / ((float)max - min) * mprogressBarWidth;
        // Example: min 0, max 50 and alarm 10 on a 1000 px bar give 200 px. With text 40 px wide,
        // the marker's x is 200 - 20 + bar x. Values below min are clamped to the bar's start.
        if (position < 0) {
            position = 0;
        }
        //Calc the text width
        float stringWidth = mLowTempuratureIndicator.getStringWidth();

        //Set the new location for lower tempurature indicator
        mLowTempuratureIndicator.setX(position - stringWidth / 2 + mprogressbarX);
    }

    public void setmHighTempuratureIndicator(int value, int min, int max,
                                              int currentValue, Activity activity) {
        mHighTempuratureIndicator.setTempValueIndicatorShow(String.valueOf(value));

        //Get display metrics to set the position of tempurature indicator
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        //Get progress bar dimensions
        float mprogressBarWidth = mTempProgressBar.getWidth();
        if (mprogressBarWidth == 0) {
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displaymetrics); //Padding is 20dp
            mprogressBarWidth = width - padding;
        }
        //Get x-localtion
        float mprogressbarX = mTempProgressBar.getX();
        if (mprogressbarX == 0) {
            mprogressbarX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    TEMP_INDICATOR_OFFSET*2, displaymetrics);
        }

        //Get the position of high tempursture indicator
        float position = ((float)currentValue - min) / ((float)max - min) * mprogressBarWidth;
        // Here the cap is the screen width in pixels, not the bar width. For example, max 50 and
        // value 60 on a 1000 px bar give 1200, which is cut to the screen width.
        if (position > width) {
            position = width;
        }
        //Calc the text width
        float stringWidth = mHighTempuratureIndicator.getStringWidth();

        //Set the new location for higher tempurature indicator
        mHighTempuratureIndicator.setX(position - stringWidth/2 + mprogressbarX);
    }
}
