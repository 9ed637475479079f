/*
 * A compound view that inflates a small layout holding a text label and an image. It shows a
 * temperature value in the label and reports the pixel width of that text, so a parent can center
 * the view on a point.
 */
package vn.com.renvalin.MonitorGroup;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.renvalin.plcapp.R;

public class TempuratureIndicator extends RelativeLayout{
    private TextView mTextViewIndicator;
    private ImageView imageView;

    public TempuratureIndicator(Context context) {
        super(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view, so initControl finds the
        // label and image inside it.
        View v = li.inflate(R.layout.temp_indicator_layout, this);
        initControl(v);
    }

    public TempuratureIndicator (Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.temp_indicator_layout, this);
        initControl(v);
    }

    public TempuratureIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.temp_indicator_layout, this);
        initControl(v);
    }


    /**
     * All three constructors call this after inflating, so both fields are set before any setter
     * runs.
     */
    private void initControl (View v){
        mTextViewIndicator = (TextView) v.findViewById(R.id.temp_indicator_value_show);
        imageView = (ImageView) v.findViewById(R.id.temp_indicator_imageView);
    }

    public void setTempValueIndicatorShow (String value){
            mTextViewIndicator.setText(value);
    }

    /**
     * Measures the trimmed label text with the label's own paint, so the result reflects the text
     * last set by setTempValueIndicatorShow; empty text gives 0.
     */
    public float getStringWidth(){
        Rect bounds = new Rect();
        Paint textPaint = mTextViewIndicator.getPaint();
        textPaint.getTextBounds(mTextViewIndicator.getText().toString().trim(),
                0,
                mTextViewIndicator.getText().toString().trim().length(),
                bounds);
        return bounds.width();
    }

}
