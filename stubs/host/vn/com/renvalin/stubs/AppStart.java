/*
 * AppStart: the host's part of starting the app here. Robolectric stands in for the Android
 * device: this starts the gateway stand-in (GatewayStub) with the given data file, launches the
 * launcher activity (SplashActivity), lets the splash sequence reach MainActivity and prints the
 * texts of the views the screen then shows. It is not a test and checks nothing.
 *
 * Run: mvn -q test-compile exec:exec@start -Dgateway.data=stubs/gateway-data.json
 */
package vn.com.renvalin.stubs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import vn.com.renvalin.SplashView.SplashActivity;
import vn.com.renvalin.plcapp.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final long WAIT_MS = 15000;

    public static void main(String[] args) throws Exception {
        GatewayStub gateway = new GatewayStub(new File(args.length > 0 ? args[0] : GatewayStub.DEFAULT_DATA_FILE));
        gateway.start(GatewayStub.DEFAULT_PORT);
        try {
            for (Failure failure : JUnitCore.runClasses(AppStart.class).getFailures()) {
                System.out.println(failure.getTrace());
            }
        } finally {
            gateway.stop();
        }
        System.exit(0);
    }

    @Test
    public void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        long end = System.currentTimeMillis() + WAIT_MS;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        if (next == null) {
            System.out.println("The splash screen did not open MainActivity.");
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== " + main.getTitle() + " ==");
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
