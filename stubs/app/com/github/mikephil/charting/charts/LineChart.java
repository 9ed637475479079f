// Stand-in for the chart library (not served by any registry here), written for this app.
// Only the members the app and its tests use are here.

package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws each data set as a line in its colour, x spread over the x labels and y scaled from the
 * smallest to the largest value, with a legend row of the sets' labels at the bottom. Shows the
 * no-data text while it has no data. Touch, zoom and animation settings are only kept.
 */
public class LineChart extends View {

    private static final String DEFAULT_NO_DATA_TEXT = "No chart data available.";

    private LineData mData;
    private String mNoDataText;
    private String mDescription = "";
    private final Legend mLegend = new Legend();
    private final YAxis mAxisRight = new YAxis();
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;
    private boolean mDrawGridBackground;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mGridPaint.setColor(Color.rgb(240, 240, 240));
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /**
     * Here the text replaces the no-data message. In MPAndroidChart this description is drawn as a
     * second line under that message.
     */
    public void setNoDataTextDescription(String text) {
        mNoDataText = text;
    }

    /**
     * Kept but never drawn, whereas MPAndroidChart paints the description text in a corner of the
     * chart.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Only redraws. MPAndroidChart animates the lines in over the given durations; nothing is
     * animated here.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * Stored only: this view handles no touches, so these flags and the two listeners never take
     * effect. MPAndroidChart uses them for dragging, zooming and gesture callbacks.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * The axis is kept for its settings only. This view draws no axes, unlike MPAndroidChart.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();

        if (mData == null) {
            String text = mNoDataText != null ? mNoDataText : DEFAULT_NO_DATA_TEXT;
            mTextPaint.setColor(Color.DKGRAY);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, width / 2f, height / 2f - (fm.ascent + fm.descent) / 2f,
                    mTextPaint);
            return;
        }

        float pad = dp(8);
        float textHeight = fm.descent - fm.ascent;
        float left = pad;
        float top = pad;
        float right = width - pad;
        float bottom = height - 2 * pad - textHeight;
        List<LineDataSet> sets = mData.getDataSets();

        if (mDrawGridBackground) {
            canvas.drawRect(left, top, right, bottom, mGridPaint);
        }

        // Smallest and largest value over every set.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : sets) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }

        int xCount = mData.getXVals() == null ? 0 : mData.getXVals().size();
        // Clip just outside the plot, so a line along its edge keeps its full width.
        canvas.save();
        canvas.clipRect(left - pad / 2f, top - pad / 2f, right + pad / 2f, bottom + pad / 2f);
        for (LineDataSet set : sets) {
            List<Entry> entries = set.getYVals();
            mPath.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xCount > 1
                        ? left + (right - left) * e.getXIndex() / (xCount - 1)
                        : (left + right) / 2f;
                float y = max > min
                        ? bottom - (bottom - top) * (e.getVal() - min) / (max - min)
                        : (top + bottom) / 2f;
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(Math.max(1f, dp(set.getLineWidth())));
            canvas.drawPath(mPath, mLinePaint);
        }
        canvas.restore();

        // Legend row: a mark in the set's colour, then its label in the same colour.
        float formSize = dp(8);
        float x = left;
        float baseline = height - pad - fm.descent;
        float middle = baseline + (fm.ascent + fm.descent) / 2f;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : sets) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            mLinePaint.setColor(set.getColor());
            mTextPaint.setColor(set.getColor());
            switch (mLegend.getForm()) {
                case LINE:
                    mLinePaint.setStrokeWidth(Math.max(1f, dp(set.getLineWidth())));
                    canvas.drawLine(x, middle, x + formSize, middle, mLinePaint);
                    break;
                case CIRCLE:
                    canvas.drawCircle(x + formSize / 2f, middle, formSize / 2f, mTextPaint);
                    break;
                default:
                    canvas.drawRect(x, middle - formSize / 2f, x + formSize, middle + formSize / 2f,
                            mTextPaint);
                    break;
            }
            x += formSize + dp(4);
            canvas.drawText(label, x, baseline, mTextPaint);
            x += mTextPaint.measureText(label) + dp(12);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
