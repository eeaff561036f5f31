/*
 * Runs the phone barcode-scanning screen with a camera preview. The camera is opened either in
 * surfaceCreated or, if the surface already exists, in onResume; once the driver is open, a
 * CaptureActivityHandler is created. onPause quits that handler and closes the camera, so each
 * resume opens both again. handleDecode shows the decoded text, draws the captured bitmap, beeps
 * and vibrates, and attaches confirm and cancel listeners to the buttons.
 */
package com.neusoft.neuchild.utils.zxing;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.zxing.camera.CameraManager;
import com.neusoft.neuchild.utils.zxing.decoding.CaptureActivityHandler;
import com.neusoft.neuchild.utils.zxing.decoding.InactivityTimer;
import com.neusoft.neuchild.utils.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 手机端扫码界面
 *
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * 扫码成功后手机震动的时长
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Volume for both channels, on a scale from 0 to 1.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    private CaptureActivityHandler handler;

    private ViewfinderView viewfinder;
    private boolean hasSurface;
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private TextView resultView;

    /**
     * 提示音播放完毕后回到开头
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each play lets the next start play the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 将界面设置为二维码扫码界面
        setContentView(R.layout.zxing);
        //初始化照相机
        CameraManager.init(getApplication());
        viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
        resultView = (TextView) findViewById(R.id.txtResult);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        // 初始化照相机
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // hasSurface is true only between surfaceCreated and surfaceDestroyed, so the camera opens
        // here only when the surface survived the pause.
        if (hasSurface) {
            // Activity在stop的时候会暂停照相机，这时候会调用surfaceCreated
            // 而在resume的时候不会调用，所以在这里要调用初始化的方法
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        // 设置声音
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is turned off in silent or vibrate ringer mode; the flag is checked again each
        // time the activity resumes.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        // 设置震动
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is cleared after quitting, so initCamera creates a new one on the next
            // resume.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // The inactivity timer is shut down only here, once per activity lifetime.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the driver fails to open, the method returns without creating a handler, and
        // getHandler then returns null.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a second surfaceCreated from opening the camera again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinder;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinder.drawViewfinder();
    }

    /**
     * 处理扫描结果
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        LinearLayout linear = (LinearLayout) findViewById(R.id.linear_zxing);
        linear.setVisibility(View.VISIBLE);
        Button btnSure = (Button) findViewById(R.id.btn_zxing_sure);
        Button btnCancel = (Button) findViewById(R.id.btn_zxing_cancel);

        // The inactivity timer is told about each decode.
        inactivityTimer.onActivity();
        viewfinder.drawResultBitmap(barcode);
        playBeepSoundAndVibrate();
        resultView.setText(obj.getText());
        // 确认和取消按钮
        btnSure.setOnClickListener(new ConfirmClickListener(this, obj));
        btnCancel.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * 初始化声音
     */
    private void initBeepSound() {
        // The player is built at most once; if preparation fails it is set back to null, so a
        // later resume tries again.
        if (playBeep && mediaPlayer == null) {
            // 此处设置希望控制的音量
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            //使用音乐音频流播放
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //提供回调在声音播放完后来调用
            mediaPlayer.setOnCompletionListener(beepListener);
            //设置要播放的声音
            AssetFileDescriptor remotefd = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                //设置音频的源
                mediaPlayer.setDataSource(remotefd.getFileDescriptor(),
                        remotefd.getStartOffset(), remotefd.getLength());
                // The descriptor can be closed right after setDataSource returns, because the
                // player keeps its own reference to the data.
                remotefd.close();
                //设置播放音量在左、右声道
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                //同步准备媒体播放器
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * 扫码结束，播放声音并且震动
     */
    private void playBeepSoundAndVibrate() {
        // Sound needs both the flag and a prepared player; vibration does not depend on either.
        if (playBeep && mediaPlayer != null) {
            // 启动媒体播放器播放
            mediaPlayer.start();
        }
        if (vibrate) {
            //震动的时间长度
            Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms.
            vb.vibrate(VIBRATE_DURATION);
        }
    }

}
