/*
 * Drives the history screen. Its chart tab holds a LineChart filled from "AT+getLast=<key>"
 * replies, and its settings tab lists channels; a tap on one toggles that channel's chart flag in
 * DBClass. openHistory starts the app, flags the given keys in the database and only then opens
 * the screen, so the chart sees them. In these tests the settings list shows just its first
 * channel, and only the first flagged channel is fetched. The refresh button stays invisible until
 * the choice changes on the settings page and the pager returns to the chart.
 */
package vn.com.renvalin;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J9 and J10: the history chart and the choice of its channels. */
public class HistoryTest extends AppTestBase {

    private MainActivity openHistory(String... chosenKeys) {
        MainActivity main = startApp();
        // The flags are written before openScreen, so the screen reads them when it opens.
        for (String key : chosenKeys) new DBClass(main).setChannelIsInChart(1, key);
        openScreen(main, R.id.action_history);
        return main;
    }

    private static ListView settingsList(MainActivity main) {
        return main.findViewById(R.id.history_page_setting_listview);
    }

    @Test
    public void theChosenChannelsHistoryBecomesALineAndTheRefreshButtonFollowsTheChoice() {
        MainActivity main = openHistory("T02", "T05");
        LineChart chart = main.findViewById(R.id.lineChart);
        // Chart data arrives after the gateway replies, so the test waits for it.
        waitFor("the chart data", () -> chart.getData() != null);

        // Not activated: only the first chosen channel is fetched.
        assertTrue(gateway.receivedCommands().contains("AT+getLast=T02"));
        assertFalse(gateway.receivedCommands().contains("AT+getLast=T05"));
        List<LineDataSet> sets = chart.getData().getDataSets();
        assertEquals(1, sets.size());
        assertEquals("Boiler Outlet", sets.get(0).getLabel());
        // The T02 reply gives ten points, running from 62.6 at the first to 62.8 at the last.
        assertEquals(10, sets.get(0).getYVals().size());
        assertEquals(62.6f, sets.get(0).getYVals().get(0).getVal(), 0.001f);
        assertEquals(62.8f, sets.get(0).getYVals().get(9).getVal(), 0.001f);

        View refresh = main.findViewById(R.id.btn_refresh);
        // Refresh stays hidden as long as the choice is unchanged.
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        ListView settings = settingsList(main);
        settings.performItemClick(row(settings, 0), 0, 0);
        pager.setCurrentItem(0);
        // Tapping the first settings row changed the choice, so going back to the chart page shows
        // refresh.
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }

    @Test
    public void aHistoryThatDoesNotParseLeavesAnEmptyLine() throws Exception {
        // A reply whose only value, "n/a", is not a number.
        replyTo("AT+getLast=T02", "{\"T02\":[\"n/a\"]}");
        MainActivity main = openHistory("T02");
        LineChart chart = main.findViewById(R.id.lineChart);
        waitFor("the chart data", () -> chart.getData() != null);
        // The data set still exists but holds no points, and the progress bar is hidden again
        // afterwards.
        assertEquals(0, chart.getData().getDataSets().get(0).getYVals().size());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.animated_progressbar_history).getVisibility());
    }

    @Test
    public void afterTheScreenIsRecreatedTheChartTabStillOffersRefresh() {
        // The activity is built with the intent that runSplash returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, runSplash()).setup();
        openScreen(controller.get(), R.id.action_history);
        // recreate builds a new activity and fragments, so the test takes the new instance from
        // controller.get().
        controller.recreate();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The flag is changed in the database rather than by a tap, and refresh still appears when
        // the pager goes back to the chart page.
        new DBClass(main).setChannelIsInChart(1, "T02");
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_refresh).getVisibility());
    }

    @Test
    public void aTapTogglesTheChannelInTheChartChoice() {
        MainActivity main = openHistory();
        ListView settings = settingsList(main);
        assertEquals("not activated: the first channel only", 1, settings.getAdapter().getCount());
        settings.performItemClick(row(settings, 0), 0, 0);
        // The check mark appears after the tap is handled, so the row is fetched again inside the
        // wait.
        waitFor("the check mark", () -> ((CheckBox) row(settings, 0).findViewById(R.id.cb_chart_setting_channel_chosen)).isChecked());
        // T01, the only row listed, is now the one flagged channel.
        assertEquals("T01", new DBClass(main).getAllChannelsForChartDrawing().get(0).getmChannelKey());

        settings.performItemClick(row(settings, 0), 0, 0);
        // A second tap on the same row clears the flag again.
        assertEquals(0, new DBClass(main).getAllChannelsForChartDrawing().size());
    }

    @Test
    public void withTenChosenAnotherIsRefused() {
        MainActivity main = openHistory("T02", "T03", "T04", "T05", "T06", "T07", "T08", "T09", "T10", "T11");
        ListView settings = settingsList(main);
        // Ten channels are flagged already, so tapping T01 is refused with a toast and the count
        // stays at ten.
        settings.performItemClick(row(settings, 0), 0, 0);
        waitForToast("Maximum channels are 10");
        assertEquals(10, new DBClass(main).getAllChannelsForChartDrawing().size());
    }
}
