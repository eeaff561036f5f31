/*
 * Holds one process-wide camera and feeds single preview frames to a caller's Handler. init
 * creates the singleton, openDriver opens the camera onto a SurfaceHolder and startPreview begins
 * preview. Each requestPreviewFrame then delivers at most one frame, and stopPreview and
 * closeDriver undo these steps. The camera, preview flag and pending handler are shared state, so
 * frames only arrive when they are requested between startPreview and stopPreview.
 */
package com.neusoft.neuchild.utils.zxing.camera;

// CameraManager（ZXing 安卓示例的照相机管理类），设备部分的替身：
// 使用真实的 android.hardware.Camera；照相机打不开时（无摄像头、Robolectric）只是没有预览，不会崩溃。

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 照相机的打开、预览和取帧
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * 取到一帧预览画面后交给解码线程，参数 arg1/arg2 是画面的宽和高
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        // The handler is cleared after the first delivery, so each requestPreviewFrame yields at
        // most one message; a caller wanting more frames must request again.
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    /**
     * Repeated calls keep the first instance; get returns null until this has run once.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager() {
    }

    /**
     * 打开照相机并把预览画面显示到 SurfaceView 上
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Does nothing when the camera is already open, so repeated calls keep the same camera.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("没有可用的照相机");
            }
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                // Releasing and clearing the field on failure lets a later openDriver try again
                // instead of keeping a half-set-up camera.
                camera.release();
                camera = null;
                throw e;
            }
            // 支持连续对焦时打开连续对焦
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Reset together with the camera so a reopened camera starts not previewing and with
            // no stale handler.
            previewing = false;
            previewHandler = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Removing the one-shot callback first keeps a late frame from reaching the old
            // handler after preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * 请求一帧预览画面，取到后以 message 发给 handler
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
