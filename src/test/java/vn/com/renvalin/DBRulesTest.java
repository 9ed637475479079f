/*
 * Exercises DBClass directly against the app's database under Robolectric, with no screen
 * involved. Each test builds its state through DBClass calls and reads it back. Together they
 * cover channel sync by key, the ten-channel limit per group, group renames, the sent flag of the
 * push registration id, and the chart flag. The helpers channel and stored create rows with fixed
 * values and turn a null user-defined name into "" before a row goes back through
 * updateChannelInfo.
 */
package vn.com.renvalin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.DBUtils.DBClass.UpdateDBFinishStateEnum;
import vn.com.renvalin.DBUtils.DBConfigurationClass;
import vn.com.renvalin.DBUtils.DBGroupClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The database rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBRulesTest {
    /**
     * JUnit makes a new instance for each test method, so each test works through its own DBClass
     * object.
     */
    private final DBClass db = new DBClass(RuntimeEnvironment.getApplication());

    private static DBChannel channel(String key, String name) {
        // Every channel built here shares all fields except its key and area name.
        return new DBChannel(0, "channels", key, name, "Unit", 0, 0, 100, 1, 9, "", "");
    }

    private void storeChannels(int count) {
        List<DBChannel> channels = new ArrayList<>();
        // Keys are zero-padded (K00, K01 … K10 for eleven), so a key named in a test follows from
        // its index.
        for (int i = 0; i < count; i++) channels.add(channel(String.format("K%02d", i), "N" + i));
        db.InsertOrUpdateChannelConfiguration(channels);
    }

    private DBChannel stored(int index) {
        DBChannel channel = db.getAllChannels().get(index);
        // The row read back may carry a null user name. It is set to "" before the tests write the
        // row back.
        if (channel.getmUserDefineAreaName() == null) channel.setmUserDefineAreaName("");
        return channel;
    }

    @Test
    public void aSyncAddsNewChannelsUpdatesKnownOnesKeepingTheUsersNameAndDropsTheRest() {
        db.InsertOrUpdateChannelConfiguration(Arrays.asList(channel("A", "a"), channel("B", "b")));
        DBChannel a = stored(0);
        a.setmUserDefineAreaName("Mine");
        db.updateChannelInfo(a);

        DBChannel renamed = channel("A", "a2");
        renamed.setmMaxAlarm(50);
        // The second sync lists A (known) and C (new) and leaves out B, so A is updated, C is
        // added and B is removed.
        db.InsertOrUpdateChannelConfiguration(Arrays.asList(renamed, channel("C", "c")));

        List<DBChannel> channels = db.getAllChannels();
        assertEquals(2, channels.size());
        assertEquals("a2", channels.get(0).getmAreaName());
        // The sync replaces the area name with "a2" but keeps the user's "Mine".
        assertEquals("Mine", channels.get(0).getmUserDefineAreaName());
        assertEquals(50, channels.get(0).getmMaxAlarm());
        assertEquals("C", channels.get(1).getmChannelKey());
        assertNull(db.getChannelNameFromChannelKey("B"));
        // The name lookup by key prefers the user-defined name over the area name.
        assertEquals("Mine", db.getChannelNameFromChannelKey("A"));
    }

    @Test
    public void aGroupTakesTenChannelsButAnEditInsideAFullGroupIsAllowed() {
        storeChannels(11);
        for (int i = 0; i < 10; i++) {
            DBChannel channel = stored(i);
            channel.setmGroupId("1");
            assertEquals(UpdateDBFinishStateEnum.successful, db.updateChannelInfo(channel));
        }
        DBChannel eleventh = stored(10);
        eleventh.setmGroupId("1");
        // Ten channels already sit in group 1, so moving an eleventh in is refused with
        // over_max_channels_per_channel.
        assertEquals(UpdateDBFinishStateEnum.over_max_channels_per_channel, db.updateChannelInfo(eleventh));

        DBChannel inside = stored(0);
        inside.setmUnit("bar");
        // Editing a channel that is already inside the full group does not count as adding one, so
        // it succeeds and the group still holds ten.
        assertEquals(UpdateDBFinishStateEnum.successful, db.updateChannelInfo(inside));
        assertEquals(10, db.getAllChannelsByGroupID("1").size());
    }

    @Test
    public void aGroupRenameNeedsAKnownSourceAndAFreeTarget() {
        db.addGroupInfoToDB(new DBGroupClass("1", "Group 1", ""));
        db.addGroupInfoToDB(new DBGroupClass("2", "Group 2", "Hall"));
        assertEquals(UpdateDBFinishStateEnum.un_successful_duplicated, db.updateGroupNameInfo("Group 1", "Group 2"));
        // An unknown source name returns the same un_successful_duplicated code as a target name
        // that is already taken.
        assertEquals(UpdateDBFinishStateEnum.un_successful_duplicated, db.updateGroupNameInfo("Group 9", "New"));
        assertEquals(UpdateDBFinishStateEnum.successful, db.updateGroupNameInfo("Group 2", "Boilers"));
        assertEquals("Boilers", db.getGroupFromGroupID("2").getmName());
        // A rename changes only the name; the location "Hall" stays.
        assertEquals("Hall", db.getGroupFromGroupID("2").getmLocation());
        // A location update for an unknown group id returns un_successful, not the duplicated
        // code.
        assertEquals(UpdateDBFinishStateEnum.un_successful, db.updateGroupLocationInfo("9", "Nowhere"));
    }

    @Test
    public void aNewRegistrationIdIsSentAgainButTheSameOneIsNot() {
        // A default configuration row is stored before any registration id call is made.
        db.updateOrInsertNewConfiguration(new DBConfigurationClass());
        db.insertGCMRegIDToDB("id-1");
        assertFalse(db.isGCMAlreadySentToServer());
        db.markGCMIDSentToServer(DBClass.GCM_ALREADY_SENT);
        // Storing the same id again keeps the sent flag; the different id on the following step
        // clears it and replaces the stored id.
        db.insertGCMRegIDToDB("id-1");
        assertTrue(db.isGCMAlreadySentToServer());
        db.insertGCMRegIDToDB("id-2");
        assertFalse(db.isGCMAlreadySentToServer());
        assertEquals("id-2", db.getGCMID());
    }

    @Test
    public void onlyChannelsFlaggedOneAreCharted() {
        storeChannels(3);
        db.setChannelIsInChart(1, "K01");
        db.setChannelIsInChart(0, "K02");
        assertEquals(1, db.getAllChannelsForChartDrawing().size());
        assertEquals("K01", db.getAllChannelsForChartDrawing().get(0).getmChannelKey());
        // This listing also includes unflagged channels. Its second entry carries K01's flag,
        // which is 1.
        assertEquals(1, db.getAllChannelsInfoForDrawingChart().get(1).getmIsForDrawing());
    }
}
