/*
 * Shows analog output and digital input values polled from the gateway every two seconds, and lets
 * the user set one analog output by long-pressing its row. A Timer started in onResume posts to
 * mHandler, which steps a state machine held in mGetDAIOStatusEnum. The cycle requests AO info,
 * parses it into mUpdatedRows, requests DIO info, merges the DI fields into those rows by index,
 * then copies them into mRows, which the adapter shows. Each request runs through
 * ShutdownAsyncTask, whose reply arrives on the same handler under the command string as Bundle
 * key. onPause cancels the task, the timer and pending messages, and clears mIsViewActivated so
 * late replies are dropped.
 */
package vn.com.renvalin.DAIO;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBConfigurationClass;
import vn.com.renvalin.JsonParser.DAIOJsonParser;
import vn.com.renvalin.JsonParser.DIOJsonParser;
import vn.com.renvalin.MonitorGroup.ChanelSettingListViewAdapter;
import vn.com.renvalin.MonitorGroup.ChannelSettingRowClass;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;
import vn.com.renvalin.serverutils.ShutdownAsyncTask;

public class DAIOFragment extends Fragment implements AdapterView.OnItemLongClickListener {
    private static final String TAG = "DAIOFragment";
    /**
     * Each command string is also the Bundle key under which ShutdownAsyncTask returns its reply.
     */
    private static final String COMMAND_GET_AO_INFO = "AT+getAO";
    private static final String COMMAND_SETAIO = "AT+setAO=";

    private static final String COMMAND_GET_DI_INFO = "AT+getDIO";

    private ListView mMainListView;

    private DAIOListViewAdapter mDAIOListViewAdapter;

    /**
     * Backing list of the adapter, replaced from mUpdatedRows only in the Finished step, so the
     * list never shows a half-merged cycle.
     */
    private List<DAIOModelClass> mRows;
    /**
     * Rows being built during one poll cycle; cleared when a new AO request starts.
     */
    private List<DAIOModelClass> mUpdatedRows;
    private ProgressBar mProgressBar;

    /**
     * The only polling task; a new request starts only when this is null or FINISHED.
     */
    private ShutdownAsyncTask mTask;

    private String mServerAddress = "";
    /**
     * Last set-AO command; mSetAIOHandler uses it as the reply key.
     */
    private String mSendCommand = "";
    private int mServerPort = 0;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Written by both the timer thread and the handler; it decides what the next handler message
     * does.
     */
    private GetDAIOStatusEnum mGetDAIOStatusEnum;

    /**
     * Both handlers drop every message while this is false, i.e. between onPause and the next
     * onResume.
     */
    private boolean mIsViewActivated = false;

    /**
     * A cycle runs SendAO, ParseAO, SendDI, ParseDI, Finished. Each timer tick resets the state to
     * SendAO, even in the middle of a cycle.
     */
    private enum GetDAIOStatusEnum {
        SendAOValueRerquest, ParseAOValueResponse, SendDIValueRequest, ParseDIValueResponse, Finished,
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dio_layout, null);

        DBClass dbClass = new DBClass(getContext());
        DBConfigurationClass dbConfigurationClass = dbClass.getConfigurationFromDB();
        // With no stored gateway IP, the address stays empty, and onResume then never starts
        // polling.
        if (!dbConfigurationClass.getmGatewayIP().isEmpty()) {
            mServerAddress = dbConfigurationClass.getmGatewayIP();
            mServerPort = dbConfigurationClass.getmGatewayPort();
        } else {
            mServerAddress = "";
            mServerPort = 0;
        }

        mRows = new ArrayList<>();
        mUpdatedRows = new ArrayList<>();

        mProgressBar = (ProgressBar) v.findViewById(R.id.daio_animated_progressbar);

        // The adapter gets the address and port as they were at view creation.
        mDAIOListViewAdapter = new DAIOListViewAdapter(getActivity(), mRows, mServerAddress, mServerPort);
        mMainListView = (ListView) v.findViewById(R.id.dio_main_listview);
        mMainListView.setAdapter(mDAIOListViewAdapter);
        mMainListView.setOnItemLongClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsViewActivated = true;

        // Without a gateway address, no polling starts and no progress bar is shown.
        if (!mServerAddress.isEmpty()) {
            mMainListView.setClickable(false);
            mProgressBar.setVisibility(View.VISIBLE);
            startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsViewActivated = false;
        // Stops a request in flight; together with the removed messages, this ensures no step runs
        // after leaving the screen.
        if (mTask != null) {
            mTask.cancel(true);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mSetAIOHandler != null) {
            mSetAIOHandler.removeCallbacksAndMessages(null);
        }
        // Both timer fields are nulled so startTimer can tell there is nothing to cancel.
        if (mTimer != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mRows, the list the adapter shows, so it is also the channel index
        // the popup sends.
        DAIOModelClass item = mRows.get(position);
        openPopUpForImportAIOValue(item, position);
        return false;
    }

    /**
     * Each message, from the timer, the task or the handler itself, advances the state machine by
     * one step; only the two parse states read the message's data.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!mIsViewActivated) {
                return;
            }
            // A connection error ends the cycle: the list becomes clickable and the spinner hides,
            // but the state is kept until the next timer tick resets it to SendAO.
            String errorResp = msg.getData().getString(ShutdownAsyncTask.CONNECTION_ERROR_STR);
            if (errorResp != null && !errorResp.isEmpty()) {
                mMainListView.setClickable(true);
                mProgressBar.setVisibility(View.INVISIBLE);
                return;
            }
            switch (mGetDAIOStatusEnum) {
                case SendAOValueRerquest:
                    sendGetAOInfoFromGW();
                    break;
                case ParseAOValueResponse:
                    ParseAOFromGWResponse(msg);
                    break;
                case SendDIValueRequest:
                    sendGetDIValueRequest();
                    break;
                case ParseDIValueResponse:
                    parseDIValueRequest(msg);
                    break;
                case Finished:
                    mRows.clear();

                    // An unactivated app shows at most the first row, e.g. 8 polled rows show 1,
                    // and 0 rows show none.
                    if (MainActivity.mIsThisApplicationActivated) {
                        for (int i = 0; i < mUpdatedRows.size(); i++) {
                            mRows.add(mUpdatedRows.get(i));
                        }
                    } else {
                        if (mUpdatedRows.size() != 0) {
                            mRows.add(mUpdatedRows.get(0));
                        }
                    }
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mDAIOListViewAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void sendGetAOInfoFromGW() {
        // While the previous task still runs, the same state is reposted, so the handler keeps
        // retrying until the task finishes.
        if (mTask == null || (mTask != null && mTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // Starting a cycle discards the rows of the previous one.
            mUpdatedRows.clear();
            mGetDAIOStatusEnum = GetDAIOStatusEnum.ParseAOValueResponse;
            Log.d(TAG, "sendGetAOInfoFromGW(): " + COMMAND_GET_AO_INFO);
            mTask = new ShutdownAsyncTask(mHandler, COMMAND_GET_AO_INFO, mServerAddress, mServerPort);
            mTask.execute();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void ParseAOFromGWResponse(Message msg) {
        String resp = msg.getData().getString(COMMAND_GET_AO_INFO);

        // An empty or missing reply leaves the state at ParseAO and posts nothing, so the cycle
        // waits for the next timer tick.
        if (resp == null || resp.isEmpty()) {
            return;
        }

        Log.d(TAG, "ParseAOFromGWResponse(): " + resp);

        // The next state is set before parsing, so a successful parse moves on to the DI request.
        mGetDAIOStatusEnum = GetDAIOStatusEnum.SendDIValueRequest;

        DAIOJsonParser daioJsonParser = new DAIOJsonParser(resp);
        boolean isAOOK = daioJsonParser.getisTransactionOK();
        // A failed AO transaction sends the AO request again at once.
        if (!isAOOK) {
            mGetDAIOStatusEnum = GetDAIOStatusEnum.SendAOValueRerquest;
            mHandler.sendEmptyMessage(0);
            return;
        }

        List<DAIOModelClass> rows = daioJsonParser.getmRows();
        for (int i = 0; i < rows.size(); i++) {
            mUpdatedRows.add(rows.get(i));
        }
        mHandler.sendEmptyMessage(0);
    }

    private void sendGetDIValueRequest() {
        if (mTask == null || (mTask != null && mTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mGetDAIOStatusEnum = GetDAIOStatusEnum.ParseDIValueResponse;
            Log.d(TAG, "sendGetDIValueRequest(): " + COMMAND_GET_DI_INFO);
            mTask = new ShutdownAsyncTask(mHandler, COMMAND_GET_DI_INFO, mServerAddress, mServerPort);
            mTask.execute();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void parseDIValueRequest(Message msg) {
        String resp = msg.getData().getString(COMMAND_GET_DI_INFO);

        // As with AO, an empty reply stalls the cycle until the next tick.
        if (resp == null || resp.isEmpty()) {
            return;
        }

        Log.d(TAG, "parseDIValueRequest(): " + resp);

        mGetDAIOStatusEnum = GetDAIOStatusEnum.Finished;

        DIOJsonParser daioJsonParser = new DIOJsonParser(resp);
        boolean isDIOOK = daioJsonParser.getisTransactionOK();
        // A failed DI transaction resends the DI request; the AO rows already collected are kept.
        if (!isDIOOK) {
            mGetDAIOStatusEnum = GetDAIOStatusEnum.SendDIValueRequest;
            mHandler.sendEmptyMessage(0);
            return;
        }

        List<DAIOModelClass> rows = daioJsonParser.getmRows();
        for (int i = 0; i < rows.size(); i++) {
            // DI values are merged by position only: DI row i updates AO row i. With 4 AO rows and
            // 6 DI rows, DI rows 4 and 5 are ignored; with fewer DI rows, the remaining rows keep
            // what the AO parser set.
            if (i < mUpdatedRows.size()) {
                mUpdatedRows.get(i).setmDIOkey(rows.get(i).getmDIOkey());
                mUpdatedRows.get(i).setmDIValue(rows.get(i).getmDIValue());
            }
        }

        mHandler.sendEmptyMessage(0);
    }

    /**
     * Builds a full-screen popup with one editable row prefilled with the row's current AO value;
     * OK sends the new value, and tapping the popup background dismisses it.
     */
    private void openPopUpForImportAIOValue(DAIOModelClass row, final int position) {
        List<ChannelSettingRowClass> POPUP_ROWS = new ArrayList<>();
        POPUP_ROWS.add(new ChannelSettingRowClass("AIO Value: ", String.valueOf(row.getmAOValue())));

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_configuration_group_view, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        final ListView popUpListView = (ListView) popupView.findViewById(R.id.chanel_seting_listview);
        ChanelSettingListViewAdapter vchanelSettingListViewAdapter = new ChanelSettingListViewAdapter(getActivity(), POPUP_ROWS);
        popUpListView.setAdapter(vchanelSettingListViewAdapter);

        Button popUpButton = (Button) popupView.findViewById(R.id.chanel_seting_button_ok);
        popUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup list has a single row, so child 0 holds the value field.
                EditText tv_attribute_value = (EditText) popUpListView.getChildAt(0).findViewById(R.id.chanel_setting_attribute_value);
                // Channels are 1-based. Position 0 with "2.5" sends "AT+setAO=1,2.5". Unparsable
                // input sends nothing and leaves the popup open.
                String sendCommand = COMMAND_SETAIO + String.valueOf(position + 1) + ",";
                float inputValue = 0;
                try {
                    inputValue = Float.valueOf(tv_attribute_value.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // String.valueOf(float) always adds a decimal part, so input "3" at position 0
                // sends "AT+setAO=1,3.0".
                sendCommand += String.valueOf(inputValue);

                Log.d(TAG, "onClick " + sendCommand);
                // Stored before the task starts so the reply handler looks it up under this key; a
                // second send before the first reply changes the key.
                mSendCommand = sendCommand;
                new ShutdownAsyncTask(mSetAIOHandler, sendCommand, mServerAddress, mServerPort).execute();

                popupWindow.dismiss();
            }
        });

        TextView tv_type_name = ((TextView) popupView.findViewById(R.id.chanel_setting_type_name));
        tv_type_name.setText("Set AIO");

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A focusable popup lets its EditText take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(mMainListView, Gravity.CENTER, 0, 0);
    }

    /**
     * The reply to a set-AO command is only logged; neither success nor error changes the UI.
     */
    private Handler mSetAIOHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!mIsViewActivated) {
                return;
            }
            String errorResp = msg.getData().getString(ShutdownAsyncTask.CONNECTION_ERROR_STR);
            if (errorResp != null && !errorResp.isEmpty()) {
                return;
            }
            String resp = msg.getData().getString(mSendCommand);
            Log.d(TAG, "mHandlerForSendAck(): " + resp);
        }
    };

    /**
     * Replaces any running timer so that only one polls; the first tick comes after 1 ms, then
     * every 2000 ms.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            mTimer = null;
            mTimerTask = null;
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread: it writes the state and posts to
                // mHandler, so the actual step runs on the handler's thread.
                mGetDAIOStatusEnum = GetDAIOStatusEnum.SendAOValueRerquest;
                mHandler.sendEmptyMessage(0);
            }
        };
        mTimer.schedule(mTimerTask, 1, 2000);
    }
}
