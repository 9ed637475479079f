/*
 * Screen that edits the gateway, cloud server and QR code settings, saves them to the local
 * database on every edit, and can resend the stored registration id to the gateway. onCreateView
 * inflates and wires the fields. onResume fills them from DBClass when a gateway IP is stored, and
 * each watched field's afterTextChanged rebuilds and writes the whole configuration through
 * updateConfigurationDB. The scan button opens MipcaActivityCapture, and onActivityResult puts the
 * scanned text into the QR field and asks MainActivity to check activation. The resend button
 * sends "AT+setGCMID=<id>" through ShutdownAsyncTask. mSendGCMRegisterIDHandler reads the reply
 * under that same command string, which is why the sent id is kept in the regID field.
 */
package vn.com.renvalin.Configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBConfigurationClass;
import vn.com.renvalin.QRCode.MipcaActivityCapture;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;
import vn.com.renvalin.serverutils.ShutdownAsyncTask;

public class UserConfigFragment extends Fragment implements TextWatcher, View.OnClickListener {
    private static final String TAG = "UserConfigFragment";
    /**
     * The id is appended with no separator, and the full command string is also the Bundle key
     * under which the reply is read.
     */
    private static final String COMMAND_SEND_REGID = "AT+setGCMID=";
    /**
     * Either reply counts as success in the handler, matched exactly and case-sensitively through
     * compareTo.
     */
    private static final String SENT_GCM_OK = "OK";
    private static final String GCM_ALREADY_EXIST = "already exist";

    /**
     * Matched in onActivityResult to recognise the scanner's reply.
     */
    private static final int SCANNING_REQUEST_CODE = 1;
    private EditText mEtQrCode;

    private EditText medGatewayIP;
    private EditText medGatewayPort;
    private EditText medCloudServerIP;
    private EditText medCloudServerUserName;
    private EditText medCloudServerPassword;
    /**
     * Shows the stored registration id; it has no text watcher, so its text never triggers a save.
     */
    private EditText medGCMID;

    private IUserConfig mIUserConfig;

    private String resultQRCode = "";
    /**
     * Id last handed to the send task; the handler rebuilds the reply key from it, so it is set
     * before the task starts.
     */
    String regID = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.user_config_layout_fragment, null);
        Button scanButton = (Button) v.findViewById(R.id.kakalotButton);
        // Opens the scanner for a result, which comes back to onActivityResult with
        // SCANNING_REQUEST_CODE.
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNING_REQUEST_CODE);
            }

        });
        mEtQrCode = (EditText) v.findViewById(R.id.et_qrcode);
        medGatewayIP = (EditText) v.findViewById(R.id.et_gateway_ip);
        medGatewayPort = (EditText) v.findViewById(R.id.gateway_port);
        medCloudServerIP = (EditText) v.findViewById(R.id.et_cloud_ip);
        medCloudServerUserName = (EditText) v.findViewById(R.id.et_cloud_user_name);
        medCloudServerPassword = (EditText) v.findViewById(R.id.et_server_password);
        medGCMID = (EditText) v.findViewById(R.id.et_gcm_id);

        // These fields cannot be typed in; they are filled from the database or, for the QR code,
        // from a scan.
        medGatewayIP.setEnabled(false);
        medGatewayPort.setEnabled(false);
        medGCMID.setEnabled(false);
        mEtQrCode.setEnabled(false);

        // Each watched field saves the whole configuration on every change, so typing writes to
        // the database once per keystroke.
        mEtQrCode.addTextChangedListener(this);
        medGatewayIP.addTextChangedListener(this);
        medGatewayPort.addTextChangedListener(this);
        medCloudServerIP.addTextChangedListener(this);
        medCloudServerUserName.addTextChangedListener(this);
        medCloudServerPassword.addTextChangedListener(this);

        Button mSendGCMIDButton = (Button) v.findViewById(R.id.btn_resend_gcm);
        mSendGCMIDButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        DBClass dbClass = new DBClass(getContext());
        DBConfigurationClass configurationDB = dbClass.getConfigurationFromDB();
        // An empty stored gateway IP means no saved configuration, and the fields keep their text;
        // getmGatewayIP must not return null here. Each setText below fires afterTextChanged, so
        // loading also writes the configuration back once per field.
        if (!configurationDB.getmGatewayIP().isEmpty()) {
            medGatewayIP.setText(configurationDB.getmGatewayIP());
            medGatewayPort.setText(String.valueOf(configurationDB.getmGatewayPort()));
            mEtQrCode.setText(configurationDB.getmQrCode());
            medCloudServerIP.setText(configurationDB.getmCloudIP());
            medCloudServerUserName.setText(configurationDB.getmCloudServerName());
            medCloudServerPassword.setText(configurationDB.getmCloudPassword());
            // The registration id is read through its own getGCMID call and is not part of the
            // configuration object.
            medGCMID.setText(new DBClass(getContext()).getGCMID());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                // A cancelled scan leaves the QR field as it was.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String encryptedIMEI = bundle.getString(MipcaActivityCapture.EXTRA_RESULT);
                    // Setting the text fires afterTextChanged, so the scanned value is saved
                    // before the activation check.
                    mEtQrCode.setText(encryptedIMEI);
                    if (encryptedIMEI != null && !encryptedIMEI.isEmpty()) {
                        ((MainActivity) getActivity()).CheckApplicationActivated(encryptedIMEI);
                        if (MainActivity.mIsThisApplicationActivated) {
                            Toast.makeText(getContext(), "Application is registered.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "Licence is not valid.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            // The scan case has no break and falls through to default, which only breaks.
            default:
                break;
        }
    }

    /**
     * Rebuilds the configuration from the current text of every field, overwrites the stored one,
     * then notifies MainActivity; the host activity must be a MainActivity or the cast throws.
     */
    private void updateConfigurationDB() {
        DBConfigurationClass config = new DBConfigurationClass();
        config.setmGatewayIP(medGatewayIP.getText().toString());
        // The port stays 0 when the field is blank or unparsable, e.g. "80a" or "99999999999"
        // throw NumberFormatException, which is caught, and 0 is saved.
        int port = 0;
        try {
            if (!medGatewayPort.getText().toString().trim().isEmpty()) {
                port = Integer.valueOf(medGatewayPort.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        config.setmGatewayPort(port);
        config.setmQrCode(mEtQrCode.getText().toString());
        config.setmCloudIP(medCloudServerIP.getText().toString());
        config.setmCloudServerName(medCloudServerUserName.getText().toString());
        config.setmCloudPassword(medCloudServerPassword.getText().toString());

        new DBClass(getContext()).updateOrInsertNewConfiguration(config);
        ((MainActivity) getActivity()).userHasBeenConfigApplication();
    }

    public void setmIUserConfig(IUserConfig item) {
        mIUserConfig = item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs for user edits and for programmatic setText in onResume and onActivityResult alike.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateConfigurationDB();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resend_gcm:
                // This local regID hides the field of the same name and is copied into it only
                // when a send goes ahead.
                String regID = medGCMID.getText().toString().trim();
                String mServerAddress = "";
                int mServerPort = 0;
                try {
                    mServerAddress = medGatewayIP.getText().toString().trim();
                    // A blank or non-numeric port leaves mServerPort at 0, and the send still
                    // happens if the address and id are present.
                    mServerPort = Integer.valueOf(medGatewayPort.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sending needs a non-empty id and gateway address; the port is not checked.
                if (regID != null && !regID.isEmpty() && mServerAddress != null && !mServerAddress.isEmpty()) {
                    this.regID = regID;
                    Log.d(TAG, "GCM sending to Server: " + COMMAND_SEND_REGID + regID);
                    // The task's reply is delivered to mSendGCMRegisterIDHandler.
                    new ShutdownAsyncTask(mSendGCMRegisterIDHandler, COMMAND_SEND_REGID + regID, mServerAddress, mServerPort).execute();
                }
                break;
        }
    }

    /**
     * The handler is bound to the looper of the thread that creates the fragment, so replies are
     * handled on that thread.
     */
    private Handler mSendGCMRegisterIDHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply is looked up under the exact command sent, e.g. "AT+setGCMID=abc". If
            // regID changed after sending, the key does not match and resp is null.
            String resp = msg.getData().getString(COMMAND_SEND_REGID + regID);
            Log.d(TAG, "GCM Hanlder: " + resp);
            // Once the user has left the screen, the fragment has no context for the toast.
            if (resp == null || !isAdded()){
                return;
            }
            // Any other reply is only logged.
            if ((resp.compareTo(SENT_GCM_OK) == 0) || (resp.compareTo(GCM_ALREADY_EXIST) == 0)){
                Toast.makeText(getContext(), "RegID has been sent.", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "GCM Hanlder: RegID is sent OK");
            }
        }
    };
}
