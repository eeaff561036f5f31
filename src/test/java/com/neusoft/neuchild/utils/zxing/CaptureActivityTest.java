/*
 * Runs the barcode capture screen end to end under Robolectric. After setup, the test fires the
 * preview surface callbacks by hand so the camera starts delivering frames. It then feeds one
 * synthetic NV21 preview frame holding an encoded QR code into the shadow camera's preview
 * callback, and pumps the main looper until the decode result appears. Finally it presses the
 * confirm button and checks the activity's result code, result extra and finishing state. The
 * frame builder encodes the same constant the assertions compare against, so the decoded text must
 * match it exactly.
 */
package com.neusoft.neuchild.utils.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static final String TEXT = "http://x.example/coupon.html?ABC";

    @Test
    public void scannedQrCodeIsReturnedBySure() throws Exception {
        // Robolectric 的 MediaPlayer 不解码声音：提示音 raw/beep.ogg 当作 100 毫秒的声音
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // setup() runs create, start, resume and visible, so the preview view and result views
        // exist before the surface callbacks are fired.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();

        // 预览界面建好：照相机打开，开始取帧
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        // The shadow surface never creates a surface by itself, so every registered callback is
        // called with the fake holder; the camera read below is only available after this step.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // 照相机送来一帧拍到二维码的预览画面
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame must match the preview size, because the decoder interprets the bytes as a
        // width by height luminance plane.
        shadowOf(camera).invokePreviewCallback(qrFrame(size.width, size.height));

        // 等解码线程解出结果
        View buttons = activity.findViewById(R.id.linear_zxing);
        // Polls at most 500 times with a 10 ms sleep, about five seconds, idling the main looper
        // each round so the decode result posted there is handled; it stops as soon as the button
        // row is visible.
        for (int i = 0; i < 500 && buttons.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(TEXT, ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());

        activity.findViewById(R.id.btn_zxing_sure).performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        // Confirming returns result code 4 and puts the decoded text under the "CODE" extra.
        assertEquals(4, shadowActivity.getResultCode());
        assertEquals(TEXT, shadowActivity.getResultIntent().getStringExtra("CODE"));
        assertTrue(activity.isFinishing());
        // Takes the activity through pause, stop and destroy, so teardown after a finished scan is
        // exercised as well.
        controller.pause().stop().destroy();
    }

    /**
     * NV21 预览帧：白底上居中的二维码（亮度在前，色度为 128）
     */
    private static byte[] qrFrame(int width, int height) throws Exception {
        // The code is three quarters of the shorter edge. For a 640x480 preview that is 360, which
        // leaves a white quiet zone around it.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, side, side);
        // NV21 stores width*height luma bytes followed by half as many interleaved chroma bytes.
        // For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // The whole buffer is first set to 128, which is neutral chroma, and then only the luma
        // plane is overwritten with 255 for a white background.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // Centring offsets: for 640x480 with a 360 code, left is (640-360)/2 = 140 and top is
        // (480-360)/2 = 60.
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Each dark module becomes a black luma byte at its row-major index inside the
                    // centred square.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
