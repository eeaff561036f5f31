package com.neusoft.neuchild.activity;

/**
 * 平板上的系列弹窗
 */
public class SeriesDialogForPadActivity extends SeriesDialogActivity {
}
