/*
 * Checks MainActivity once the splash has run. It covers the title, the menu switch between five
 * screens, timed PV refresh, a one-time upload of the registration id, and the activation check.
 * Each test starts the app through the base class and reads the gateway's record of received
 * commands. idleFor advances the clock, so the test can measure the refresh period.
 */
package vn.com.renvalin;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import vn.com.renvalin.Configuration.UserConfigFragment;
import vn.com.renvalin.DAIO.DAIOFragment;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.Event.EventFragment;
import vn.com.renvalin.History.HistoryFragment;
import vn.com.renvalin.MonitorGroup.MonitorFragment;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2, J3's refresh, J15 and J16: MainActivity as the splash opens it. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void theTitleIsTheStoredAppNameAndEachMenuItemShowsItsScreen() {
        MainActivity main = startApp();
        // The title is the app name from storage, "PLC Monitor".
        assertEquals("PLC Monitor", main.getTitle().toString());

        // items and screens are paired by index. Each menu item must put its fragment into
        // R.id.container and make it visible.
        int[] items = {R.id.action_event, R.id.action_history, R.id.action_daio, R.id.action_configuration, R.id.action_monitor};
        Class<?>[] screens = {EventFragment.class, HistoryFragment.class, DAIOFragment.class, UserConfigFragment.class, MonitorFragment.class};
        for (int i = 0; i < items.length; i++) {
            openScreen(main, items[i]);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            // The failure message names the screen class that did not appear.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown) && shown.isVisible());
        }
    }

    @Test
    public void pvValuesRefreshAfterOneUpdatePeriod() {
        MainActivity main = startApp();
        ListView list = main.findViewById(R.id.listview_monitor_contents);
        assertEquals("45.3", valueOfFirstRow(list));

        // The gateway's PV changes, yet the row still shows 45.3 after 2 seconds. The test waits
        // for 51.7 only after a third second has passed.
        gateway.setPV("T01", "51.7");
        idleFor(Duration.ofSeconds(2));
        assertEquals("45.3", valueOfFirstRow(list));
        idleFor(Duration.ofSeconds(1));
        waitFor("the new PV", () -> "51.7".equals(valueOfFirstRow(list)));
    }

    private static String valueOfFirstRow(ListView list) {
        return ((TextView) row(list, 0).findViewById(R.id.group_tv_lvrow_temp_value)).getText().toString();
    }

    @Test
    public void theRegistrationIdIsStoredAndSentOnceThenMarkedSent() throws Exception {
        startApp();
        DBClass db = new DBClass(RuntimeEnvironment.getApplication());
        // The id is sent in the background, so the test polls the sent flag.
        waitFor("the id marked sent", db::isGCMAlreadySentToServer);
        String id = db.getGCMID();
        assertFalse(id.isEmpty());
        // The gateway received exactly one id, the one stored.
        assertEquals(Collections.singleton(id), gateway.gcmIds());

        // The command log is cleared so that only the commands from the second start are checked.
        gateway.clearReceivedCommands();
        startApp();
        // A real one-second pause gives the second start time to send. Afterwards the stored id is
        // unchanged and no "AT+setGCMID=" command was sent.
        Thread.sleep(1000);
        assertEquals(id, db.getGCMID());
        assertFalse(gateway.receivedCommands().stream().anyMatch(c -> c.startsWith("AT+setGCMID=")));
    }

    @Test
    public void aWrongCodeLeavesTheAppUnactivatedAndListsShowTheirFirstItemOnly() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        MainActivity main = startApp();

        // Called directly with the device id set above; afterwards the static activation flag is
        // still false.
        main.CheckApplicationActivated("356938035643809");
        assertFalse(MainActivity.mIsThisApplicationActivated);
        ListView list = main.findViewById(R.id.listview_monitor_contents);
        // Fetching row 0 makes the list lay out before its count is read.
        row(list, 0);
        assertEquals(1, list.getAdapter().getCount());
    }
}
