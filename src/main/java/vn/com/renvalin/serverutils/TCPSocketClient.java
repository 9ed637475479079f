/*
 * Opens a TCP socket to the given address and port, sends one command line, and reads a single
 * reply chunk. Connecting and reading each time out after 3000 ms. The reply is decoded as UTF-8
 * and handed to the listener through callbackMessageReceiver once the socket is closed. A failure
 * while reading calls callBackConnectError and then still delivers the reply, which is empty in
 * that case. A failure while connecting reports only the error.
 */
package vn.com.renvalin.serverutils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPSocketClient {
    private static final String TAG = "TCPClient";
    /**
     * These defaults are replaced by the constructor's address and port.
     */
    private String mServerAddress = "device.example";
    private int mServerPort = 10910;
    PrintWriter out;
    BufferedReader in;
    private String command;
    private MessageCallBack listener = null;
    private boolean mRun = false;

    public TCPSocketClient(String command, MessageCallBack listener, String address, int port) {
        this.listener = listener;
        this.command = command;
        mServerAddress = address;
        mServerPort = port;
    }

    public void sendMessage(String message){
        // Nothing is written before run has opened the stream, or after a previous write has
        // failed.
        if (out != null && !out.checkError()) {
            out.println(message);
            out.flush();
        }
    }

    public void stopClient(){
        mRun = false;
    }

    public void run() {
        mRun = true;

        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(mServerAddress, mServerPort), 3000);
            // If the device stays silent for 3000 ms, the read throws and control goes to the
            // inner catch.
            socket.setSoTimeout(3000);
            String reply = "";

            try {
                //send the command
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                this.sendMessage(this.command);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024*4);
                byte[] buffer = new byte[1024*4];
                InputStream inputStream = socket.getInputStream();
                int bytesRead;
                // give the device time to answer, then read a single chunk
                Thread.sleep(300);
                // Only one read is made, so a reply longer than 4096 bytes, or one split across
                // packets, keeps only the part that arrived first.
                if((bytesRead = inputStream.read(buffer)) != -1){
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                    reply += byteArrayOutputStream.toString("UTF-8");
                }
            } catch (Exception e) {
                if(socket!=null) {
                    out.flush();
                    out.close();
                    in.close();
                    socket.close();
                    Thread.sleep(100);
                }
                e.printStackTrace();
                listener.callBackConnectError("Connection Error");
            } finally {
                //the socket must be closed. It is not possible to reconnect to this socket
                // after it is closed, which means a new socket instance has to be created.
                out.flush();
                out.close();
                in.close();
                socket.close();
                Thread.sleep(100);
                // This runs after both success and a read error, so the listener can get an empty
                // reply right after callBackConnectError.
                listener.callbackMessageReceiver(reply);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // This is reached when connecting fails, before any stream exists.
            listener.callBackConnectError("Connection Error");
        }
    }
}
