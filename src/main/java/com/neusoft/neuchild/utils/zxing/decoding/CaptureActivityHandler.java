/*
 * Decodes barcodes from camera preview frames on a background "decode" thread and reports results
 * on the main thread. The constructor builds a MultiFormatReader from the hints, starts the thread
 * and requests the first frame. Each frame is decoded on that thread, which posts DECODE_SUCCEEDED
 * or DECODE_FAILED back to this handler. A failure requests the next frame, so frames are pulled
 * one at a time until a code is found; success ends the loop and calls
 * CaptureActivity.handleDecode. CameraManager.init must have run, and the camera must be open for
 * any frame to arrive.
 */
package com.neusoft.neuchild.utils.zxing.decoding;

// CaptureActivityHandler（ZXing 安卓示例）：在解码线程里用 zxing 的 MultiFormatReader
// 解码照相机的预览帧，解出结果后交给 CaptureActivity.handleDecode()。

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.neusoft.neuchild.utils.zxing.CaptureActivity;
import com.neusoft.neuchild.utils.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码界面的消息处理：取帧、解码、返回结果
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE is handled on the decode thread; the other two codes come back to this main-thread
     * handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivity activity;
    private final MultiFormatReader multiFormatReader;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        // Bound to the main looper, so handleMessage and handleDecode run on the UI thread
        // whichever thread creates this object.
        super(Looper.getMainLooper());
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // A null or empty format list adds no POSSIBLE_FORMATS hint, leaving the reader with its
        // default formats.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);

        // 解码线程
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        // 开始预览并请求第一帧
        CameraManager.get().startPreview();
        // The camera gets the decode thread's handler, so each frame is decoded off the UI thread.
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case DECODE_SUCCEEDED:
            Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
            activity.handleDecode((Result) message.obj, barcode);
            break;
        case DECODE_FAILED:
            // 这一帧没有解出条码，继续取下一帧
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            break;
        default:
            break;
        }
    }

    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        // Joining waits for any decode in progress; results it posted meanwhile are then dropped
        // by removeMessages, so handleDecode is not called after quitting.
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // 继续退出
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * 在解码线程里解码一帧预览画面（YUV 数据的亮度部分）
     */
    private void decode(byte[] data, int width, int height) {
        // Crops nothing (origin 0,0, full width and height) and reads the first width×height bytes
        // as luminance, without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 没有找到条码
        } finally {
            // Reset in finally so state from this frame never carries into the next
            // decodeWithState call.
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            // Although this runs on the decode thread, obtainMessage targets this handler, so the
            // result is delivered on the main looper.
            Message message = obtainMessage(DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }
}
