/*
 * Drives the QR capture activity under Robolectric, which shadows the camera and the permission
 * system. One test launches the activity without the camera permission and checks that a refusal
 * finishes it as cancelled. The other grants the permission, takes the activity's private camera
 * and feeds it preview frames through the shadow camera; frameWithQRCode puts a real ZXing
 * encoding into those frames.
 */
package vn.com.renvalin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import vn.com.renvalin.QRCode.MipcaActivityCapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRCaptureTest {

    /** A preview frame (NV21) of the given size whose luminance plane shows the QR code of text. */
    static byte[] frameWithQRCode(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane, so it takes
        // 1.5 bytes per pixel: a 640x480 frame is 307200 + 153600 = 460800 bytes. Only the
        // luminance plane is filled here; the chroma bytes stay zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A set module becomes 0 (black) and a clear one 255 (white). The cast stores 255
                // as the signed byte -1, whose low eight bits are still 255.
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void withoutTheCameraPermissionItIsAskedForAndARefusalCancels() {
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        capture.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    @Test
    public void aPreviewFrameWithAQRCodeIsReturnedAsTheResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        // The name must match the activity's private camera field, or the reflective lookup fails.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        ShadowCamera shadowCamera = shadowOf(camera);

        // An all-zero luminance plane is uniformly black, so the frame holds no code and the
        // activity has to keep running.
        shadowCamera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse("a frame without a code is skipped", capture.isFinishing());

        shadowCamera.invokePreviewCallback(frameWithQRCode("licence-code-42", size.width, size.height));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("licence-code-42", shadowOf(capture).getResultIntent().getStringExtra("result"));
    }
}
