/*
 * Holds one configuration record: an id, an app name, a gateway address and port, a QR code
 * string, and cloud server details (address, name and password). The full constructor fills every
 * field except the app name. Each value can be read or replaced individually through its getter
 * and setter. The no-argument constructor leaves numbers at zero and strings at "".
 */
package vn.com.renvalin.DBUtils;

public class DBConfigurationClass {

    private int mId = 0;
    private String mAppName = "";
    private String mGatewayIP = "";
    private int mGatewayPort = 0;
    private String mQrCode = "";
    private String mCloudIP = "";
    private String mCloudServerName = "";
    private String mCloudPassword = "";

    public  DBConfigurationClass(){}

    /**
     * mAppName is not a parameter here, so it stays "" until setmAppName is called.
     */
    public DBConfigurationClass( int Id, String GatewayIP, int GatewayPort, String QrCode, String CloudIP, String CloudServerName, String CloudPassword){
        this.mId = Id;
        this.mGatewayIP = GatewayIP;
        this.mGatewayPort = GatewayPort;
        this.mQrCode = QrCode;
        this.mCloudIP = CloudIP;
        this.mCloudServerName = CloudServerName;
        this.mCloudPassword = CloudPassword;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public void setmAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void setmGatewayIP(String mGatewayIP) {
        this.mGatewayIP = mGatewayIP;
    }

    public void setmGatewayPort(int mGatewayPort) {
        this.mGatewayPort = mGatewayPort;
    }

    public void setmQrCode(String mQrCode) {
        this.mQrCode = mQrCode;
    }

    public void setmCloudIP(String mCloudIP) { this.mCloudIP = mCloudIP; }

    public void setmCloudServerName(String mCloudServerName) {
        this.mCloudServerName = mCloudServerName;
    }

    public void setmCloudPassword(String mCloudPassword) {
        this.mCloudPassword = mCloudPassword;
    }

    public int getmId() {
        return mId;
    }

    public String getmAppName() {
        return mAppName;
    }

    public String getmGatewayIP() {
        return mGatewayIP;
    }

    public int getmGatewayPort() {
        return mGatewayPort;
    }

    public String getmQrCode() {
        return mQrCode;
    }

    public String getmCloudIP() {
        return mCloudIP;
    }

    public String getmCloudServerName() {
        return mCloudServerName;
    }

    public String getmCloudPassword() {
        return mCloudPassword;
    }
}
