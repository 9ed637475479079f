package vn.com.renvalin.serverutils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs one command exchange off the UI thread. The result reaches the Handler as a Bundle keyed by
 * the command, or keyed by CONNECTION_ERROR_STR on failure.
 */
public class ShutdownAsyncTask extends AsyncTask<String, String, TCPSocketClient> implements MessageCallBack {
    private static final String TAG = "ShutdownAsyncTask";
    public static final String CONNECTION_ERROR_STR = "ERROR";

    private String    COMMAND;
    private TCPSocketClient tcpClient;
    private Handler mHandler;
    private String mServerAddress = "";
    private int mServerPort = 0;
    private volatile boolean mErrorSent = false;

    public ShutdownAsyncTask(Handler handler){
        COMMAND = "AT+getPV";
        mHandler = handler;
    }
    public ShutdownAsyncTask(Handler handler, String command, String address, int port){
        COMMAND = command;
        mHandler = handler;
        mServerAddress = address;
        mServerPort = port;
    }

    @Override
    protected TCPSocketClient doInBackground(String... message) {
        //we create a TCPClient object
        try{
            tcpClient = new TCPSocketClient(COMMAND, this, mServerAddress, mServerPort);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        tcpClient.run();
        return null;
    }

    @Override
    protected void onProgressUpdate(String... message) {
        super.onProgressUpdate(message);
        // The exact reply "Command Error", and an empty reply when no error was reported yet, are
        // reported as an error; any other reply goes out under the command key.
        if(message[0].compareTo("Command Error")==0 || (message[0].isEmpty() && !mErrorSent)) sendMessageToHandler(CONNECTION_ERROR_STR, "Connection Error");
        else sendMessageToHandler(COMMAND,message[0]);
        tcpClient.stopClient();
    }

    private void sendMessageToHandler(String key, String message){
        // Empty text is dropped; a silent device's empty reply was already sent as an error.
        if(!message.equals(null) && !message.equals("")) {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(key, message);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void callbackMessageReceiver(String message) {
        // This is called on the worker thread; publishProgress moves the reply to onProgressUpdate
        // on the UI thread.
        publishProgress(message);
    }

    @Override
    public void callBackConnectError(String message) {
        // This is sent straight from the worker thread, which Handler.sendMessage allows.
        mErrorSent = true;
        sendMessageToHandler(CONNECTION_ERROR_STR, message);
    }
}
