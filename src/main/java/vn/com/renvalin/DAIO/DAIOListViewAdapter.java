/*
 * Binds a list of DAIOModelClass rows to a ListView and sends a digital-output command when a
 * row's button is pressed. getView fills each row with the two keys joined by "/", the analog
 * value, and a button whose background reflects the row's digital state. onClick builds a command
 * asking for the opposite of that state, records it in mSendCommand, and passes it with the server
 * address and port to a ShutdownAsyncTask. The task reports back through mHandler, which either
 * logs the reply or shows a toast. onClick does not change the row's state, so the button keeps
 * its look until the list is updated and redrawn.
 */
package vn.com.renvalin.DAIO;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import vn.com.renvalin.plcapp.R;
import vn.com.renvalin.serverutils.ShutdownAsyncTask;

public class DAIOListViewAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "DAIOListViewAdapter";
    private static final String COMMAND_SETDIO = "AT+setDIO=";
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up on the next
     * getCount or getView.
     */
    private List<DAIOModelClass> mRows;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private String mServerAddress = "";
    /**
     * Last command sent. mHandler uses it as the Bundle key for the reply, so if a second click
     * happens before the first reply arrives, that reply is looked up under the newer command.
     */
    private String mSendCommand = "";
    private int mServerPort = 0;
    public DAIOListViewAdapter(Activity act, List<DAIOModelClass> elements, String address, int port) {
        this.mRows = elements;
        this.mActivity = act;
        this.mServerAddress = address;
        this.mServerPort = port;

    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Looked up once on the first getView call and reused for every later row.
        if(mLayoutInflater == null){
            mLayoutInflater =(LayoutInflater)  mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A recycled row is reused as is; only a null convertView is inflated, without a parent.
        if(convertView ==null){
            convertView = mLayoutInflater.inflate(R.layout.dio_row_listview_layout, null);
        }
        TextView channelIDView = convertView.findViewById(R.id.tv_daio_channel_id);
        TextView channelNameView = convertView.findViewById(R.id.tv_daio_channel_name);
        TextView channelValueView = convertView.findViewById(R.id.tv_channel_ao_value);
        Button channelBtn = (Button) convertView.findViewById(R.id.daio_button);
        // Recycled views keep their old tag, so the position is set on every bind; onClick relies
        // on it to find the row.
        channelBtn.setTag(position);
        channelNameView.setText(mRows.get(position).getmDAIOkey() + "/" + mRows.get(position).getmDIOkey());
        channelValueView.setText(String.valueOf(mRows.get(position).getmAOValue()));
        if (mRows.get(position).getmDIValue() == true) {
            // API 21 and above use the theme-aware getDrawable overload; older levels use the
            // one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                channelBtn.setBackground(mActivity.getResources()
                        .getDrawable(R.drawable.pressed_power_button, mActivity.getTheme()));
            }else{
                channelBtn.setBackground(mActivity.getResources()
                        .getDrawable(R.drawable.pressed_power_button));
            }
        }else {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                channelBtn.setBackground(mActivity.getResources()
                        .getDrawable(R.drawable.normal_power_button, mActivity.getTheme()));
            }else{
                channelBtn.setBackground(mActivity.getResources()
                        .getDrawable(R.drawable.normal_power_button));
            }
        }
        channelBtn.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds a boxed Integer, which the cast unboxes.
        int position = (int) v.getTag();
        // Channels are 1-based on the device; the command toggles the current state
        String sendCommand = COMMAND_SETDIO + String.valueOf(position + 1) + ",";
        // For example, position 2 with state false gives "AT+setDIO=3,1".
        if (mRows.get(position).getmDIValue() == false) {
            sendCommand += "1";
        }else {
            sendCommand += "0";
        }
        Log.d(TAG, "onClick " + sendCommand);
        this.mSendCommand = sendCommand;
        ShutdownAsyncTask shutdownAsyncTask = new ShutdownAsyncTask(mHandler, sendCommand, mServerAddress, mServerPort);
        shutdownAsyncTask.execute();
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            String errorResp = msg.getData().getString(ShutdownAsyncTask.CONNECTION_ERROR_STR);
            // A null or empty error string counts as success.
            if (errorResp == null || errorResp.isEmpty()) {
                String resp = msg.getData().getString(mSendCommand);
                Log.d(TAG, "mHandlerForSendAck(): " + resp);

            }else{
                Toast.makeText(mActivity, "Connection Error", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
