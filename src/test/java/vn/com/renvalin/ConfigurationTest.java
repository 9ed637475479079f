/*
 * Checks the Configuration screen against the database and the gateway. Its fields show stored
 * values and write edits straight back, and its resend button sends the stored GCM id only when
 * the field holds one. A code returned by the scanner fills the QR field, is saved, and is
 * reported as not this device's licence.
 */
package vn.com.renvalin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import vn.com.renvalin.DBUtils.DBClass;
import vn.com.renvalin.QRCode.MipcaActivityCapture;
import vn.com.renvalin.plcapp.MainActivity;
import vn.com.renvalin.plcapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the Configuration screen, with the scanner (J13) as the scan button starts it. */
public class ConfigurationTest extends AppTestBase {

    private MainActivity openConfiguration() {
        MainActivity main = startApp();
        openScreen(main, R.id.action_configuration);
        return main;
    }

    private static EditText field(MainActivity main, int id) {
        return main.findViewById(id);
    }

    @Test
    public void fieldsLoadFromAndSaveToTheDatabase() {
        MainActivity main = openConfiguration();
        assertEquals("gateway.example", field(main, R.id.et_gateway_ip).getText().toString());
        assertEquals("15010", field(main, R.id.gateway_port).getText().toString());

        field(main, R.id.et_cloud_ip).setText("cloud.example");
        field(main, R.id.et_cloud_user_name).setText("operator");
        // Read right after setText with no save step, so the screen must store each edit as it is
        // made.
        assertEquals("cloud.example", new DBClass(main).getConfigurationFromDB().getmCloudIP());
        assertEquals("operator", new DBClass(main).getConfigurationFromDB().getmCloudServerName());
    }

    @Test
    public void resendSendsTheStoredIdAndNothingWithoutOne() throws Exception {
        MainActivity main = startApp();
        DBClass db = new DBClass(main);
        // Waits for the startup send to be answered, so the stored id exists and shows in the
        // field once the screen opens.
        waitFor("the id marked sent", db::isGCMAlreadySentToServer);
        openScreen(main, R.id.action_configuration);
        String id = db.getGCMID();
        assertEquals(id, field(main, R.id.et_gcm_id).getText().toString());

        // Cleared so that only commands from this click are checked.
        gateway.clearReceivedCommands();
        main.findViewById(R.id.btn_resend_gcm).performClick();
        waitForToast("RegID has been sent.");
        assertTrue(gateway.receivedCommands().contains("AT+setGCMID=" + id));

        gateway.clearReceivedCommands();
        field(main, R.id.et_gcm_id).setText("");
        main.findViewById(R.id.btn_resend_gcm).performClick();
        // Nothing should arrive, so there is no event to wait for, and the pause gives a wrong
        // send time to reach the gateway.
        Thread.sleep(500);
        assertFalse(gateway.receivedCommands().stream().anyMatch(c -> c.startsWith("AT+setGCMID=")));

        // The reply may come after the user has left the screen.
        field(main, R.id.et_gcm_id).setText(id);
        main.findViewById(R.id.btn_resend_gcm).performClick();
        openScreen(main, R.id.action_monitor);
        waitFor("the resend", () -> gateway.receivedCommands().contains("AT+setGCMID=" + id));
        // Lets the late reply reach the main looper after the screen has been replaced. The test
        // fails if handling it throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScannedCodeLandsInTheQRFieldAndIsNotThisDevicesLicence() throws Exception {
        MainActivity main = openConfiguration();
        main.findViewById(R.id.kakalotButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), request.intent.getComponent().getClassName());

        // Granted before setup, so onResume opens the camera instead of asking for the permission
        // and returning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request.intent).setup().get();
        // The private camera is read so it can be fed a frame sized to its preview, matching what
        // onPreviewFrame decodes.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(QRCaptureTest.frameWithQRCode("not-this-device", size.width, size.height));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Delivers the scanner's result intent to the activity, as the system would on return.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        assertEquals("not-this-device", field(main, R.id.et_qrcode).getText().toString());
        assertEquals("not-this-device", new DBClass(main).getConfigurationFromDB().getmQrCode());
        // The code is not the hex digest of the device id, so the check leaves the flag false.
        waitForToast("Licence is not valid.");
        assertFalse(MainActivity.mIsThisApplicationActivated);
    }
}
