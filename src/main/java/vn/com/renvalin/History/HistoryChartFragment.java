/*
 * Draws a multi-line chart of recent history values for the channels marked for drawing in the
 * database, fetching one channel at a time from the gateway. A small state machine in
 * mGetHistoryEnum drives the sequence. Each step sets the next state and posts an empty message to
 * mHandler, which calls the step for that state: prepare clears results, sendRequest starts a
 * ShutdownAsyncTask for the current channel key, receivedRequest parses a reply and advances, and
 * finish hides the progress bar and redraws. The task is handed mHandler, and the reply is read
 * from the message data under the command string that was sent. The handler drops every message
 * while the fragment is paused.
 */
package vn.com.renvalin.History;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBConfigurationClass;
import vn.com.renvalin.JsonParser.HistoryParser;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;
import vn.com.renvalin.serverutils.ShutdownAsyncTask;

public class HistoryChartFragment extends Fragment implements
        OnChartGestureListener,
        OnChartValueSelectedListener,
        AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    private static final String TAG                             = "HistoryChartFragment";

    private LineChart mChart;
    /**
     * Channel keys in request order; mCurrentChannelPosition indexes into this list.
     */
    private List<String> mChannelKeys;
    /**
     * Legend labels, parallel to mChannelKeys and to mlistItemsValues.
     */
    List<String> mChannelNames;
    /**
     * Snapshot of the database selection taken at the last load; setRefreshButtonVisible compares
     * the current database state against it.
     */
    private List<DBChannel> mChannels;
    /**
     * One value list per fetched channel, appended in request order so index i belongs to
     * mChannelNames.get(i).
     */
    private List<List<Float>> mlistItemsValues                  = new ArrayList<List<Float>>();
    /**
     * Fixed colors for the first ten lines; later lines get a computed color in
     * getDataSetFromListValue.
     */
    private List<String> mLineColors;
    private Button mBtnRefresh;
    private ProgressBar mProgressBar;

    private int mCurrentChannelPosition                         = 0;
    private String mServerAddress                               = "";
    /**
     * Also the key under which the reply is looked up in receivedHistoryFromServer, so it must
     * keep its value until that reply is handled.
     */
    private String mSentCommand                                 = "";
    /**
     * Key of the channel most recently requested; HistoryParser receives it along with the reply.
     */
    private String RegisterID                                   = "";
    private int mServerPort                                     = 0;
    private int mCurrentChartLines                              = 0;

    /**
     * At most one task runs at a time; sendRequestToGetHistory waits for it to reach FINISHED
     * before starting another.
     */
    private ShutdownAsyncTask mTask;

    /**
     * True only between onResume and onPause; mHandler ignores messages while it is false.
     */
    private boolean mIsViewActivated                            = false;
    private GetHistoryEnum mGetHistoryEnum;

    /**
     * States of the fetch sequence: prepare, then sendRequest and receivedRequest once per
     * channel, then finish.
     */
    private enum GetHistoryEnum{
        prepare,
        sendRequest,
        receivedRequest,
        finish;
    }

    /**
     * Sent as the prefix plus a channel key, e.g. "AT+getLast=" followed by the key.
     */
    private static final String COMMAND_GET_HISTORY             = "AT+getLast=";

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment.
     */
    private Handler mHandler                                    = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mIsViewActivated) {
                // Any non-empty string under the connection error key stops the sequence. Nothing
                // further is posted until refreshChartView or onItemSelected posts again.
                String errorResp = msg.getData().getString(ShutdownAsyncTask.CONNECTION_ERROR_STR);
                if (errorResp == null || errorResp.isEmpty()) {
                    switch (mGetHistoryEnum) {
                        case prepare:
                            prepareGetHistory();
                            break;
                        case sendRequest:
                            sendRequestToGetHistory();
                            break;
                        case receivedRequest:
                            receivedHistoryFromServer(msg);
                            break;
                        case finish:
                            finishGetHistory();
                            break;
                    }
                }
                else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, reads the gateway address from the stored configuration, sets up the
        // chart and the refresh button, and then starts the first load.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.history_layout_fragment,null);

        DBConfigurationClass dbConfigurationClass = new DBClass(getContext()).getConfigurationFromDB();
        // With no gateway IP stored, the address stays "" and the port 0, and requests are still
        // started with those values.
        if (!dbConfigurationClass.getmGatewayIP().isEmpty()){
            mServerAddress = dbConfigurationClass.getmGatewayIP();
            mServerPort = dbConfigurationClass.getmGatewayPort();
        }
        else {
            mServerAddress = "";
            mServerPort = 0;
        }

        //initialize line colors
        mLineColors = new ArrayList<>();
        mLineColors.add("#F44336");
        mLineColors.add("#8BC34A");
        mLineColors.add("#9C27B0");
        mLineColors.add("#009688");
        mLineColors.add("#3F51B5");
        mLineColors.add("#00BCD4");
        mLineColors.add("#2196F3");
        mLineColors.add("#E91E63");
        mLineColors.add("#673AB7");
        mLineColors.add("#4CAF50");

        mChart = (LineChart) rootView.findViewById(R.id.lineChart);
        mChart.setDescription("Chart");
        // Animates both axes over 2000 ms each when data is drawn.
        mChart.animateXY(2000,2000);
        mChart.invalidate();
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(true);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");
        // The right axis keeps drawing, but without value labels.
        mChart.getAxisRight().setDrawLabels(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        Legend l = mChart.getLegend();

        // draw legend entries as lines
        l.setForm(Legend.LegendForm.LINE);
        mBtnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(this);
        // Kept hidden until setRefreshButtonVisible sees that the channel selection has changed.
        mBtnRefresh.setVisibility(View.INVISIBLE);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.animated_progressbar_history);
        // The load goes through the handler, so it proceeds only if its message is handled while
        // mIsViewActivated is true.
        refreshChartView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsViewActivated = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsViewActivated = false;
        // Removing everything with a null token drops all pending fetch steps; a reply posted
        // after this is still ignored through the flag.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reloads the channels to draw from the database, fills the key and name lists, and restarts
     * the fetch sequence at prepare. On a first load with no channels, mChannelKeys stays null, so
     * sendRequestToGetHistory goes straight to finish.
     */
    private void refreshChartView(){
        mChannels = new DBClass(getContext()).getAllChannelsForChartDrawing();
        if (mChannels.size() != 0) {
            mCurrentChartLines = mChannels.size();
            mChannelKeys = new ArrayList<>();
            mChannelNames = new ArrayList<>();
            // When the application is not activated, only the first selected channel is fetched.
            // For example, three selected channels give a chart with one line.
            if (!MainActivity.mIsThisApplicationActivated) {
                mChannelKeys.add(mChannels.get(0).getmChannelKey());
                // The user-defined area name wins over the area name unless it is null or empty.
                if (mChannels.get(0).getmUserDefineAreaName() != null && !mChannels.get(0).getmUserDefineAreaName().isEmpty()) {
                    mChannelNames.add(mChannels.get(0).getmUserDefineAreaName());
                } else {
                    mChannelNames.add(mChannels.get(0).getmAreaName());
                }
            } else {
                for (int i = 0; i < mChannels.size(); i++) {
                    mChannelKeys.add(mChannels.get(i).getmChannelKey());
                    if (mChannels.get(i).getmUserDefineAreaName() != null && !mChannels.get(i).getmUserDefineAreaName().isEmpty()) {
                        mChannelNames.add(mChannels.get(i).getmUserDefineAreaName());
                    } else {
                        mChannelNames.add(mChannels.get(i).getmAreaName());
                    }
                }
            }
        }
        else {
            mCurrentChartLines = 0;
            Toast.makeText(getContext()," No channel is chosen",Toast.LENGTH_SHORT).show();
        }
        mGetHistoryEnum = GetHistoryEnum.prepare;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Resets the position and the collected values so that a restart never mixes lines from an
     * earlier load.
     */
    private void prepareGetHistory(){
        mProgressBar.setVisibility(View.VISIBLE);
        mCurrentChannelPosition = 0;
        mlistItemsValues.clear();
        mGetHistoryEnum = GetHistoryEnum.sendRequest;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Starts a request only when no task exists or the previous one has FINISHED. Otherwise it
     * reposts itself, so the message queue polls until the running task ends.
     */
    private void sendRequestToGetHistory(){
        if ((mTask != null && mTask.getStatus() == AsyncTask.Status.FINISHED) || (mTask == null)) {
            if (mChannelKeys != null && mCurrentChannelPosition < mChannelKeys.size()) {
                // For example, with keys [A, B] and position 0, this sends "AT+getLast=A" and then
                // waits in receivedRequest. No message is posted here, because the task's reply
                // drives the next step.
                RegisterID = mChannelKeys.get(mCurrentChannelPosition);
                mSentCommand = COMMAND_GET_HISTORY + RegisterID;
                Log.d(TAG, "sendRequestToGetHistory(): " + mSentCommand);
                mTask = new ShutdownAsyncTask(mHandler, mSentCommand, mServerAddress, mServerPort);
                mTask.execute();
                mGetHistoryEnum = GetHistoryEnum.receivedRequest;
            }
            else {
                mGetHistoryEnum = GetHistoryEnum.finish;
                mHandler.sendEmptyMessage(0);
            }
        }
        else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void receivedHistoryFromServer(Message msg){
        // The reply is keyed by the exact command string, so it matches only the request held in
        // mSentCommand.
        String resp = msg.getData().getString(mSentCommand);
        // A missing or empty reply posts no next step. An empty gateway reply comes as ERROR
        // instead, which hides the progress bar.
        if (resp != null && !resp.isEmpty()) {
            Log.d(TAG, "receivedHistoryFromServer(): " + resp);
            HistoryParser historyParser = new HistoryParser(resp, RegisterID);
            // If parsing fails, the channel gets an empty list, so its line is empty and the next
            // channel is requested.
            List<Float> values = new ArrayList<>();
            if (historyParser.IsJsonParseOK()) {
                historyParser.insertDataToList(values);
            }
            // One list is appended per reply, even an empty one, which keeps line i paired with
            // the name at index i.
            mlistItemsValues.add(values);
            mCurrentChannelPosition++;
            // With keys [A, B], the second reply raises the position to 2, which equals the size.
            // The chart data is then built from both lists, and the sequence moves to finish.
            if (mCurrentChannelPosition >= mChannelKeys.size()) {
                mChart.setData(getDataSetFromListValue(mlistItemsValues, mChannelNames));
                mGetHistoryEnum = GetHistoryEnum.finish;
            }
            else {
                mGetHistoryEnum = GetHistoryEnum.sendRequest;
            }
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Redraws the chart with the data set in receivedHistoryFromServer.
     */
    private void finishGetHistory(){
        mProgressBar.setVisibility(View.INVISIBLE);
        mChart.invalidate();
    }

    /**
     * Builds one styled line per value list, labeled from registers at the same index. It returns
     * null when items is empty.
     */
    private LineData getDataSetFromListValue(List<List<Float>> items, List<String> registers){
        LineData data = null;
        if (items.size() == 0) return data;

        // The generated color steps blue by 100 and wraps into green and then red. Blue goes 100,
        // 200, then wraps to 0 with green 100, and so on. Index 10 gets rgb(100,0,200), and red is
        // capped at 255.
        int red = 0, blue = 0, green = 0, delta = 100;
        ArrayList<String> xVals = new ArrayList<String>();

        // The x labels "0".."n-1" are sized by the first channel's list only.
        for (int i = 0; i < items.get(0).size(); i++) {
            xVals.add("" + (i));
        }

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        for (int i=0;i<items.size();i++) {
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            List<Float> values = items.get(i);
            blue = blue + delta;
            if (blue >= 255) {
                blue = 0;
                green = green + delta;
                if (green >= 255) {
                    green = 0;
                    red = red + delta;
                    if (red >= 255) red = 255;
                }
            }
            for (int j = 0; j < values.size(); j++) {
                // Values are plotted in reverse order: for [5, 7, 9] the entries are (9, x 0), (7,
                // x 1) and (5, x 2).
                int position = values.size() - 1 - j;
                float val = values.get(position);
                yVals.add(new Entry(val, j));
            }

            LineDataSet lineDataSet = new LineDataSet(yVals, registers.get(i));
            // Palette colors are used for indexes 0 to 9; the computed rgb color is used only from
            // index 10 on.
            if (i >= mLineColors.size()) {
                lineDataSet.setColor(Color.rgb(red, green,blue));
                lineDataSet.setCircleColor(Color.rgb(red, green,blue));
            }
            else {
                lineDataSet.setColor(Color.parseColor(mLineColors.get(i)));
                lineDataSet.setCircleColor(Color.parseColor(mLineColors.get(i)));
            }
            lineDataSet.setLineWidth(1f);
            // Zero-size circles with cubic drawing give smooth lines without point markers.
            lineDataSet.setCircleSize(0f);
            lineDataSet.setDrawCubic(true);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setValueTextSize(9f);
            lineDataSet.setFillAlpha(65);
            lineDataSet.setFillColor(Color.rgb(255, 152, 0));
            lineDataSet.setValueTextColor(Color.rgb(255, 152, 0));
            lineDataSet.setDrawValues(false);
            dataSets.add(lineDataSet);
        }

        data = new LineData(xVals, dataSets);
        return  data;
    }

    /**
     * Builds a single orange line labeled with RegisterID, with values in stored order and small
     * green point markers.
     */
    private LineData getDataSet(List<Float> values){
        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < values.size(); i++) {
            xVals.add("" + (i));
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i=0;i<values.size();i++){
            float val = values.get(i);
            yVals.add(new Entry(val,i));
        }

        LineDataSet dataSet = new LineDataSet(yVals, RegisterID);
        dataSet.setColor(Color.rgb(255, 152, 0));
        dataSet.setCircleColor(Color.rgb(76, 175, 80));
        dataSet.setLineWidth(1f);
        dataSet.setCircleSize(1.5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(9f);
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(Color.rgb(255, 152, 0));
        dataSet.setValueTextColor(Color.rgb(255, 152, 0));
        dataSet.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(dataSet); // add the datasets

        // create a data object with the data sets
        LineData data = new LineData(xVals, dataSets);
        return  data;
    }

    /**
     * Despite its name, it first hides the button and then shows it only when the database
     * selection differs from the mChannels snapshot. That happens when the sizes differ or an old
     * key is missing from the new list. For example, old [A, B] and new [A, C] show it. An empty
     * new selection leaves it hidden.
     */
    public void setRefreshButtonVisible(){
        mBtnRefresh.setVisibility(View.INVISIBLE);
        List<DBChannel> channels = new DBClass(getContext()).getAllChannelsForChartDrawing();
        if (channels.size() != 0) {
            if (mChannels == null || mChannels.size() != channels.size()) {
                mBtnRefresh.setVisibility(View.VISIBLE);
                return;
            }
            for (int i = 0; i < mChannels.size(); i++) {
                boolean isnewListContainChannel = false;
                // compareTo returning 0 means the two key strings are equal.
                for (int j = 0; j < channels.size(); j++) if (mChannels.get(i).getmChannelKey().compareTo(channels.get(j).getmChannelKey()) == 0)
                    isnewListContainChannel = true;
                if (!isnewListContainChannel) {
                    // channel in old list is not existed in new list
                    mBtnRefresh.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * The chart gesture and value-selection callbacks below are registered in onCreateView but
     * take no action.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // RegisterID is overwritten when sendRequestToGetHistory picks the first key, so a
        // selection restarts the full fetch of every key from position 0.
        RegisterID = mChannelKeys.get(position);
        mGetHistoryEnum = GetHistoryEnum.prepare;
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * The refresh button hides itself, rereads the selection and refetches every channel.
     */
    @Override
    public void onClick(View v) {
        mBtnRefresh.setVisibility(View.INVISIBLE);
        refreshChartView();
    }
}
