/*
 * Shows one screen at a time in the container, chosen from the options menu, and while resumed
 * polls the gateway for PV values with a runnable that reschedules itself. Polls and the GCM id
 * send go out through ShutdownAsyncTask, and their replies come back to mHandler on the main
 * thread. There the PV data is stored and each registered monitor group is told to redraw.
 * onCreate loads the gateway address before it registers or sends the GCM id, and it sets the
 * static activation flag from the stored QR code.
 */
package vn.com.renvalin.plcapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.Configuration.IUserConfig;
import vn.com.renvalin.Configuration.UserConfigFragment;
import vn.com.renvalin.DAIO.DAIOFragment;
import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBConfigurationClass;
import vn.com.renvalin.Event.EventFragment;
import vn.com.renvalin.History.HistoryFragment;
import vn.com.renvalin.JsonParser.DataPVParser;
import vn.com.renvalin.MonitorGroup.IMonitorGroups;
import vn.com.renvalin.MonitorGroup.MonitorFragment;
import vn.com.renvalin.SplashView.SplashActivity;
import vn.com.renvalin.serverutils.ShutdownAsyncTask;

/**
 * Holds the five screens in one container, polls the gateway for PV values every update period,
 * checks the licence and registers the GCM id with the gateway.
 */
public class MainActivity extends FragmentActivity implements IUserConfig {
    private static final String TAG = "MainActivity";
    /**
     * mHandler reads each reply from the message data under the same command text that was sent,
     * so these strings also serve as keys.
     */
    private static final String COMMAND_GET_PV_DATA = "AT+getPV";
    private static final String COMMAND_SEND_REGID = "AT+setGCMID=";
    private static final String SENT_GCM_OK = "OK";
    private static final String GCM_ALREADY_EXIST = "already exist";
    /**
     * The push project's sender id, to be set to the deployment's project; the GCM stand-in in
     * stubs/ accepts any.
     */
    private static final String GCM_SENDER_ID = "plcapp";

    /**
     * True only once a scanned code matches this device. Until then the lists show their first item.
     */
    public static boolean mIsThisApplicationActivated = false;

    private final List<IMonitorGroups> mIMonitorGroups = new ArrayList<IMonitorGroups>();
    private String mServerAddress = "";
    private int mServerPort = 0;
    private int mUpdateFrequence = 5;
    private String mRegID = "";

    /**
     * Created on the main thread, so replies and the polling runnable both run there. A message
     * may carry a PV reply, a GCM reply or neither, and each is looked up separately.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String pvResp = msg.getData().getString(COMMAND_GET_PV_DATA);
            if (pvResp != null) {
                DataPVParser parser = new DataPVParser(pvResp);
                if (parser.IsJsonParseOK()) {
                    List<DBChannel> channels = new ArrayList<DBChannel>();
                    parser.insertDataToList(channels);
                    new DBClass(MainActivity.this).updateChanelTempValues(channels);
                    // Iterates over a copy, so a group that registers or unregisters itself while
                    // redrawing cannot break the loop.
                    for (IMonitorGroups monitorGroups : new ArrayList<IMonitorGroups>(mIMonitorGroups)) {
                        monitorGroups.MonitorGroupsFragmentNeedToUpdateView();
                    }
                }
            }
            // The key includes mRegID, so only the reply to the id last sent by sendRegIDToGateway
            // is found. Both OK and already exist mean the gateway holds the id, and marking it
            // stops later starts from sending it again.
            String gcmResp = msg.getData().getString(COMMAND_SEND_REGID + mRegID);
            if (gcmResp != null && (gcmResp.compareTo(SENT_GCM_OK) == 0 || gcmResp.compareTo(GCM_ALREADY_EXIST) == 0)) {
                new DBClass(MainActivity.this).markGCMIDSentToServer(DBClass.GCM_ALREADY_SENT);
            }
        }
    };

    private final Runnable mGetPVRunnable = new Runnable() {
        @Override
        public void run() {
            new ShutdownAsyncTask(mHandler, COMMAND_GET_PV_DATA, mServerAddress, mServerPort).execute();
            // Each run schedules the next, so polls continue until onPause removes the callback.
            // With the default period of 5 the delay is 5 * 1000L = 5000 ms.
            mHandler.postDelayed(this, mUpdateFrequence * 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUpdateFrequence = getIntent().getIntExtra(SplashActivity.UPDATE_FREQUENCE, 5);

        DBClass db = new DBClass(this);
        setTitle(db.getAppName());
        // This must come before the GCM step below, because sendRegIDToGateway sends to the
        // address and port loaded here.
        userHasBeenConfigApplication();
        CheckApplicationActivated(db.getConfigurationFromDB().getmQrCode());

        String regID = db.getGCMID();
        // With no stored id, one is registered off the main thread, and RegisterGCMTask then
        // stores and sends it.
        if (regID == null || regID.isEmpty()) {
            new RegisterGCMTask().execute();
        } else {
            sendRegIDToGateway(regID);
        }

        // On recreation the fragment manager restores the screen that was shown, so only a first
        // start opens the monitor screen.
        if (savedInstanceState == null) {
            showFragment(new MonitorFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(mGetPVRunnable, mUpdateFrequence * 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mGetPVRunnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_monitor:
                showFragment(new MonitorFragment());
                return true;
            case R.id.action_event:
                showFragment(new EventFragment());
                return true;
            case R.id.action_history:
                showFragment(new HistoryFragment());
                return true;
            case R.id.action_daio:
                showFragment(new DAIOFragment());
                return true;
            case R.id.action_configuration:
                showFragment(new UserConfigFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The new screen replaces the old one without a back stack entry, so Back leaves the activity
     * instead of returning to the previous screen.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void addmIMonitorGroups(IMonitorGroups item) {
        if (!mIMonitorGroups.contains(item)) mIMonitorGroups.add(item);
    }

    public void removemIMonitorGroups(IMonitorGroups item) {
        mIMonitorGroups.remove(item);
    }

    /**
     * Reads the gateway address and port used for polling again from the database.
     */
    @Override
    public void userHasBeenConfigApplication() {
        DBConfigurationClass config = new DBClass(this).getConfigurationFromDB();
        mServerAddress = config.getmGatewayIP();
        mServerPort = config.getmGatewayPort();
    }

    /**
     * The code belongs to this device when it is the SHA-256 hex digest of the device id. Without a
     * device id the application stays not activated.
     */
    public void CheckApplicationActivated(String encryptedIMEI) {
        // Cleared first, so a missing device id, a missing code or any exception leaves the
        // application not activated.
        mIsThisApplicationActivated = false;
        try {
            String deviceID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (deviceID == null || deviceID.isEmpty() || encryptedIMEI == null) return;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(deviceID.getBytes("UTF-8"))) {
                // Each digest byte becomes two lowercase hex digits, with a negative byte such as
                // -1 giving ff, so 32 bytes make 64 characters. The comparison is case-sensitive.
                hex.append(String.format("%02x", b));
            }
            mIsThisApplicationActivated = hex.toString().equals(encryptedIMEI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRegIDToGateway(String regID) {
        // Nothing is sent once the database marks the id as delivered. mRegID is set before
        // sending so that mHandler can build the key the reply arrives under.
        if (!new DBClass(this).isGCMAlreadySentToServer()) {
            mRegID = regID;
            Log.d(TAG, "sendRegIDToGateway(): " + COMMAND_SEND_REGID + regID);
            new ShutdownAsyncTask(mHandler, COMMAND_SEND_REGID + regID, mServerAddress, mServerPort).execute();
        }
    }

    /**
     * Registration runs in the background and its result is handled on the main thread. A failure
     * returns null, so nothing is stored, and the next onCreate finds no id and tries again.
     */
    private class RegisterGCMTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                return GoogleCloudMessaging.getInstance(MainActivity.this).register(GCM_SENDER_ID);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String regID) {
            if (regID == null || regID.isEmpty()) return;
            new DBClass(MainActivity.this).insertGCMRegIDToDB(regID);
            sendRegIDToGateway(regID);
        }
    }
}
