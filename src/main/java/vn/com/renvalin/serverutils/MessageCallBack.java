/*
 * Callbacks through which a socket client reports a reply or a connection error.
 */
package vn.com.renvalin.serverutils;

public interface MessageCallBack {

    public void callbackMessageReceiver(String message);

    public void callBackConnectError(String message);
}
