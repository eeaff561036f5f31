/*
 * An AutoCompleteTextView that tells an optional listener when the back key is released while the
 * view has focus, before the input method handles the key.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * 搜索输入框：软键盘打开时按返回键通知监听器
 */
public class FilterAutoCompleteTextView extends AutoCompleteTextView {

    public interface OnBackClickListener {
        void onBackClick();
    }

    private OnBackClickListener backClickListener;

    public FilterAutoCompleteTextView(Context context) {
        super(context);
    }

    public FilterAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the key before the soft keyboard does. Only the release is reported, so
        // one press gives one callback.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backClickListener != null) {
            backClickListener.onBackClick();
        }
        // The event is still passed on, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
