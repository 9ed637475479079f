package vn.com.renvalin.QRCode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import vn.com.renvalin.plcapp.R;

/**
 * Previews the camera and decodes each preview frame. The text of the first QR code found goes
 * back to the caller as the extra "result" with RESULT_OK.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "MipcaActivityCapture";
    public static final String EXTRA_RESULT = "result";
    private static final int REQUEST_CAMERA = 1;

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private boolean mHasSurface = false;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the camera permission it is asked for; onResume runs again once it is answered.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!isFinishing()) requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewCallback(this);
            if (mHasSurface) startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Camera is not available", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without the camera there is nothing to scan: the caller gets RESULT_CANCELED.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isFinishing()) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The frame's luminance plane comes first, one byte a pixel.
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result.getText()));
            finish();
        } catch (Exception e) {
            // No QR code in this frame: wait for the next one.
        }
    }
}
