/*
 * Loads the gateway's alarm events into a list page by page and lets the user acknowledge an alarm
 * with a long press. Loading is a state machine run on the main-thread handler mHandler: each step
 * sets mGetEventState before it starts a ShutdownAsyncTask or posts an empty message. The next
 * message to arrive then runs the step that state names. First the event count is requested and
 * turned into a page count, then pages 1..N are fetched one at a time and parsed into mRows, and
 * finish() refreshes the adapter. Acknowledgements use a separate task and handler, so their
 * replies never drive the load state machine.
 */
package vn.com.renvalin.Event;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBConfigurationClass;
import vn.com.renvalin.JsonParser.EventParser;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;
import vn.com.renvalin.serverutils.ShutdownAsyncTask;

public class EventFragment extends Fragment implements AdapterView.OnItemLongClickListener {

    private static final String TAG = "EventFragment";
    private String mServerAddress = "";
    private int mServerPort = 0;
    private ShutdownAsyncTask mTask;
    private ShutdownAsyncTask mAckTask;

    private EventRowAdapter mEventRowAdapter;
    private ListView mMainListView;
    private List<EventRowClass> mRows;
    private ProgressBar mProgressBar;

    /**
     * Page size used to turn the gateway's total event count into a number of pages to request.
     */
    private static final int MAX_EVENT_PER_REQUEST = 10;

    private static final String COMMAND_GET_TOTAL_EVENT = "AT+getEventCounts";
    /**
     * The page number is appended to this prefix, and the same full string is the key the reply is
     * read under.
     */
    private static final String COMMAND_GET_EVENT = "AT+getEvent=";

    /**
     * Read by mHandler on every message to decide which step runs; each step sets the state for
     * the message it expects next.
     */
    private GetEventState mGetEventState = GetEventState.SendGetTotalEventPageCommand;

    /**
     * Number of pages to fetch, computed from the total count; zero means no events and makes
     * finish() show a toast.
     */
    private int mNumOfEventPage = 0;
    /**
     * Last page requested, 0 before the first request, so requests go 1, 2, ... up to
     * mNumOfEventPage.
     */
    private int mCurrentPage = 0;

    /**
     * True only between onResume and onPause; the ack handler ignores replies while it is false.
     */
    private boolean mIsViewActivated = false;

    private enum GetEventState {
        SendGetTotalEventPageCommand,
        ReceivedTotalEventPageFromGW,
        SendGetEventInfoCommand,
        ReceiveEventInfoFromGW,
        Finish
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.event_layout_fragment, null);
        mMainListView = (ListView) v.findViewById(R.id.listview_event_contents);
        mRows = new ArrayList<>();
        mEventRowAdapter = new EventRowAdapter(getActivity(), mRows);
        mMainListView.setAdapter(mEventRowAdapter);
        mMainListView.setOnItemLongClickListener(this);

        mProgressBar = (ProgressBar) v.findViewById(R.id.animated_progressbar);

        // With no saved gateway IP the address stays empty, and onResume then skips loading
        // entirely.
        DBClass database = new DBClass(getContext());
        DBConfigurationClass conf = database.getConfigurationFromDB();

        if (!conf.getmGatewayIP().isEmpty()) {
            mServerAddress = conf.getmGatewayIP();
            mServerPort = conf.getmGatewayPort();
        } else { // Otherwise, we don't have any gateway information.
            mServerAddress = "";
            mServerPort = 0;
        }
        return v;
    }

    private void sendGetTotalEventPages() {
        // A new request starts only when no task is running; otherwise the state is left unchanged
        // and an empty message is posted, so the handler retries this step on a later pass.
        if (mTask == null || (mTask != null && mTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mRows.clear();
            // The state is set before execute so the reply message is routed to
            // receiveTotalEventPageFromGW.
            mGetEventState = GetEventState.ReceivedTotalEventPageFromGW;
            mNumOfEventPage = 0;
            mCurrentPage = 0;
            Log.d(TAG, "sendGetTotalEventPages(): " + COMMAND_GET_TOTAL_EVENT);
            mTask = new ShutdownAsyncTask(mHandler, COMMAND_GET_TOTAL_EVENT,
                    mServerAddress, mServerPort);
            mTask.execute();
        } else
        {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void receiveTotalEventPageFromGW(Message msg) {
        String resp = msg.getData().getString(COMMAND_GET_TOTAL_EVENT);
        // A null or empty reply changes no state and posts nothing. An empty gateway reply comes
        // as ERROR instead, which ends the load.
        if (resp != null && !resp.isEmpty()) {
            Log.d(TAG, "receiveTotalEventPageFromGW(): " + resp);
            try {
                int totalEvents = 0;
                try {
                    // A non-numeric reply is caught here and leaves totalEvents at 0, which then
                    // ends the load as if there were no events.
                    totalEvents = Integer.valueOf(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ceiling division: 23 events gives 23 / 10 = 2 plus one for the remainder 3, so 3
                // pages; 20 events gives exactly 2.
                mNumOfEventPage = totalEvents / MAX_EVENT_PER_REQUEST;
                if (totalEvents % MAX_EVENT_PER_REQUEST != 0)
                    mNumOfEventPage++;
                // Zero pages skips fetching and goes straight to Finish.
                if (mNumOfEventPage == 0) {
                    mGetEventState = GetEventState.Finish;
                    mHandler.sendEmptyMessage(0);
                } else {
                    mGetEventState = GetEventState.SendGetEventInfoCommand;
                    mHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                // Any other failure stops the load without posting a message, so the state machine
                // halts here.
                mMainListView.setClickable(true);
                mProgressBar.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }
        }
    }

    private void sendEventInfoCommand() {
        if (mTask == null || (mTask != null && mTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // Incremented before the command is built, so the first request is page 1 and the
            // reply key below matches the page just sent.
            mCurrentPage++;
            mGetEventState = GetEventState.ReceiveEventInfoFromGW;
            String command = COMMAND_GET_EVENT + String.valueOf(mCurrentPage);
            Log.d(TAG, "SendGetEventInfoCommand(): " + command);

            mTask = new ShutdownAsyncTask(mHandler, command,
                    mServerAddress, mServerPort);
            mTask.execute();
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void receiveEventInfoFromGW(Message msg) {
        // The key depends on mCurrentPage, so that counter must not change between sending a page
        // request and handling its reply.
        String resp = msg.getData().getString(COMMAND_GET_EVENT + String.valueOf(mCurrentPage));
        if (resp != null && !resp.isEmpty()) {
            EventParser eventParser = new EventParser(resp);
            if (eventParser.IsJsonParseOK()) {
                // While the static application flag is false, only the first event is kept and
                // only into an empty list; otherwise every parsed event is appended.
                if (MainActivity.mIsThisApplicationActivated == false) {
                    if (mRows.size() < 1) {
                        eventParser.getFirstEvent(mRows);
                    }
                } else {
                    eventParser.insertDataToList(mRows);
                }
                // After the last page the next message runs finish(); otherwise it requests the
                // following page.
                if (mCurrentPage >= mNumOfEventPage) {
                    mGetEventState = GetEventState.Finish;
                } else
                    mGetEventState = GetEventState.SendGetEventInfoCommand;
                mHandler.sendEmptyMessage(0);
            } else {
                // A reply that fails to parse stops the load here: no message is posted and the
                // state stays at ReceiveEventInfoFromGW.
                mMainListView.setClickable(true);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void finish() {
        // The adapter is refreshed once, after all pages are in, rather than after each page.
        mEventRowAdapter.notifyDataSetChanged();
        mMainListView.setClickable(true);
        mProgressBar.setVisibility(View.INVISIBLE);
        if (mNumOfEventPage == 0)
            Toast.makeText(getContext(), "No Alarm.", Toast.LENGTH_SHORT).show();
    }

    public void onResume() {
        super.onResume();
        mIsViewActivated = true;
        // Each resume restarts a full reload, since sendGetTotalEventPages clears mRows and resets
        // both page counters.
        if (!mServerAddress.isEmpty()) {
            mMainListView.setClickable(false);
            mProgressBar.setVisibility(View.VISIBLE);
            mGetEventState = GetEventState.SendGetTotalEventPageCommand;
            mHandler.sendEmptyMessage(0);
        }
    }

    public void onPause() {
        super.onPause();
        mIsViewActivated = false;
        // Cancels the requests and drops pending messages so the state machine does not advance
        // while paused. Ack replies that still arrive are ignored through mIsViewActivated.
        if (mTask != null)
            mTask.cancel(true);
        if (mAckTask != null)
            mAckTask.cancel(true);
        // Clearing both handlers also drops any retry messages queued by the busy-task branches.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerForSendAck.removeCallbacksAndMessages(null);
    }

    /**
     * Only one pending acknowledgement is tracked: a second long press before the reply overwrites
     * the row position and the command key.
     */
    private int mAckRowPosition = 0;
    private String mAckCommand = "";
    private static final String COMMAND_SET_ACK = "AT+setACK=";
    private static final String ALARM_ACK_RESP_OK = "OK";
    private static final boolean ACK_NOT_SENT_YET = false;
    private static final boolean ACK_IS_SENT = true;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Guards the empty list so mRows.get(position) is never reached.
        if (mRows.size() == 0)
            return false;

        EventRowClass row = mRows.get(position);
        // A row already marked is left alone, so the same alarm is not acknowledged twice while a
        // reply is pending or after success.
        if (row.getmIsAlarmSentAck() == true)
            return true;
        else {
            // The row is marked before the reply arrives so it turns blue at once;
            // mHandlerForSendAck reverts the mark on a connection error or rejection.
            row.markAlarmSentAck(ACK_IS_SENT);
            mEventRowAdapter.notifyDataSetChanged();
            Toast.makeText(getContext(), "Known Alarm!", Toast.LENGTH_SHORT).show();

            TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String deviceID = mngr.getDeviceId();

            // The command is the prefix, the alarm ID, a comma, then the device ID; it is also the
            // key the reply is read under.
            mAckCommand = COMMAND_SET_ACK + row.getmAlarmID() + "," + deviceID;
            Log.d(TAG, "onItemLongClick(): " + mAckCommand);
            mAckTask = new ShutdownAsyncTask(mHandlerForSendAck, mAckCommand,
                    mServerAddress, mServerPort);
            mAckTask.execute();
            mAckRowPosition = position;
        }
        return false;
    }

    ///// BEGIN HANDLE
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A connection error takes priority over the state: the load stops and the state is
            // kept, so it only restarts through onResume.
            final String errorResp = msg.getData().getString(ShutdownAsyncTask.CONNECTION_ERROR_STR);
            if (errorResp != null && !errorResp.isEmpty()) {
                mMainListView.setClickable(true);
                mProgressBar.setVisibility(View.INVISIBLE);
            } else {
                switch (mGetEventState) {
                    case SendGetTotalEventPageCommand:
                        sendGetTotalEventPages();
                        break;
                    case ReceivedTotalEventPageFromGW:
                        receiveTotalEventPageFromGW(msg);
                        break;
                    case SendGetEventInfoCommand:
                        sendEventInfoCommand();
                        break;
                    case ReceiveEventInfoFromGW:
                        receiveEventInfoFromGW(msg);
                        break;
                    case Finish:
                        finish();
                        break;
                }
            }
        }
    };

    private Handler mHandlerForSendAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mIsViewActivated == true) {
                final String errorResp = msg.getData().getString(ShutdownAsyncTask.CONNECTION_ERROR_STR);
                if (errorResp != null && !errorResp.isEmpty()) {
                    // On a connection error the row is unmarked so it can be long-pressed again.
                    mRows.get(mAckRowPosition).markAlarmSentAck(ACK_NOT_SENT_YET);
                    mEventRowAdapter.notifyDataSetChanged();
                } else {
                    final String resp = msg.getData().getString(mAckCommand);
                    Log.d(TAG, "mHandlerForSendAck(): " + resp);
                    // Any reply other than exactly "OK", including a missing one, counts as a
                    // rejection and unmarks the row.
                    if (resp == null || resp.compareTo(ALARM_ACK_RESP_OK) != 0) {
                        Toast.makeText(getContext(), "Server reject alarm request!", Toast.LENGTH_SHORT).show();
                        mRows.get(mAckRowPosition).markAlarmSentAck(ACK_NOT_SENT_YET);
                        mEventRowAdapter.notifyDataSetChanged();
                    }
                    else // Remove the event alarm (back to normal) when we get an 'Ok' :-)
                    {
                        // Only back-to-normal events are removed on success; other rows stay in
                        // the list, marked, which shows them blue.
                        if (mRows.get(mAckRowPosition).getmEventType() == EventRowClass.BACK_TO_NORMAL_ALARM) {
                            mRows.remove(mAckRowPosition);
                        }
                        mEventRowAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    ///// END HANDLE
}
