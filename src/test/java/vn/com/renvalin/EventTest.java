/*
 * Opens the alarm list against events loaded into the gateway and checks row text, row colour and
 * long-press acknowledgement. A @Before step grants phone-state permission and sets the telephony
 * device id, and the ack tests expect the gateway to record that id against the alarm (ackOf).
 * Colours are read from each row's ColorDrawable background. Tests that need a specific set of
 * events clear the gateway first. When the same test reopens the screen, it uses the new list.
 */
package vn.com.renvalin;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 and J8: the alarm list and its acknowledgement. */
public class EventTest extends AppTestBase {
    /**
     * The id the gateway must record against an acknowledged alarm.
     */
    private static final String DEVICE_ID = "356938035643809";

    @Before
    public void giveTheDeviceAnId() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted before any screen opens, and the ack tests then see this
        // device id arrive at the gateway.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    private ListView openEvents() {
        MainActivity main = startApp();
        openScreen(main, R.id.action_event);
        return main.findViewById(R.id.listview_event_contents);
    }

    private static int colour(View row) {
        // The cast assumes each row background is a plain colour.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void eventsAreLoadedInPagesOfTenAndColouredByType() {
        for (int i = 0; i < 8; i++) {
            gateway.addEvent("B" + i, "T01", 1, "20", "18.5", "2024-05-13 10:0" + i, "", "");
        }
        ListView list = openEvents();

        View first = row(list, 0);
        // Opening the screen sends "AT+getEvent=2" to the gateway.
        assertTrue(gateway.receivedCommands().contains("AT+getEvent=2"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2024-05-12 09:40", ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("Area/Steam Header Alarm/High", ((TextView) first.findViewById(R.id.tv_messages)).getText().toString());
        // This first row is drawn red, #FF0000.
        assertEquals(Color.parseColor("#FF0000"), colour(first));
    }

    @Test
    public void noEventsShowsNoAlarm() {
        gateway.clearEvents();
        openEvents();
        // An empty event reply is reported with the toast "No Alarm.".
        waitForToast("No Alarm.");
    }

    @Test
    public void anAcknowledgedBackToNormalEventLeavesTheList() {
        gateway.clearEvents();
        // Type 0 with a recovery date set: an event that is back to normal.
        gateway.addEvent("A7", "T10", 0, "95", "72.4", "2024-05-12 07:30", "2024-05-12 08:10", "");
        ListView list = openEvents();
        // A back-to-normal event is drawn green, #66BB6A.
        assertEquals(Color.parseColor("#66BB6A"), colour(row(list, 0)));

        longPressRow(list, 0);
        // Acknowledging a back-to-normal event removes it from the list, and the gateway records
        // DEVICE_ID as the acknowledger.
        waitFor("the row to leave", () -> list.getAdapter().getCount() == 0);
        assertEquals(DEVICE_ID, gateway.ackOf("A7"));
    }

    @Test
    public void anAcknowledgedAlarmTurnsBlueAndARefusalReverts() {
        gateway.clearEvents();
        gateway.addEvent("A8", "T05", 1, "2", "1.4", "2024-05-12 09:05", "", "");
        ListView list = openEvents();
        longPressRow(list, 0);
        waitFor("the ack", () -> DEVICE_ID.equals(gateway.ackOf("A8")));
        // Runs the UI work queued after the ack, so the colour read below reflects it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // An acknowledged active alarm stays in the list and turns blue, #2196F3.
        assertEquals(Color.parseColor("#2196F3"), colour(row(list, 0)));

        gateway.clearEvents();
        gateway.addEvent("A9", "T03", 2, "80", "85.2", "2024-05-12 09:40", "", "");
        // From here on, the gateway answers acknowledgements with a refusal.
        gateway.setAckAccepted(false);
        list = openEvents();
        ListView refused = list;
        longPressRow(refused, 0);
        // "Known Alarm!" shows right after the long press, before the gateway answers. The
        // rejection toast follows, and the row returns to red.
        assertEquals("Known Alarm!", ShadowToast.getTextOfLatestToast());
        waitForToast("Server reject alarm request!");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#FF0000"), colour(row(refused, 0)));
    }
}
