/*
 * Drives the Monitor screen. Its sliding tab strip has the "channels" tab followed by one tab per
 * group, each pager page holds a channel list, and a long press opens a popup for editing a
 * channel, a group's location or a group's name. The helpers find the latest popup Robolectric
 * recorded, type into its rows and press OK. shownList asks the pager's adapter for the fragment
 * on the current page and waits for that fragment's view. Edits are checked both on screen and
 * through DBClass; refused edits are checked by their toasts.
 */
package vn.com.renvalin;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;
import vn.com.renvalin.plcapp.SlidingTabLayout;
import vn.com.renvalin.plcapp.ViewPagerTabsAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 to J6: the Monitor screen, its tabs and its popups. */
public class MonitorTest extends AppTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static LinearLayout tabStrip(MainActivity main) {
        // Child 0 of SlidingTabLayout is the LinearLayout that holds one view per tab, and a tab's
        // index there matches its pager position.
        return (LinearLayout) ((SlidingTabLayout) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    private static PopupWindow popup() {
        // Always the popup shown most recently, so helper calls made after a new long press act on
        // the new popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView popupRows() {
        // The popup's rows form a ListView, with positions in the order of the labels checked in
        // the channel-edit test.
        return popup().getContentView().findViewById(R.id.chanel_seting_listview);
    }

    private static void typeInPopupRow(int position, String value) {
        ((EditText) row(popupRows(), position).findViewById(R.id.chanel_setting_attribute_value)).setText(value);
    }

    private static void pressPopupOK() {
        popup().getContentView().findViewById(R.id.chanel_seting_button_ok).performClick();
    }

    /** The list of the tab that the pager shows. */
    private static ListView shownList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        // This is the fragment at the pager's current position. Its view exists only once the page
        // is built, which is why the wait follows.
        Fragment page = ((ViewPagerTabsAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        waitFor("the tab's page", () -> page.getView() != null);
        return page.getView().findViewById(R.id.listview_monitor_contents);
    }

    @Test
    public void oneTabPerGroupAndTheChannelsTabListsTheChannels() {
        MainActivity main = startApp();
        LinearLayout tabs = tabStrip(main);
        // Eleven tabs: "channels" first, then the groups, with "Group 1" at index 1.
        assertEquals(11, tabs.getChildCount());
        assertEquals("channels", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Group 1", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        View first = row(shownList(main), 0);
        assertEquals("Boiler Inlet", text(first, R.id.group_tv_lvrow_area_name));
        assertEquals("45.3", text(first, R.id.group_tv_lvrow_temp_value));
        assertEquals("Unit", text(first, R.id.group_tv_lvrow_temp_unit));
        assertEquals("0", text(first, R.id.group_tv_lvrow_min_temp));
        assertEquals("100", text(first, R.id.group_tv_lvrow_maxtemp));
        // The low and high indicators show the channel's alarm limits, 20 and 80.
        assertEquals("20", text(first.findViewById(R.id.low_temp_indicator), R.id.temp_indicator_value_show));
        assertEquals("80", text(first.findViewById(R.id.high_temp_indicator), R.id.temp_indicator_value_show));

        tabs.getChildAt(2).performClick();
        waitFor("Group 2's page", () -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == 2);
        assertTrue(tabs.getChildAt(2).isSelected());
        // Tapping tab 2 moves the pager to page 2, and Group 2 starts with no channels.
        assertEquals(0, shownList(main).getAdapter().getCount());
    }

    @Test
    public void aChannelsEditsAreSavedAndAMoveShowsItInTheOtherGroup() {
        MainActivity main = startApp();
        longPressRow(shownList(main), 0);
        ListView rows = popupRows();
        // The popup lists seven attributes in this order, and the group spinner sits in the last
        // row, index 6.
        String[] labels = {"Area Name", "Unit", "Min Temp", "Max Temp", "Min Alarm String", "Max Alarm String", "Move To Group"};
        assertEquals(labels.length, rows.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], text(row(rows, i), R.id.chanel_setting_attribute_name));
        }
        typeInPopupRow(0, "Kettle");
        typeInPopupRow(1, "C");
        typeInPopupRow(2, "");
        typeInPopupRow(3, "90");
        ((Spinner) row(rows, 6).findViewById(R.id.spinner_combobox)).setSelection(2);
        waitFor("the group choice", () -> "Group 2".equals(((Spinner) row(rows, 6).findViewById(R.id.spinner_combobox)).getSelectedItem()));
        pressPopupOK();
        waitForToast("Update successful");

        DBChannel saved = new DBClass(main).getAllChannels().get(0);
        assertEquals("Kettle", saved.getmUserDefineAreaName());
        assertEquals("C", saved.getmUnit());
        assertEquals("a cleared field keeps its value", 0, saved.getmMinTemp());
        assertEquals(90, saved.getmMaxTemp());
        // The channel is stored with group id "2", not with the label "Group 2".
        assertEquals("2", saved.getmGroupId());
        tabStrip(main).getChildAt(2).performClick();
        waitFor("Group 2's page", () -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == 2);
        // The moved channel shows under its user name on Group 2's page.
        assertEquals("Kettle", text(row(shownList(main), 0), R.id.group_tv_lvrow_area_name));
    }

    @Test
    public void aMoveIntoAGroupOfTenIsRefused() {
        MainActivity main = startApp();
        DBClass db = new DBClass(main);
        List<DBChannel> channels = db.getAllChannels();
        // subList excludes its end, so channels 1 to 10 move into group 1 and fill it to ten.
        for (DBChannel channel : channels.subList(1, 11)) {
            channel.setmUserDefineAreaName("");
            channel.setmGroupId("1");
            assertEquals(DBClass.UpdateDBFinishStateEnum.successful, db.updateChannelInfo(channel));
        }

        longPressRow(shownList(main), 0);
        Spinner groups = row(popupRows(), 6).findViewById(R.id.spinner_combobox);
        // Spinner index 1 is "Group 1", which is already full.
        groups.setSelection(1);
        waitFor("the group choice", () -> "Group 1".equals(groups.getSelectedItem()));
        pressPopupOK();

        waitForToast("The groups have 10 channels");
        // After the refused move, channel 0 still belongs to group "channels".
        assertEquals("channels", db.getAllChannels().get(0).getmGroupId());
    }

    @Test
    public void aGroupsLocationIsSavedAndShown() {
        MainActivity main = startApp();
        ListView list = shownList(main);
        // The list's parent is the page view, which also holds the location row and its text.
        View page = (View) list.getParent();
        page.findViewById(R.id.location_linear_layout).performLongClick();
        typeInPopupRow(0, "Boiler house");
        pressPopupOK();

        waitForToast("Update successful");
        assertEquals("Boiler house", text(page, R.id.monitor_group_location_tv));
        // The first tab is itself a group whose id is "channels", so its location is stored under
        // that id.
        assertEquals("Boiler house", new DBClass(main).getGroupFromGroupID("channels").getmLocation());
    }

    @Test
    public void aRenamedGroupChangesItsTabAndANameInUseIsRefused() {
        MainActivity main = startApp();
        // A long press on a tab opens the rename popup, and its first row takes the new name.
        tabStrip(main).getChildAt(1).performLongClick();
        typeInPopupRow(0, "Boilers");
        pressPopupOK();
        waitForToast("Update successful");
        assertEquals("Boilers", ((TextView) tabStrip(main).getChildAt(1)).getText().toString());
        assertEquals("Boilers", new DBClass(main).getGroupFromGroupID("1").getmName());

        // Group 2 cannot take the name group 1 now uses, so its tab keeps "Group 2".
        tabStrip(main).getChildAt(2).performLongClick();
        typeInPopupRow(0, "Boilers");
        pressPopupOK();
        waitForToast("New name is already exist");
        assertEquals("Group 2", ((TextView) tabStrip(main).getChildAt(2)).getText().toString());
    }
}
