// Stand-in for the readers' MP3Recorder (microphone to MP3 through the native LAME encoder, which is not here).
// Records the microphone with AudioRecord on its own thread and writes the samples to the given file as raw
// 16-bit mono PCM, since there is no MP3 encoder. Members the readers call: MP3Recorder(String, int), start,
// stop, isRecording.
package com.neusoft.bookengine.engine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final String TAG = "MP3Recorder";
    private final String mFilePath;
    private final int mSampleRate;
    private volatile boolean mIsRecording = false;

    public MP3Recorder(String filePath, int sampleRate) {
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    public void start() {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }).start();
    }

    private void record() {
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        FileOutputStream output = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
            output = new FileOutputStream(mFilePath);
            byte[] buffer = new byte[minBufferSize];
            audioRecord.startRecording();
            while (mIsRecording) {
                int count = audioRecord.read(buffer, 0, buffer.length);
                if (count > 0) {
                    output.write(buffer, 0, count);
                }
            }
            audioRecord.stop();
        } catch (IOException e) {
            Log.e(TAG, "Can not record " + e);
        } catch (RuntimeException e) {
            Log.e(TAG, "Can not record " + e);
        } finally {
            mIsRecording = false;
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "Can not close " + e);
                }
            }
        }
    }

    public void stop() {
        mIsRecording = false;
    }

    public boolean isRecording() {
        return mIsRecording;
    }
}
