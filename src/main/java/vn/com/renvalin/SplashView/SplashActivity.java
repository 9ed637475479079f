/*
 * A startup screen that pulls configuration from a gateway before opening MainActivity. A Handler
 * drives a state machine: each step sets mGetConfigState, then either posts an empty message to
 * run the next step at once or starts a ShutdownAsyncTask with a command and the handler. The
 * reply message from that task is handled by the matching receive step. The steps run in order:
 * connectivity check, total channel count, channel configuration in rounds of up to ten, update
 * frequency, current sensor values and app name. Results are written to the database and a
 * progress bar advances along the way. The Finish state opens MainActivity with the update
 * frequency.
 */
package vn.com.renvalin.SplashView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBConfigurationClass;
import vn.com.renvalin.JsonParser.ChannelConfigurationParser;
import vn.com.renvalin.JsonParser.DataPVParser;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;
import vn.com.renvalin.serverutils.ShutdownAsyncTask;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    //Code update Frequence
    public static final String UPDATE_FREQUENCE = "UPDATE_FREQUENCDE";

    /**
     * A reply equal to this text is skipped when channel configuration is read.
     */
    public static final String COMMAND_ERROR = "Command Error";

    private ProgressBar mProgressBar;

    /* App configuration*/
    private enum GetConfigFromGateWayEnum {
        CheckInternetConnection,
        SendGetTotalChannelCommand,
        ReceiveTotalChannelsFromGW,
        SendGetChannelConfigCommand,
        ReceiveChannelConfigFromGW,
        SendGetUpdateFrequenceCommand,
        ReceiveUpdateFrequenceFromGW,
        SendGetDataPVCommand,
        ReceiveDataPVFromGW,
        SendGetAppNameCommand,
        ReceiveAppNameFromGW,
        Finish
    };

    /**
     * The current step; handleMessage reads it to choose what the next message means.
     */
    private GetConfigFromGateWayEnum mGetConfigState = GetConfigFromGateWayEnum.CheckInternetConnection;
    /**
     * Rounds needed to fetch all channel configs, ten channels per round, rounded up.
     */
    private int mNumOfChannelConfigurationLoops = 0;
    /**
     * The round in progress, 1-based once sending starts; reset to 0 when the count is requested.
     */
    private int mCurrentChannelConfigurationLoops = 0;
    private final int MAX_CHANNEL_PER_COMMAND = 10;
    private final String COMMAND_GET_CONFIG = "AT+getConfig=";
    private final String COMMAND_GET_TOTALCHANNELS = "AT+getTotalChannels";
    private final String COMMAND_GET_UPDATE_FREQ = "AT+getUpdateFreq";
    private final String COMMAND_GET_PV_DATA = "AT+getPV";
    private final String COMMAND_GET_APP_NAME = "AT+getAppName";
    private String mServerAddress = "";
    private int mServerPort = 0;
    /**
     * Stays 5 if the sequence ends before the frequency step or the reply does not parse.
     */
    private int mUpdateFrequence = 5;
    /**
     * Collects parsed configs across rounds and is written to the database only after the last
     * round.
     */
    private List<DBChannel> channels = new ArrayList<DBChannel>();


    //Handler get configuration from gateway
    private Handler mgetConfigHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after onDestroy cleared the handler is dropped.
            if (mgetConfigHandler == null) {
                return;
            }

            /*
            * Check for connection error
            */
            String errorResp = msg.getData().getString(ShutdownAsyncTask.CONNECTION_ERROR_STR);
            // A connection error from any step jumps to Finish, so MainActivity still opens, with
            // whatever update frequency has been read so far.
            if (errorResp != null && !errorResp.isEmpty()) {
                //Force change the state
                mGetConfigState = GetConfigFromGateWayEnum.Finish;

                //Finish the handler
                mgetConfigHandler.sendEmptyMessage(0);

                //Send message error
                Toast.makeText(SplashActivity.this, "Connection Error.", Toast.LENGTH_SHORT).show();
                return;
            }

            switch (mGetConfigState) {
                case CheckInternetConnection:
                    checkInternetConnection();
                    break;
                case SendGetTotalChannelCommand:
                    sendGetTotalChannelCommand();
                    break;
                case ReceiveTotalChannelsFromGW:
                    receiveTotalChanelFromGW(msg);
                    break;
                case SendGetChannelConfigCommand:
                    sendChannelConfigCommand();
                    break;
                case ReceiveChannelConfigFromGW:
                    receiveChannelConfigFromGW(msg);
                    break;
                case SendGetUpdateFrequenceCommand:
                    sendGetUpdateFrequenceCommand();
                    break;
                case ReceiveUpdateFrequenceFromGW:
                    receiveUpdateFrequenceFromGW(msg);
                    break;
                case SendGetDataPVCommand:
                    sendGetDataPVCommand();
                    break;
                case ReceiveDataPVFromGW:
                    receiveDataPVFromGW(msg);
                    break;
                case SendGetAppNameCommand:
                    sendGetAppNameCommand();
                    break;
                case ReceiveAppNameFromGW:
                    getAppNameFromGW(msg);
                    break;
                case Finish:
                    finishSplashMode();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        //Setup progress bar
        mProgressBar = (ProgressBar) findViewById(R.id.splash_progressbar);

        //Store the gateway address and port in the database
        updateConfigurationDB();

        //Get configuration from database
        DBClass db = new DBClass(SplashActivity.this);
        DBConfigurationClass configurationDB = db.getConfigurationFromDB();
        // An empty stored address leaves mServerAddress empty and mServerPort at 0.
        if (!configurationDB.getmGatewayIP().isEmpty()) {
            mServerAddress = configurationDB.getmGatewayIP();
            mServerPort = configurationDB.getmGatewayPort();
        }

        //Check internet connection
        mGetConfigState = GetConfigFromGateWayEnum.CheckInternetConnection;
        // Starts the state machine; the first step runs when this message is handled, after
        // onCreate returns.
        mgetConfigHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending steps are removed, and replies still to come are dropped by the null check in
        // handleMessage, so none runs after the activity is destroyed.
        mgetConfigHandler.removeCallbacksAndMessages(null);
        mgetConfigHandler = null;
    }

    private void checkInternetConnection(){
        //Verify connection to server. If connection failed, force to exit
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, no gateway requests are sent, and Finish opens MainActivity with
        // the default frequency.
        if (cm.getActiveNetworkInfo() == null) {
            Toast.makeText(SplashActivity.this, "Please check your connection.",
                    Toast.LENGTH_SHORT).show();
            mGetConfigState = GetConfigFromGateWayEnum.Finish;
        } else {
            mGetConfigState = GetConfigFromGateWayEnum.SendGetTotalChannelCommand;
        }
        mgetConfigHandler.sendEmptyMessage(0);
    }

    private void sendGetTotalChannelCommand() {
        // Round counting restarts here, before any configuration round is sent.
        mCurrentChannelConfigurationLoops = 0;
        mGetConfigState = GetConfigFromGateWayEnum.ReceiveTotalChannelsFromGW;
        Log.d(TAG, "sendGetTotalChannelCommand(): " + COMMAND_GET_TOTALCHANNELS);
        // Each request gets its own task, given the handler, the command and the gateway address
        // and port.
        ShutdownAsyncTask shutdownAsyncTask = new ShutdownAsyncTask(mgetConfigHandler,
                COMMAND_GET_TOTALCHANNELS, mServerAddress, mServerPort);
        shutdownAsyncTask.execute();
        // Progress starts at 10 with the first request and grows by fixed steps below.
        mProgressBar.setProgress(10);
    }

    private void receiveTotalChanelFromGW(Message msg) {
        // The reply is looked up under the command text. A missing or empty reply posts nothing,
        // so the sequence waits in this state for a message that carries it.
        String resp = msg.getData().getString(COMMAND_GET_TOTALCHANNELS);
        if (resp != null && !resp.isEmpty()) {
            Log.d(TAG, "receiveTotalChanelFromGW(): " + resp);
            int totalChannels = 0;
            try {
                // A reply that is not an integer is logged and counts as 0 channels, which skips
                // straight to Finish.
                totalChannels = Integer.parseInt(resp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Calc number of loops
            mNumOfChannelConfigurationLoops = totalChannels/MAX_CHANNEL_PER_COMMAND;
            // Ceiling division: 25 channels give 25/10 = 2 plus 1 for the remainder 5, so 3
            // rounds; 20 channels give exactly 2.
            if (totalChannels%MAX_CHANNEL_PER_COMMAND != 0) {
                mNumOfChannelConfigurationLoops += 1;
            }

            //Set next state
            if (mNumOfChannelConfigurationLoops == 0) {
                // With no channels, the frequency, sensor value and app name steps are skipped as
                // well.
                mGetConfigState = GetConfigFromGateWayEnum.Finish;
            } else {
                mGetConfigState = GetConfigFromGateWayEnum.SendGetChannelConfigCommand;
            }
            mgetConfigHandler.sendEmptyMessage(0);

            //Update progress bar
            mProgressBar.setProgress(mProgressBar.getProgress() + 10);
        }
    }

    private void sendChannelConfigCommand() {
        // Rounds are numbered from 1, so the first command is AT+getConfig=1 and the last ends in
        // mNumOfChannelConfigurationLoops.
        mCurrentChannelConfigurationLoops ++;
        mGetConfigState = GetConfigFromGateWayEnum.ReceiveChannelConfigFromGW;

        //Assemble command
        String command = COMMAND_GET_CONFIG + String.valueOf(mCurrentChannelConfigurationLoops);
        Log.d(TAG, "sendChannelConfigCommand(): " + command);
        ShutdownAsyncTask shutdownAsyncTask = new ShutdownAsyncTask(mgetConfigHandler,
                command, mServerAddress, mServerPort);
        // After the request starts, the configuration rounds share 50 points of progress in
        // integer steps. With 3 rounds each adds 50/3 = 16, so 20 becomes 68 rather than 70.
        shutdownAsyncTask.execute();

        //Update progress bar
        mProgressBar.setProgress(mProgressBar.getProgress() +
                50 / mNumOfChannelConfigurationLoops);
    }

    private void receiveChannelConfigFromGW(Message msg) {
        // The reply bundle is checked under every round's command key. Empty or error replies from
        // the gateway come as ERROR instead, which jumps to Finish.
        for (int i=1; i <= mNumOfChannelConfigurationLoops; i++){
            // Keys are the command strings, such as AT+getConfig=2 for round 2.
            String resp = msg.getData().getString(COMMAND_GET_CONFIG + String.valueOf(i));
            if (resp != null && !resp.isEmpty() && (resp.compareTo(COMMAND_ERROR) != 0)) {
                Log.d(TAG, "receiveChannelConfigFromGW(): " + resp );

                //Parser Json response
                ChannelConfigurationParser parser = new ChannelConfigurationParser(resp);
                // A reply that fails to parse adds nothing, but the round still counts and the
                // sequence moves on.
                if (parser.IsJsonParseOK()) {
                    parser.insertDataToList(channels);
                }

                //Check to see whether this is the last loops or not
                if (mCurrentChannelConfigurationLoops >= mNumOfChannelConfigurationLoops) {
                    //Update Database-----------------------------------------------------------
                    DBClass db = new DBClass(SplashActivity.this);
                    // All rounds' channels are stored in one call once the current round reaches
                    // the total.
                    db.InsertOrUpdateChannelConfiguration(channels);
                    //-------------------------------------------------------------------------
                    mGetConfigState = GetConfigFromGateWayEnum.SendGetUpdateFrequenceCommand;
                } else {
                    mGetConfigState = GetConfigFromGateWayEnum.SendGetChannelConfigCommand;
                }
                mgetConfigHandler.sendEmptyMessage(0);
            }
        }
    }

    private void sendGetUpdateFrequenceCommand() {
        //Sending AT+getUpdateFreq
        Log.d(TAG, "receiveChannelConfigFromGW(): " + COMMAND_GET_UPDATE_FREQ);
        ShutdownAsyncTask shutdownAsyncTask = new ShutdownAsyncTask(mgetConfigHandler,
                COMMAND_GET_UPDATE_FREQ, mServerAddress, mServerPort);
        shutdownAsyncTask.execute();
        // The state changes after execute. This still works because the reply is handled on this
        // thread only after this step returns.
        mGetConfigState = GetConfigFromGateWayEnum.ReceiveUpdateFrequenceFromGW;
        mProgressBar.setProgress(mProgressBar.getProgress() + 10);
    }

    private void receiveUpdateFrequenceFromGW(Message msg) {
        String resp = msg.getData().getString(COMMAND_GET_UPDATE_FREQ);
        if (resp != null && !resp.isEmpty()) {
            Log.d(TAG, "receiveUpdateFrequenceFromGW(): " + resp);
            try {
                mUpdateFrequence = Integer.parseInt(resp);
            } catch (Exception e) {
                e.printStackTrace();
                mUpdateFrequence = 5;
            }
            // With 3 rounds, progress after the frequency step reaches 68 + 10 + 10 = 88.
            mProgressBar.setProgress(mProgressBar.getProgress() + 10);
            mGetConfigState = GetConfigFromGateWayEnum.SendGetDataPVCommand;
            mgetConfigHandler.sendEmptyMessage(0);
        }
    }

    private void sendGetDataPVCommand() {
        //Command to get current Sensor values from Gateway
        Log.d(TAG, "sendGetDataPVCommand(): " + COMMAND_GET_PV_DATA);
        ShutdownAsyncTask shutdownAsyncTask = new ShutdownAsyncTask(mgetConfigHandler,
                COMMAND_GET_PV_DATA, mServerAddress, mServerPort);
        shutdownAsyncTask.execute();
        // This step leaves the progress bar as it is.
        mGetConfigState = GetConfigFromGateWayEnum.ReceiveDataPVFromGW;
    }

    private void receiveDataPVFromGW(Message msg) {
        // Values go into a fresh list rather than channels and are written with a separate update
        // call.
        String resp = msg.getData().getString(COMMAND_GET_PV_DATA);
        if (resp != null && !resp.isEmpty()) {
            Log.d(TAG, "receiveDataPVFromGW(): " + resp);
            //Update resp to database
            List<DBChannel> mItemList = new ArrayList<DBChannel>();
            DataPVParser parser = new DataPVParser(resp);
            // If parsing fails, nothing is written, but the sequence still moves on to the app
            // name.
            if (parser.IsJsonParseOK()) {
                parser.insertDataToList(mItemList);
                //-------Update Database ----------------------------------------
                DBClass db = new DBClass(SplashActivity.this);
                db.updateChanelTempValues(mItemList);
            }
            mGetConfigState = GetConfigFromGateWayEnum.SendGetAppNameCommand;
            mgetConfigHandler.sendEmptyMessage(0);
        }
    }

    private void sendGetAppNameCommand() {
        // This is the last gateway request; the state is set first, and getAppNameFromGW handles
        // the reply.
        mGetConfigState = GetConfigFromGateWayEnum.ReceiveAppNameFromGW;
        Log.d(TAG, "sendGetAppNameCommand(): " + COMMAND_GET_APP_NAME);
        ShutdownAsyncTask shutdownAsyncTask = new ShutdownAsyncTask(mgetConfigHandler,
                COMMAND_GET_APP_NAME, mServerAddress, mServerPort);
        shutdownAsyncTask.execute();
    }

    private void getAppNameFromGW(Message msg) {
        String resp = msg.getData().getString(COMMAND_GET_APP_NAME);
        if (resp != null && !resp.isEmpty()) {
            Log.d(TAG, "getAppNameFromGW(): " + resp );

            //-------Update Database ----------------------------------------
            DBClass db = new DBClass(SplashActivity.this);
            db.updateAppName(resp);
            // The app name is the last step; Finish follows once a non-empty name arrives, and an
            // empty name comes as ERROR, which also jumps to Finish.
            mGetConfigState = GetConfigFromGateWayEnum.Finish;
            // Jumps to 100 whatever the running total was, for example 88 with three rounds.
            mProgressBar.setProgress(100);
            mgetConfigHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Passes the frequency as an int extra; finish then closes the splash screen, so going back
     * from MainActivity does not return here.
     */
    private void finishSplashMode() {
        Intent i = new Intent(this, MainActivity.class);
        //Put update frequency to intent
        i.putExtra(UPDATE_FREQUENCE, mUpdateFrequence);
        startActivity(i);
        finish();
    }

    //Write a fixed gateway address and port to the database
    private void updateConfigurationDB() {
        DBConfigurationClass config = new DBConfigurationClass();
        config.setmGatewayIP("gateway.example");
        config.setmGatewayPort(15010);
        DBClass db = new DBClass(this);
        db.updateOrInsertNewConfiguration(config);
    }
}
