/*
 * Drives the analog and digital I/O screen against the gateway and checks traffic in both
 * directions: a polled reply becomes a list row, and a tap or a popup edit becomes an "AT+setDIO"
 * or "AT+setAO" command. openDAIO starts the app and waits for the first polled row before a test
 * touches the list. buttonArt reads which drawable the row button was built from, and that is how
 * the tests see the digital state. Later polls rebuild the rows, so each check made after a
 * command fetches row(list, 0) again instead of reusing an earlier view.
 */
package vn.com.renvalin;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: analog and digital I/O rows, polled, and their set commands. */
public class DAIOTest extends AppTestBase {

    private ListView openDAIO() {
        MainActivity main = startApp();
        openScreen(main, R.id.action_daio);
        ListView list = main.findViewById(R.id.dio_main_listview);
        // The adapter is filled by polling, so rows read before this wait could come from a list
        // that is still empty.
        waitFor("the first row", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static int buttonArt(View row) {
        // Compares the resource id the background was created from, so pressed_power_button and
        // normal_power_button stand for the input being on or off.
        return shadowOf(row.findViewById(R.id.daio_button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowsArePolledAndTheRowButtonTogglesTheDigitalOutput() {
        ListView list = openDAIO();
        View first = row(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AO1/DI1", ((TextView) first.findViewById(R.id.tv_daio_channel_name)).getText().toString());
        assertEquals("25.0", ((TextView) first.findViewById(R.id.tv_channel_ao_value)).getText().toString());
        assertEquals(R.drawable.pressed_power_button, buttonArt(first));

        // The row starts pressed, so a tap must send channel 1 the value 0, which is
        // "AT+setDIO=1,0".
        first.findViewById(R.id.daio_button).performClick();
        waitFor("DI1 off", () -> gateway.getDI("DI1") == 0);
        assertTrue(gateway.receivedCommands().contains("AT+setDIO=1,0"));
        waitFor("the next poll to show DI1 off", () -> buttonArt(row(list, 0)) == R.drawable.normal_power_button);
    }

    @Test
    public void aLongPressSendsTheNewAnalogValue() {
        ListView list = openDAIO();
        longPressRow(list, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.chanel_seting_listview);
        ((EditText) row(rows, 0).findViewById(R.id.chanel_setting_attribute_value)).setText("");
        popup.getContentView().findViewById(R.id.chanel_seting_button_ok).performClick();
        assertTrue("an empty value sends nothing", popup.isShowing());
        ((EditText) row(rows, 0).findViewById(R.id.chanel_setting_attribute_value)).setText("42");
        popup.getContentView().findViewById(R.id.chanel_seting_button_ok).performClick();

        waitFor("AO1 set", () -> gateway.getAO("AO1") == 42);
        // The entry "42" is sent as the float text "42.0".
        assertTrue(gateway.receivedCommands().contains("AT+setAO=1,42.0"));
        // Confirms that the empty entry made earlier was not sent as zero.
        assertFalse(gateway.receivedCommands().contains("AT+setAO=1,0.0"));
        waitFor("the next poll to show it", () -> "42.0".equals(((TextView) row(list, 0).findViewById(R.id.tv_channel_ao_value)).getText().toString()));
    }
}
