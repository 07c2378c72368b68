/*
 * Decodes codes from the camera preview; a SurfaceView is the whole content view. Once its surface
 * exists, the camera permission is checked, and only after it is granted is the camera opened,
 * focused and started with this activity as the frame callback. Each frame that passes the
 * isDecoding gate is rotated to an upright luminance image and decoded on a new thread. A hit sets
 * the result and finishes on the UI thread, while a miss reopens the gate. Destroying the surface
 * stops the callback and releases the camera.
 */
package com.solriria.personal.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.solriria.personal.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.work.util.ToastUtil;
import com.workstation.permission.PermissionsResultAction;

import java.util.List;

/**
 * Camera preview that decodes each frame (QR or bar code) and returns the first text found
 * under the extra "ScanQRCodeActivity" with RESULT_OK.
 */
public class ScanQRCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    private SurfaceView mPreview;
    private Camera mCamera;
    /**
     * Used by every decode thread and reset after each attempt, hit or miss.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * One frame is decoded at a time; frames arriving meanwhile are skipped. Stays true after a hit.
     */
    private volatile boolean isDecoding;

    /**
     * The caller gets the text in onActivityResult under the given requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanQRCodeActivity.class), requestCode);
    }

    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ScanQRCodeActivity.class), requestCode);
    }

    @Override
    public View onCustomContentView() {
        mPreview = new SurfaceView(this);
        return mPreview;
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        setTitleName(R.string.layout_scan_code);
        // Camera work waits for the surface callbacks, since the preview needs a holder to draw
        // on.
        mPreview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        onPermissionChecker(PERMISSIONS, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                openCamera(holder);
            }

            @Override
            public void onDenied(String permission) {
                // A denial toasts the permission name and closes without setting a result.
                ToastUtil.error(ScanQRCodeActivity.this, permission);
                finish();
            }
        });
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // Any failure in here, including having no camera, toasts the message and closes;
            // String.valueOf turns a null message into text instead of failing.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the device lists it; otherwise the camera keeps
            // its default focus mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // The sensor is landscape; the screen is held upright.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            ToastUtil.error(this, String.valueOf(e.getMessage()));
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The frame callback is cleared first so no frame reaches this activity from a stopped
            // or released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isDecoding || data == null) return;
        isDecoding = true;
        // The preview size is read on the callback thread before the decode thread starts, and the
        // thread uses only these copies.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        new Thread(() -> {
            // NV21 starts with the luminance plane; turn it upright like the preview.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates 90° clockwise: pixel (x, y) of the width×height frame goes to row x,
                    // column height-1-y. For a 640×480 frame, pixel (0,0) lands at index 479, the
                    // right end of the first row.
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            // Width and height are swapped because the rotated image is height wide and width
            // tall; the crop covers the whole image.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                    0, 0, height, width, false);
            try {
                Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent().putExtra("ScanQRCodeActivity", result.getText()));
                    finish();
                });
            } catch (ReaderException e) {
                // Only a miss reopens the gate; after a hit it stays closed, so frames arriving
                // before finish start no second decode.
                isDecoding = false;
            } finally {
                mReader.reset();
            }
        }).start();
    }
}
