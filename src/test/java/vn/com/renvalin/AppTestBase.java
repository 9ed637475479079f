package vn.com.renvalin;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vn.com.renvalin.SplashView.SplashActivity;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.stubs.GatewayStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the gateway stand-in on the app's port and starts the app the way its users do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GatewayStub gateway;
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayStub(new File(GatewayStub.DEFAULT_DATA_FILE));
        gateway.start(GatewayStub.DEFAULT_PORT);
    }

    /** Restarts the gateway stand-in so that it gives this reply to this command. */
    protected void replyTo(String command, String reply) throws IOException {
        gateway.stop();
        gateway = new GatewayStub(new File(GatewayStub.DEFAULT_DATA_FILE)) {
            @Override
            public String handle(String line) {
                String answer = super.handle(line);
                return line.trim().equals(command) ? reply : answer;
            }
        };
        gateway.start(GatewayStub.DEFAULT_PORT);
    }

    /** Pausing stops MainActivity's polling and the DAIO screen's timer thread. */
    @After
    public void stopAppAndGateway() {
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
        gateway.stop();
    }

    /** Runs the main looper until the condition holds; the gateway answers on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The splash sequence to its end, then MainActivity with the intent the splash gave it. */
    protected static Intent runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("MainActivity to start", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    protected MainActivity startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, runSplash()).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static void openScreen(MainActivity main, int menuItemId) {
        shadowOf(main).clickMenuItem(menuItemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row's view, scrolling the list to it when it is not laid out. */
    protected static View row(ListView list, int position) {
        View[] child = new View[1];
        waitFor("row " + position, () -> {
            child[0] = list.getChildAt(position - list.getFirstVisiblePosition());
            if (child[0] == null) list.setSelection(position);
            return child[0] != null;
        });
        return child[0];
    }

    protected static void longPressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
