// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode): camera preview (android.hardware.Camera) with a
// scan box; preview frames go to processData of the subclass.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.List;

public abstract class QRCodeView extends RelativeLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final SurfaceView surfaceView;
    private final View scanBox;
    private Delegate delegate;
    private Camera camera;
    private boolean surfaceReady;
    private boolean spotting;
    private boolean isDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The scan box is a plain white-outlined 240dp square, and the XML attributes are not read
        // for it. BGAQRCode's scan box instead takes its size, colours and scan line from qrcv_
        // attributes.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        GradientDrawable box = new GradientDrawable();
        box.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.WHITE);
        scanBox = new View(context);
        scanBox.setBackground(box);
        scanBox.setVisibility(GONE);
        LayoutParams boxParams = new LayoutParams(size, size);
        boxParams.addRule(CENTER_IN_PARENT);
        addView(scanBox, boxParams);
    }

    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            delegate.onScanQRCodeOpenCameraError();
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            delegate.onScanQRCodeOpenCameraError();
            return;
        }
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        camera.setDisplayOrientation((info.orientation - rotation * 90 + 360) % 360);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        if (surfaceReady) {
            startPreview();
        }
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpotAndShowRect() {
        spotting = true;
        scanBox.setVisibility(VISIBLE);
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    public void stopSpotAndHiddenRect() {
        spotting = false;
        scanBox.setVisibility(GONE);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
        }
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
            delegate.onScanQRCodeOpenCameraError();
            return;
        }
        camera.startPreview();
        if (spotting) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;

        long sum = 0;
        int count = 0;
        for (int i = 0; i < width * height; i += 50) {
            sum += data[i] & 0xff;
            count++;
        }
        boolean dark = sum / count < 60;
        if (dark != isDark) {
            isDark = dark;
            delegate.onCameraAmbientBrightnessChanged(dark);
        }

        new Thread(() -> {
            String result = processData(data, width, height);
            post(() -> {
                if (!spotting || this.camera == null) {
                    return;
                }
                if (result == null) {
                    this.camera.setOneShotPreviewCallback(this);
                } else {
                    spotting = false;
                    delegate.onScanQRCodeSuccess(result);
                }
            });
        }).start();
    }
}
