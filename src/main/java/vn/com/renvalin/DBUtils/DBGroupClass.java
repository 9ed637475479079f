/*
 * Holds a group's identity string, name and location, set together by the constructor or one at a
 * time through setters.
 */
package vn.com.renvalin.DBUtils;

public class DBGroupClass {

    private String mGroup_Identity = "";
    private String mName = "";
    private String mLocation = "";

    public DBGroupClass () {}

    /**
     * Arguments are stored in order as identity, name and location. All three are strings, so
     * swapping them still compiles.
     */
    public DBGroupClass (String Group_Identity, String Name, String Location){
        this.mGroup_Identity = Group_Identity;
        this.mName = Name;
        this.mLocation = Location;
    }

    public void setmGroup_Identity(String mGroup_Identity) {
        this.mGroup_Identity = mGroup_Identity;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getmGroup_Identity() {
        return mGroup_Identity;
    }

    public String getmName() {
        return mName;
    }

    public String getmLocation() {
        return mLocation;
    }
}
