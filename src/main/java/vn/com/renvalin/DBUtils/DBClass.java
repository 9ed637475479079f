/*
 * Keeps a SQLite store of three tables: groups, channels, and a configuration table that the code
 * treats as a single row. Most public methods get the helper's writable database, run one query or
 * write, and close it in a finally block, so each call stands alone and helpers called from
 * another method open and close their own connection. Channel rows are found by channel key:
 * InsertOrUpdateChannelConfiguration makes the table match an incoming list,
 * updateChanelTempValues writes readings, and setChannelIsInChart marks rows that
 * getAllChannelsForChartDrawing returns. For the GCM id, insertGCMRegIDToDB stores a new id and
 * resets its sent flag, and markGCMIDSentToServer sets the flag later. Most failures are caught,
 * printed and turned into an empty list, null, an empty string, a default object or an
 * UpdateDBFinishStateEnum value.
 */
package vn.com.renvalin.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import vn.com.renvalin.History.HistorySettingRow;

/**
 * The helper creates the schema on first open and rebuilds it on a version change; the public
 * methods need only a Context.
 */
public class DBClass extends SQLiteOpenHelper {

    /**
     * updateChannelInfo reads this limit and refuses to move a channel into a group that already
     * has this many channels.
     */
    public static final int MAX_CHANNELS_PER_GROUP = 10;
    private static final String DATABASE_NAME = "plc_app_db";
    /**
     * Raising this value makes onUpgrade drop and recreate every table on devices with an older
     * file.
     */
    private static final int DATABASE_VERSION = 3;

    // Group table name
    private static final String GROUP_TABLE_NAME = "group_tb";

    // Group Table Columns names
    private static final String GROUP_ID = "id";
    /**
     * Text key used to find a group in getGroupFromGroupID and updateGroupLocationInfo; it is
     * separate from the integer primary key in GROUP_ID.
     */
    private static final String GROUP_IDENTIFY = "group_identify";
    private static final String GROUP_NAME = "group_name";
    private static final String GROUP_LOCATION = "group_location";

    // Channel table name
    private static final String CHANNEL_TABLE_NAME = "channel_tb";

    // Channel Table Columns names
    private static final String CHANNEL_ID = "id";
    /**
     * Stores the value that getAllChannelsByGroupID filters on; updateChannelInfo trims it before
     * comparing a channel's current group with its target group.
     */
    private static final String CHANNEL_GROUP_ID = "group_id";
    /**
     * Key that the temperature, chart-flag, configuration and delete methods use to find channel
     * rows; an update matches every row with the same key.
     */
    private static final String CHANNEL_KEY = "channel_key";
    private static final String CHANNEL_AREA_NAME = "area_name";
    /**
     * The schema stores this exact string as the column name, so changing it changes the table and
     * needs a version bump.
     */
    private static final String CHANNEL_USER_DEFINE_AREA_NAME = "user_define_are_name";
    private static final String CHANNEL_UNIT = "unit";
    private static final String CHANNEL_MIN_ALARM_STR = "min_alarm_str";
    private static final String CHANNEL_MAX_ALARM_STR = "max_alarm_str";
    /**
     * Stored as REAL and written by updateChanelTempValue; the list readers parse it back with
     * Double.parseDouble.
     */
    private static final String CHANNEL_TEMP_VALUE = "temp_value";
    private static final String CHANNEL_MIN_TEMP = "min_temp";
    private static final String CHANNEL_MAX_TEMP = "max_temp";
    private static final String CHANNEL_MIN_ALARM = "min_alarm";
    private static final String CHANNEL_MAX_ALARM = "max_alarm";
    /**
     * addChannelInfoToDB does not write this column, so a new channel stays NULL and is left out
     * of getAllChannelsForChartDrawing until setChannelIsInChart stores 1.
     */
    private static final String CHANNEL_IS_FOR_CHART = "is_chart_drawing";

    // configuration table name
    private static final String CONFIG_TABLE_NAME = "configuration_tb";

    // Confuration Table Columns names
    private static final String CONFIG_ID = "id";
    private static final String CONFIG_APP_NAME = "app_name";
    private static final String CONFIG_GATEWAY_IP = "gateway_ip";
    private static final String CONFIG_GATEWAY_PORT = "gateway_port";
    private static final String CONFIG_QRCODE = "qr_code";
    private static final String CONFIG_CLOUD_IP = "cloud_ip";
    private static final String CONFIG_CLOUND_SERVERNAME = "cloud_server_name";
    private static final String CONFIG_CLOUD_PASSWORD = "cloud_password";
    private static final String CONFIG_GCM_REG_ID = "gcm_id";
    /**
     * Holds GCM_NOT_SENT_YET after insertGCMRegIDToDB stores a new id, and whatever marker
     * markGCMIDSentToServer writes afterwards.
     */
    private static final String CONFIG_GCM_ID_SENT = "is_gcm_id_sent";

    /**
     * isGCMAlreadySentToServer treats only GCM_ALREADY_SENT as sent, so any other stored value
     * reads as not sent.
     */
    public static final int GCM_NOT_SENT_YET = 0;
    public static final int GCM_ALREADY_SENT = 1;

    /**
     * Result codes from the group and channel update methods; none is only the starting value and
     * is never returned as a final result.
     */
    public static enum UpdateDBFinishStateEnum {
        none,
        successful,
        un_successful,
        un_successful_duplicated,
        db_error,
        over_max_channels_per_channel
    }

    // Group table create statement
    private static final String CREATE_GROUP_TABLE = "CREATE TABLE "
            + GROUP_TABLE_NAME + " (" + GROUP_ID + " INTEGER PRIMARY KEY,"
            + GROUP_IDENTIFY + " TEXT," + GROUP_NAME + " TEXT,"
            + GROUP_LOCATION + " TEXT)";

    // Channel table create statement
    private static final String CREATE_CHANNEL_TABLE = "CREATE TABLE "
            + CHANNEL_TABLE_NAME + " (" + CHANNEL_ID + " INTEGER PRIMARY KEY,"
            + CHANNEL_GROUP_ID + " INTEGER," + CHANNEL_KEY + " TEXT,"
            + CHANNEL_AREA_NAME + " TEXT," + CHANNEL_USER_DEFINE_AREA_NAME + " TEXT,"
            + CHANNEL_UNIT + " TEXT," + CHANNEL_MIN_ALARM_STR + " TEXT,"
            + CHANNEL_MAX_ALARM_STR + " TEXT," + CHANNEL_TEMP_VALUE + " REAL,"
            + CHANNEL_MIN_TEMP + " INTEGER," + CHANNEL_MAX_TEMP + " INTEGER,"
            + CHANNEL_MIN_ALARM + " INTEGER," + CHANNEL_MAX_ALARM + " INTEGER,"
            + CHANNEL_IS_FOR_CHART + " INTEGER)";

    // configuration table create statement
    private static final String CREATE_CONFIGURATION_TABLE = "CREATE TABLE "
            + CONFIG_TABLE_NAME + " (" + CONFIG_ID + " INTEGER PRIMARY KEY,"
            + CONFIG_APP_NAME + " TEXT," + CONFIG_GATEWAY_IP + " TEXT,"
            + CONFIG_GATEWAY_PORT + " INTEGER," + CONFIG_QRCODE + " TEXT,"
            + CONFIG_CLOUD_IP + " TEXT," + CONFIG_CLOUND_SERVERNAME + " TEXT,"
            + CONFIG_CLOUD_PASSWORD + " TEXT," + CONFIG_GCM_REG_ID + " TEXT,"
            + CONFIG_GCM_ID_SENT + " INTEGER)";

    /**
     * Passing a null cursor factory gives the default cursor; no file is opened until the first
     * getWritableDatabase call.
     */
    public DBClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The framework calls onCreate only when the database file does not exist yet, so these
        // statements run once per install or after onUpgrade.
        sqLiteDatabase.execSQL(CREATE_GROUP_TABLE);
        sqLiteDatabase.execSQL(CREATE_CHANNEL_TABLE);
        sqLiteDatabase.execSQL(CREATE_CONFIGURATION_TABLE);
    }

    /**
     * An upgrade does not migrate data: all three tables are dropped and rebuilt, so groups,
     * channels and configuration are lost when DATABASE_VERSION rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop older table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CONFIG_TABLE_NAME);

        // Create tables again
        onCreate(sqLiteDatabase);
    }

    // Inserting new group
    public void addGroupInfoToDB(DBGroupClass row) {
        // No duplicate check is made, so adding the same group identify twice gives two rows, and
        // getGroupFromGroupID then returns the later one.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(GROUP_IDENTIFY, row.getmGroup_Identity());
        values.put(GROUP_NAME, row.getmName());
        values.put(GROUP_LOCATION, row.getmLocation());

        // Inserting Row
        db.insert(GROUP_TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    // Getting All Group Info
    public List<DBGroupClass> getAllGroups() {
        // Reads every group row in table order and builds one DBGroupClass from the identify, name
        // and location of each row.
        List<DBGroupClass> groupList = new ArrayList<DBGroupClass>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + GROUP_TABLE_NAME;

        Cursor cursor = null;
        // looping through all rows and adding to list
        try {
            cursor = db.rawQuery(selectQuery, null);
            // moveToFirst returns false on an empty table, so the loop is skipped and the empty
            // list is returned.
            if (cursor.moveToFirst()) {
                do {
                    DBGroupClass group = new DBGroupClass(
                            cursor.getString(cursor.
                                    getColumnIndex(GROUP_IDENTIFY)),
                            cursor.getString(cursor.
                                    getColumnIndex(GROUP_NAME)),
                            cursor.getString(cursor.
                                    getColumnIndex(GROUP_LOCATION)));
                    // Adding group to list
                    groupList.add(group);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any read error discards rows already gathered and returns a fresh empty list.
            return new ArrayList<DBGroupClass>();
        } finally {
            // Closing here runs on both the normal path and the error path, so no connection stays
            // open after the method returns.
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }

        // return list
        return groupList;
    }

    // Getting the group with the given identify, the last match wins
    public DBGroupClass getGroupFromGroupID(String keyID) {
        // Returned unchanged when no row matches, so callers get a blank group instead of null.
        DBGroupClass ret = new DBGroupClass();

        String selectQuery = "SELECT  * FROM " + GROUP_TABLE_NAME +
                " WHERE " + GROUP_IDENTIFY + " == ?";

        SQLiteDatabase db = this.getWritableDatabase();

        // This query has no try block, so an exception from rawQuery or a column read goes to the
        // caller.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(keyID)});

        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                DBGroupClass group = new DBGroupClass(
                        cursor.getString(cursor.
                                getColumnIndex(GROUP_IDENTIFY)),
                        cursor.getString(cursor.
                                getColumnIndex(GROUP_NAME)),
                        cursor.getString(cursor.
                                getColumnIndex(GROUP_LOCATION)));
                // Each matching row replaces the previous one; with identifies "A" stored twice,
                // the second row's name and location are returned.
                ret = group;
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        if (cursor != null)
            cursor.close();

        // return group
        return ret;
    }

    /**
     * Renames a group only when a group with the old name exists and no group already uses the new
     * name.
     */
    public UpdateDBFinishStateEnum updateGroupNameInfo(
            String fromValue,
            String toValue) {

        UpdateDBFinishStateEnum retValue = UpdateDBFinishStateEnum.none;

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQueryFrom = "SELECT  * FROM " + GROUP_TABLE_NAME +
                " WHERE " + GROUP_NAME + " == ?";
        // Same statement as the one above; it runs with toValue to find out whether the new name
        // is already taken.
        String selectQueryTo = "SELECT  * FROM " + GROUP_TABLE_NAME +
                " WHERE " + GROUP_NAME + " == ?";

        Cursor cursorFrom = null;
        Cursor cursorTo = null;

        try {
            // NOTE: Check duplicate value here
            cursorFrom = db.rawQuery(selectQueryFrom, new String[]{String.valueOf(fromValue)});
            cursorTo = db.rawQuery(selectQueryTo, new String[]{String.valueOf(toValue)});

            // Example: with groups named "Hall" and "Lab", renaming "Hall" to "Store" updates the
            // row, while renaming "Hall" to "Lab" or "Hall" to "Hall" finds the target name and
            // goes to the else branch.
            if (cursorFrom.moveToFirst() && (!cursorTo.moveToFirst())) {
                ContentValues values = new ContentValues();
                // TODO: Does we need update here?
                values.put(GROUP_IDENTIFY,
                        cursorFrom.getString(cursorFrom.
                                getColumnIndex(GROUP_IDENTIFY)));
                // Identify and location are copied back from the found row, so only the name
                // changes; the row is chosen by its primary key, so only the first group with the
                // old name is renamed.
                values.put(GROUP_NAME, toValue);
                values.put(GROUP_LOCATION,
                        cursorFrom.getString(cursorFrom.
                                getColumnIndex(GROUP_LOCATION)));

                // updating row
                if (db.update(
                        GROUP_TABLE_NAME,
                        values,
                        GROUP_ID + " = ? ",
                        new String[]{cursorFrom.getString(cursorFrom.
                                getColumnIndex(GROUP_ID))}) != 0)
                    retValue = UpdateDBFinishStateEnum.successful;
                else
                    retValue = UpdateDBFinishStateEnum.un_successful;
            } else {
                // This branch also runs when no group has the old name, so that case returns
                // un_successful_duplicated as well.
                retValue = UpdateDBFinishStateEnum.un_successful_duplicated;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning inside catch still runs the finally block, so the connection and both
            // cursors are closed.
            return UpdateDBFinishStateEnum.db_error;
        } finally {
            db.close(); // Closing database connection
            if (cursorFrom != null)
                cursorFrom.close();
            if (cursorTo != null)
                cursorTo.close();
        }

        return retValue;
    }


    /**
     * Finds the group by its identify and rewrites only its location, keeping identify and name as
     * read.
     */
    public UpdateDBFinishStateEnum updateGroupLocationInfo(String keyID,
                                                           String location) {
        // NOTE: Need to check key valid in other methods
        UpdateDBFinishStateEnum retValue = UpdateDBFinishStateEnum.none;

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQueryFrom = "SELECT  * FROM " + GROUP_TABLE_NAME +
                " WHERE " + GROUP_IDENTIFY + " == ?";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQueryFrom, new String[]{String.valueOf(keyID)});

            // If several groups share the identify, only the first row returned is updated, chosen
            // by its primary key.
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                // TODO: Does we need update here?
                values.put(GROUP_IDENTIFY,
                        cursor.getString(cursor.
                                getColumnIndex(GROUP_IDENTIFY)));
                values.put(GROUP_NAME,
                        cursor.getString(cursor.
                                getColumnIndex(GROUP_NAME)));
                values.put(GROUP_LOCATION, location);

                // updating row
                if (db.update(GROUP_TABLE_NAME,
                        values,
                        GROUP_ID + " = ?",
                        new String[]{cursor.getString(cursor.
                                getColumnIndex(GROUP_ID))}) != 0) {
                    retValue = UpdateDBFinishStateEnum.successful;
                } else {
                    retValue = UpdateDBFinishStateEnum.un_successful;
                }
            } else {
                // An unknown identify returns un_successful, the same code as an update that
                // changed no rows.
                retValue = UpdateDBFinishStateEnum.un_successful;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return UpdateDBFinishStateEnum.db_error;
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }

        return retValue;
    }

    // Inserting new channel
    private void addChannelInfoToDB(DBChannel row) {
        // TODO: Need check this in other methods
        // channel key = channel name
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // User-defined area name and chart flag are not written here, so both stay NULL in a
            // new channel row.
            ContentValues values = new ContentValues();
            values.put(CHANNEL_GROUP_ID, row.getmGroupId());
            values.put(CHANNEL_KEY, row.getmChannelKey());
            values.put(CHANNEL_AREA_NAME, row.getmAreaName());
            values.put(CHANNEL_UNIT, row.getmUnit());
            values.put(CHANNEL_TEMP_VALUE, row.getmTempValue());
            values.put(CHANNEL_MIN_TEMP, row.getmMinTemp());
            values.put(CHANNEL_MAX_TEMP, row.getmMaxTemp());
            values.put(CHANNEL_MIN_ALARM, row.getmMinAlarm());
            values.put(CHANNEL_MAX_ALARM, row.getmMaxAlarm());
            values.put(CHANNEL_MIN_ALARM_STR, row.getmMinAlarmStr());
            values.put(CHANNEL_MAX_ALARM_STR, row.getmMaxAlarmStr());

            // Inserting Row
            db.insert(CHANNEL_TABLE_NAME, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
        }
    }

    // Getting All Channel Info
    public List<DBChannel> getAllChannels() {
        // Reads every channel row into a DBChannel, parsing the numeric columns from their string
        // form.
        List<DBChannel> list = new ArrayList<DBChannel>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME;

        Cursor cursor = null;
        // looping through all rows and adding to list
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // A NULL in any parsed column, such as min_temp, makes parseInt throw; the
                    // catch then returns an empty list for the whole table, not just that row.
                    DBChannel group = new DBChannel(
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_ID))),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_GROUP_ID)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_KEY)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_AREA_NAME)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_USER_DEFINE_AREA_NAME)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_UNIT)),
                            Double.parseDouble(cursor.getString(cursor.
                                    getColumnIndex(CHANNEL_TEMP_VALUE))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MIN_TEMP))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MAX_TEMP))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MIN_ALARM))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MAX_ALARM))),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_MIN_ALARM_STR)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_MAX_ALARM_STR)));
                    // Adding channel to list
                    list.add(group);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rows built before the failure are dropped, so callers see either every channel or
            // none.
            return new ArrayList<DBChannel>();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }

        // return list
        return list;
    }

    // Getting all channels of a group
    public List<DBChannel> getAllChannelsByGroupID(String key) {
        // Matches group_id exactly without trimming; updateChannelInfo trims the id before calling
        // this.
        List<DBChannel> channelList = new ArrayList<DBChannel>();

        String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME +
                " WHERE " + CHANNEL_GROUP_ID + " == ?";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = null;

        // looping through all rows and adding to list
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});
            if (cursor.moveToFirst()) {
                do {
                    DBChannel channel = new DBChannel(
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_ID))),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_GROUP_ID)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_KEY)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_AREA_NAME)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_USER_DEFINE_AREA_NAME)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_UNIT)),
                            Double.parseDouble(cursor.getString(cursor.
                                    getColumnIndex(CHANNEL_TEMP_VALUE))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MIN_TEMP))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MAX_TEMP))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MIN_ALARM))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MAX_ALARM))),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_MIN_ALARM_STR)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_MAX_ALARM_STR)));
                    // Adding channel to list
                    channelList.add(channel);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<DBChannel>();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }

        return channelList;
    }

    // Getting All Channels for drawing chart
    public List<DBChannel> getAllChannelsForChartDrawing() {
        // Returns only the channels whose chart flag equals 1, built the same way as in
        // getAllChannels.
        List<DBChannel> ret = new ArrayList<>();

        // TODO: Need handle resources only using one static writable db
        String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME +
                " WHERE " + CHANNEL_IS_FOR_CHART + " == '1'";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = null;

        // looping through all rows and adding to list
        try {
            // The chart column has INTEGER affinity, so SQLite compares the text literal '1' as
            // the number 1 and matches rows flagged by setChannelIsInChart(1, key).
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    DBChannel channel = new DBChannel(
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_ID))),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_GROUP_ID)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_KEY)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_AREA_NAME)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_USER_DEFINE_AREA_NAME)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_UNIT)),
                            Double.parseDouble(cursor.getString(cursor.
                                    getColumnIndex(CHANNEL_TEMP_VALUE))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MIN_TEMP))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MAX_TEMP))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MIN_ALARM))),
                            Integer.parseInt(cursor.
                                    getString(cursor.getColumnIndex(CHANNEL_MAX_ALARM))),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_MIN_ALARM_STR)),
                            cursor.getString(cursor.getColumnIndex(CHANNEL_MAX_ALARM_STR)));
                    // Adding channel info to list
                    ret.add(channel);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }

        return ret;
    }

    /**
     * Updates a channel by its integer id, first checking that a move to another group stays
     * within MAX_CHANNELS_PER_GROUP.
     */
    public UpdateDBFinishStateEnum updateChannelInfo(DBChannel row) {
        UpdateDBFinishStateEnum retValue = UpdateDBFinishStateEnum.none;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = null;

        // Check max channels per group
        try {
            // The id is joined into the SQL text here, not bound as an argument; a missing id
            // leaves the cursor empty and skips the group check.
            String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME +
                    " WHERE " + CHANNEL_ID + " == '" +
                    row.getmID() + "'";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // Check source group id and target group id
                if (cursor.getString(cursor.getColumnIndex(CHANNEL_GROUP_ID)).trim().
                        compareTo(row.getmGroupId().trim()) != 0) {
                    List<DBChannel> chanels =
                            getAllChannelsByGroupID(row.getmGroupId().trim());
                    // Example: moving a channel into a group that already holds 10 channels
                    // returns over_max_channels_per_channel, while a group with 9 lets the update
                    // go ahead.
                    if (chanels.size() >= MAX_CHANNELS_PER_GROUP) {
                        return UpdateDBFinishStateEnum.over_max_channels_per_channel;
                    }
                }
            }
        } catch (Exception ex) {
            // An error during the check is only printed, and the method goes on to the update
            // below without the limit being checked.
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }

        try {
            // The first finally closed the connection, so a writable database is fetched again for
            // the update.
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CHANNEL_GROUP_ID, row.getmGroupId());
            // An empty user-defined name writes the area name; otherwise only the user-defined
            // name is written and the stored area name is kept. A null name throws here and gives
            // db_error.
            if (row.getmUserDefineAreaName().isEmpty())
                values.put(CHANNEL_AREA_NAME, row.getmAreaName());
            else
                values.put(CHANNEL_USER_DEFINE_AREA_NAME, row.getmUserDefineAreaName());
            values.put(CHANNEL_UNIT, row.getmUnit());
            // NOTE min alarm, max alarm does not editable
            values.put(CHANNEL_MIN_TEMP, row.getmMinTemp());
            // Min and max alarm integers are left alone; only the temperature limits and the two
            // alarm strings are written.
            values.put(CHANNEL_MAX_TEMP, row.getmMaxTemp());
            values.put(CHANNEL_MIN_ALARM_STR, row.getmMinAlarmStr());
            values.put(CHANNEL_MAX_ALARM_STR, row.getmMaxAlarmStr());

            // updating row
            if (db.update(CHANNEL_TABLE_NAME,
                    values,
                    CHANNEL_ID + " = ?",
                    new String[]{String.valueOf(row.getmID())}) != 0) {
                retValue = UpdateDBFinishStateEnum.successful;
            } else {
                retValue = UpdateDBFinishStateEnum.un_successful;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            retValue = UpdateDBFinishStateEnum.db_error;
        } finally {
            db.close(); // Closing database connection
        }

        return retValue;
    }

    /**
     * Writes only the temperature reading, matched by channel key; a key with no row changes
     * nothing and reports nothing.
     */
    private void updateChanelTempValue(DBChannel row) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(CHANNEL_TEMP_VALUE, row.getmTempValue());

            // updating row
            db.update(CHANNEL_TABLE_NAME,
                    values,
                    CHANNEL_KEY + " = ?",
                    new String[]{row.getmChannelKey()});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
        }
    }

    /**
     * Each element opens and closes its own connection through updateChanelTempValue, one update
     * per element, in list order.
     */
    public void updateChanelTempValues(List<DBChannel> list) {
        for (int i = 0; i < list.size(); i++) {
            updateChanelTempValue(list.get(i));
        }
    }

    /**
     * Returns true when at least one channel row has exactly this key; a lookup error also returns
     * false.
     */
    public boolean isChannelByKeyAlreadyAdded(String jsonKey) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME +
                " WHERE " + CHANNEL_KEY + " == ?";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(jsonKey)});

            // The row's values are not read; only whether a first row exists matters.
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the user-defined name when it is set and not empty, otherwise the area name from the
     * first row with this key.
     */
    public String getChannelNameFromChannelKey(String key) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME +
                " WHERE " + CHANNEL_KEY + " == ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});
        try {
            if (cursor.moveToFirst()) {
                String userDefName =
                        cursor.getString(
                                cursor.getColumnIndex(CHANNEL_USER_DEFINE_AREA_NAME));
                // Example: a row with user name "Boiler" and area name "Zone 3" gives "Boiler";
                // with a NULL or empty user name it gives "Zone 3".
                if (!(userDefName == null || userDefName.isEmpty()))
                    return userDefName;
                else
                    return cursor.getString(
                            cursor.getColumnIndex(CHANNEL_AREA_NAME));
            } else {
                // An unknown key and a read error both return null here, unlike the alarm getters,
                // which return an empty string.
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the integer min_alarm column as a string, or an empty string when the key is unknown
     * or the read fails.
     */
    public String getChannelMinAlarm(String key) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME +
                " WHERE " + CHANNEL_KEY + " == ?";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});
            if (cursor.moveToFirst()) {
                return cursor.getString(
                        cursor.getColumnIndex(CHANNEL_MIN_ALARM));
            } else {
                // Callers cannot tell an unknown key from a read error, since both give an empty
                // string.
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Same lookup as getChannelMinAlarm but reads max_alarm.
     */
    public String getChannelMaxAlarm(String key) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME +
                " WHERE " + CHANNEL_KEY + " == ?";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});
            if (cursor.moveToFirst()) {
                return cursor.getString(
                        cursor.getColumnIndex(CHANNEL_MAX_ALARM));
            } else {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds one HistorySettingRow per channel with its key, its display name (user-defined name,
     * or area name when that is empty) and its chart flag.
     */
    public List<HistorySettingRow> getAllChannelsInfoForDrawingChart() {
        List<HistorySettingRow> ret = new ArrayList<>();

        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + CHANNEL_TABLE_NAME;

        Cursor cursor = null;
        // looping through all rows and adding to list
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String channelID = cursor.
                            getString(cursor.getColumnIndex(CHANNEL_KEY));
                    String channelName = cursor.
                            getString(cursor.getColumnIndex(CHANNEL_USER_DEFINE_AREA_NAME));
                    if (channelName == null || channelName.isEmpty())
                        channelName = cursor.
                                getString(cursor.getColumnIndex(CHANNEL_AREA_NAME));
                    // getInt is used here, unlike the string parsing in the channel lists, so a
                    // NULL flag does not throw.
                    int isForDrawing = cursor.
                            getInt(cursor.getColumnIndex(CHANNEL_IS_FOR_CHART));

                    HistorySettingRow row = new HistorySettingRow(channelID, channelName, isForDrawing);
                    // Adding row to list
                    ret.add(row);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Unlike the other list readers, this error path returns the rows gathered before the
            // failure instead of an empty list.
            return ret;
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }

        return ret;
    }

    /**
     * Stores draw in the chart flag of every row with this key; getAllChannelsForChartDrawing
     * returns the rows only when draw is 1.
     */
    public void setChannelIsInChart(int draw, String keyID) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(CHANNEL_IS_FOR_CHART, draw);

            // updating row
            db.update(CHANNEL_TABLE_NAME,
                    values,
                    CHANNEL_KEY + " = ?",
                    new String[]{keyID});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
        }
    }

    /**
     * Writes area name and the two alarm integers by channel key, leaving user-defined name, unit,
     * limits, reading and chart flag untouched.
     */
    public void updateChanelConfiguration(DBChannel row) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(CHANNEL_AREA_NAME, row.getmAreaName());
            values.put(CHANNEL_MIN_ALARM, row.getmMinAlarm());
            values.put(CHANNEL_MAX_ALARM, row.getmMaxAlarm());

            // updating row
            db.update(CHANNEL_TABLE_NAME,
                    values,
                    CHANNEL_KEY + " = ?",
                    new String[]{row.getmChannelKey()});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
        }
    }

    /**
     * Removes every channel row with exactly this key; used only by the sync in
     * InsertOrUpdateChannelConfiguration.
     */
    private void deleteChannelByKey(String key) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.delete(CHANNEL_TABLE_NAME,
                    CHANNEL_KEY + " = ?",
                    new String[]{key});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
        }
    }

    /**
     * Makes the channel table match the given list: keys not yet stored are inserted, stored keys
     * get their configuration updated, and stored keys absent from the list are deleted.
     */
    public void InsertOrUpdateChannelConfiguration(List<DBChannel> dbChannelList) {
        int i;
        // 1. If update new channel to db
        for (i = 0; i < dbChannelList.size(); i++) {
            // Each lookup and write opens and closes its own connection; duplicate keys in the
            // list insert the first copy and update it with each later copy.
            if (!isChannelByKeyAlreadyAdded(dbChannelList.get(i).getmChannelKey()))
                addChannelInfoToDB(dbChannelList.get(i));
            else
                updateChanelConfiguration(dbChannelList.get(i));
        }

        // 2. Get all channels currently in db
        List<DBChannel> dbChannelList_inDB = getAllChannels();

        // 3. Delete un-sync channels
        for (i = 0; i < dbChannelList_inDB.size(); i++) {
            // The stored list is read after the inserts, so new rows are included; if
            // getAllChannels fails and returns empty, nothing is deleted.
            boolean isChannelSyncWithGW = false;
            for (int j = 0; j < dbChannelList.size(); j++) {
                // Keys are compared trimmed here but looked up exactly in step 1. Example: stored
                // k1 and k3 with incoming k1 and k2 updates k1, inserts k2 and deletes k3.
                if (dbChannelList_inDB.get(i).getmChannelKey().trim().
                        compareTo(dbChannelList.get(j).getmChannelKey().trim()) == 0) {
                    isChannelSyncWithGW = true;
                    break;
                }
            }

            if (!isChannelSyncWithGW) {
                // Deleting by key removes every stored row with that key, including duplicates of
                // it.
                deleteChannelByKey(dbChannelList_inDB.get(i).getmChannelKey());
            }
        }
    }

    // Insert configuration to DB
    public void insertConfigurationToDB(SQLiteDatabase db, DBConfigurationClass config) {
        // Uses the connection the caller passes in and does not close it; the caller keeps
        // ownership and closes it.
        try {
            ContentValues values = new ContentValues();
            values.put(CONFIG_APP_NAME, config.getmAppName());
            values.put(CONFIG_GATEWAY_IP, config.getmGatewayIP());
            values.put(CONFIG_GATEWAY_PORT, config.getmGatewayPort());
            values.put(CONFIG_QRCODE, config.getmQrCode());
            values.put(CONFIG_CLOUD_IP, config.getmCloudIP());
            values.put(CONFIG_CLOUND_SERVERNAME, config.getmCloudServerName());
            // The GCM id and sent flag are not written, so a row inserted here has both NULL until
            // insertGCMRegIDToDB runs.
            values.put(CONFIG_CLOUD_PASSWORD, config.getmCloudPassword());

            // Inserting Row
            db.insert(CONFIG_TABLE_NAME, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Getting configuration info
    public DBConfigurationClass getConfigurationFromDB() {
        // Reads the first configuration row into a new DBConfigurationClass; with no row, the
        // fresh default object is returned.
        DBConfigurationClass dbcc = new DBConfigurationClass();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + CONFIG_TABLE_NAME;
        // NOTE: Assume that only one item in this table
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            // Only the first row is read, which is the single-row rule the other configuration
            // methods also rely on.
            if (cursor.moveToFirst()) {
                dbcc.setmId(
                        Integer.parseInt(cursor.getString(cursor.
                                getColumnIndex(CONFIG_ID))));
                dbcc.setmAppName(
                        cursor.getString(cursor.
                                getColumnIndex(CONFIG_APP_NAME)));
                dbcc.setmGatewayIP(cursor.
                        getString(cursor.
                                getColumnIndex(CONFIG_GATEWAY_IP)));
                // The port is read as a string and parsed; a NULL or non-numeric value throws and
                // sends control to the catch below.
                dbcc.setmGatewayPort(
                        Integer.parseInt(cursor.
                                getString(cursor.
                                        getColumnIndex(CONFIG_GATEWAY_PORT))));
                dbcc.setmQrCode(cursor.
                        getString(cursor.
                                getColumnIndex(CONFIG_QRCODE)));
                dbcc.setmCloudIP(cursor.
                        getString(cursor.
                                getColumnIndex(CONFIG_CLOUD_IP)));
                dbcc.setmCloudServerName(cursor.
                        getString(cursor.
                                getColumnIndex(CONFIG_CLOUND_SERVERNAME)));
                dbcc.setmCloudPassword(cursor.
                        getString(cursor.
                                getColumnIndex(CONFIG_CLOUD_PASSWORD)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any error a new default object is returned, not the partly filled one, so fields
            // already read are lost.
            return new DBConfigurationClass();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }

        // return item
        return dbcc;
    }

    // Update configuration to DB
    public void updateConfiguration(SQLiteDatabase db, DBConfigurationClass config) {
        // Updates by config.getmId(), so the id must already hold the stored row's id;
        // updateOrInsertNewConfiguration sets it first. The app name is not written and keeps its
        // stored value.
        try {
            ContentValues values = new ContentValues();
            // Config differete Not update app name here.
            values.put(CONFIG_GATEWAY_IP, config.getmGatewayIP());
            values.put(CONFIG_GATEWAY_PORT, config.getmGatewayPort());
            values.put(CONFIG_QRCODE, config.getmQrCode());
            values.put(CONFIG_CLOUD_IP, config.getmCloudIP());
            values.put(CONFIG_CLOUND_SERVERNAME, config.getmCloudServerName());
            values.put(CONFIG_CLOUD_PASSWORD, config.getmCloudPassword());

            // updating row
            db.update(CONFIG_TABLE_NAME,
                    values,
                    CONFIG_ID + " = ?",
                    new String[]{String.valueOf(config.getmId())});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Update or insert configuration
    public void updateOrInsertNewConfiguration(DBConfigurationClass dbcc) {
        // Updates the existing configuration row if there is one, otherwise inserts dbcc as a new
        // row, using one connection for both steps.
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONFIG_TABLE_NAME;
        // NOTE: Assume that only one item in this table
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // Writes the stored row id into the caller's object before the update, so dbcc
                // carries that id after the call.
                dbcc.setmId(Integer.valueOf(cursor.
                        getString(cursor.
                                getColumnIndex(CONFIG_ID))));
                updateConfiguration(db, dbcc);
            } else {
                // An empty table gets a new row here; the connection stays open until the finally
                // closes it.
                insertConfigurationToDB(db, dbcc);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    // Update application name to DB
    public void updateAppName(String name) {
        // Changes only the app name of the first configuration row, or creates a row holding just
        // the name when the table is empty.
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONFIG_TABLE_NAME;
        // NOTE: Assume that only one item in this table
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(CONFIG_APP_NAME, name);

                // updating row
                db.update(CONFIG_TABLE_NAME,
                        values,
                        CONFIG_ID + " = ?",
                        new String[]{String.valueOf(cursor.
                                getInt(cursor.getColumnIndex(CONFIG_ID)))});
            }
            else {
                // The other fields of this new row come from DBConfigurationClass defaults.
                DBConfigurationClass newConfig = new DBConfigurationClass();
                newConfig.setmAppName(name);
                insertConfigurationToDB(db, newConfig);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    // Get application name from DB
    public String getAppName() {
        // Returns the first row's app name, or null when the table is empty or the read fails.
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONFIG_TABLE_NAME;
        // NOTE: Assume that only one item in this table
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(CONFIG_APP_NAME));
            } else
                return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Closing database connection
            db.close();
            if (cursor != null)
                cursor.close();
        }
    }

    // Insert registration id to db
    public void insertGCMRegIDToDB(String RegID) {
        // Stores a new GCM id in the first configuration row; with no row, nothing is stored and
        // nothing is reported.
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONFIG_TABLE_NAME;
        // NOTE: Assume that only one item in this table
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            // Because nothing is inserted when the table is empty, a configuration row must exist
            // first, from updateAppName or updateOrInsertNewConfiguration.
            if (cursor.moveToFirst()) {
                // Only store the id when none is stored yet or it changed
                String dbRegID = cursor.getString(cursor.getColumnIndex(CONFIG_GCM_REG_ID));
                // Example: if "abc" is stored and "abc" comes in, the method returns with the sent
                // flag unchanged; a different id, or a NULL or empty stored id, takes the update
                // branch.
                if (dbRegID != null && !dbRegID.isEmpty() &&
                        dbRegID.compareTo(RegID) == 0) {
                    return;
                } else {
                    ContentValues values = new ContentValues();
                    values.put(CONFIG_GCM_REG_ID, RegID);
                    // A new id resets the flag to GCM_NOT_SENT_YET, so isGCMAlreadySentToServer
                    // returns false until markGCMIDSentToServer stores GCM_ALREADY_SENT.
                    values.put(CONFIG_GCM_ID_SENT, GCM_NOT_SENT_YET);

                    // updating row
                    db.update(CONFIG_TABLE_NAME,
                            values,
                            CONFIG_ID + " = ?",
                            new String[]{String.valueOf(cursor.
                                    getInt(cursor.getColumnIndex(CONFIG_ID)))});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns true only when the first configuration row's flag equals GCM_ALREADY_SENT; an empty
     * table or a read error returns false.
     */
    public boolean isGCMAlreadySentToServer() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONFIG_TABLE_NAME;
        // NOTE: Assume that only one item in this table
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                int ret_code = cursor.getInt(cursor.getColumnIndex(CONFIG_GCM_ID_SENT));

                // Any other stored value, including GCM_NOT_SENT_YET, counts as not sent.
                if (ret_code == GCM_ALREADY_SENT) return true;
                else return false;
            } else
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    // Mark that GCMID has already been sent to server
    public void markGCMIDSentToServer(int marker) {
        // Writes marker into the sent flag of the first configuration row; with no row, nothing
        // changes.
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONFIG_TABLE_NAME;
        // NOTE: Assume that only one item in this table
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            // The marker is stored unchecked, so any int can be written, though only
            // GCM_ALREADY_SENT reads back as sent.
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(CONFIG_GCM_ID_SENT, marker);

                // updating row
                db.update(CONFIG_TABLE_NAME,
                        values,
                        CONFIG_ID + " = ?",
                        new String[]{String.valueOf(cursor.
                                getInt(cursor.getColumnIndex(CONFIG_ID)))});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the stored GCM id, or an empty string when the table is empty or the read fails.
     */
    public String getGCMID() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONFIG_TABLE_NAME;
        // NOTE: Assume that only one item in this table
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            // A row created without an id, such as one inserted by insertConfigurationToDB, gives
            // null here rather than an empty string.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(CONFIG_GCM_REG_ID));
            } else
                return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            db.close(); // Closing database connection
            if (cursor != null)
                cursor.close();
        }
    }
}
