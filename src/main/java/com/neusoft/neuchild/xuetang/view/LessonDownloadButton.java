/*
 * A TextView whose label follows one of five states, with the download progress shown as a
 * percentage while downloading.
 */
package com.neusoft.neuchild.xuetang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 课程下载按钮：未下载、等待、下载中（显示进度）、暂停、已下载（点击打开）
 */
public class LessonDownloadButton extends TextView {
    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_DOWNLOADED = 4;

    private int state = STATE_NONE;
    /**
     * Kept between calls so a later setState(STATE_DOWNLOADING) shows the last known percentage.
     */
    private int progress;

    public LessonDownloadButton(Context context) {
        super(context);
        setState(STATE_NONE);
    }

    public LessonDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(STATE_NONE);
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_WAITING:
                setText("等待");
                break;
            case STATE_DOWNLOADING:
                setText(progress + "%");
                break;
            case STATE_PAUSED:
                setText("继续");
                break;
            case STATE_DOWNLOADED:
                setText("打开");
                break;
            // Any other value, STATE_NONE included, shows the download label while state keeps the
            // value passed in.
            default:
                setText("下载");
                break;
        }
    }

    public int getState() {
        return state;
    }

    public boolean isDownloaded() {
        return state == STATE_DOWNLOADED;
    }

    public boolean isDownloading() {
        return state == STATE_DOWNLOADING;
    }

    public boolean isWaiting() {
        return state == STATE_WAITING;
    }

    public void setProgress(int progress) {
        // Stored before setState, which reads it: setProgress(37) shows "37%".
        this.progress = progress;
        setState(STATE_DOWNLOADING);
    }

    public void setCompleted() {
        // Sets progress to 100 so a later return to the downloading state shows "100%".
        progress = 100;
        setState(STATE_DOWNLOADED);
    }
}
