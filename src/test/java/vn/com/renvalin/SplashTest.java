/*
 * Runs SplashActivity against the test gateway and inspects the intent it starts, the channels it
 * stores and the toast it shows. On the normal path the channel configuration is fetched and
 * stored before MainActivity opens. A stopped gateway or an empty reply still opens MainActivity,
 * but with a Connection Error toast and nothing stored. A reply that arrives after the splash has
 * been destroyed starts nothing.
 */
package vn.com.renvalin;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vn.com.renvalin.DBUtils.DBChannel;
import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.SplashView.SplashActivity;
import vn.com.renvalin.plcapp.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash loads the configuration from the gateway. */
public class SplashTest extends AppTestBase {

    @Test
    public void theGatewayConfigurationIsStoredThenMainActivityOpens() {
        Intent next = runSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra(SplashActivity.UPDATE_FREQUENCE, 0));
        // With twelve channels, a request for round 2 shows that the configuration was fetched in
        // more than one request.
        assertTrue(gateway.receivedCommands().contains("AT+getConfig=2"));
        DBClass db = new DBClass(RuntimeEnvironment.getApplication());
        List<DBChannel> channels = db.getAllChannels();
        assertEquals(12, channels.size());
        DBChannel first = channels.get(0);
        assertEquals("T01", first.getmChannelKey());
        assertEquals("Boiler Inlet", first.getmAreaName());
        assertEquals(20, first.getmMinAlarm());
        assertEquals(80, first.getmMaxAlarm());
        assertEquals(45.3, first.getmTempValue(), 0.001);
        assertEquals("Ambient", channels.get(11).getmAreaName());
        assertEquals("PLC Monitor", db.getAppName());
    }

    @Test
    public void withTheGatewayDownOrAnEmptyReplyMainActivityStillOpens() throws Exception {
        gateway.stop();

        Intent next = runSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Connection Error.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DBClass(RuntimeEnvironment.getApplication()).getAllChannels().size());

        ShadowToast.reset();
        // An empty reply to the first configuration round has to be handled like a dead gateway.
        replyTo("AT+getConfig=1", "");
        next = runSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Connection Error.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyThatComesAfterTheSplashIsGoneIsDropped() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop().destroy();
        waitFor("the first command", () -> gateway.receivedCommands().contains("AT+getTotalChannels"));
        // The pause gives the gateway's reply time to arrive after the activity is destroyed.
        // Idling the main looper then runs whatever that reply posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
