/*
 * Decides at attach time whether the fragment runs in split-pane mode and, if so, takes the host
 * Activity as its SplitCallback; subclasses then call getCallback() to push, replace or go back to
 * pages inside the host instead of starting activities.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.neusoft.neuchild.utils.DeviceUtils;

/**
 * 分屏机制：在平板上且未通过 xt_intent_enable_split 关闭分屏时，宿主 Activity 必须实现 SplitCallback
 */
public abstract class SplitPaneFragment extends BaseFragment {
    public enum TransitionMode {
        Replace, BackStack, SingleTask
    }
    public interface SplitCallback {
        void pushFragment(String tag, Bundle args);
        void replaceFragment(String tag, Bundle args);
        void pushFragmentWithMode(String tag, Bundle args, TransitionMode mode);

        /** 回退到返回栈中的某个页面（宿主未实现时不处理） */
        default void backToFragment(String tag, Bundle args) {
        }
    }
    /**
     * True unless the arguments turn it off.
     */
    private boolean splitEnabled = true;
    private SplitCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            splitEnabled = getArguments().getBoolean("xt_intent_enable_split", true);
        }
        // On a phone, or with splitting disabled, callback stays null.
        if (splitEnabled && DeviceUtils.isPad(activity)) {
            if (activity instanceof SplitCallback) {
                callback = (SplitCallback) activity;
            } else {
                throw new IllegalArgumentException("如果想使用分屏功能，你的Activity必须实现FragmentTransferCallback接口，或者传递XtIntent.ENABLE_SPLIT false，关闭分屏功能");
            }
        }
    }

    /**
     * Null unless split is enabled and the device is a pad.
     */
    public SplitCallback getCallback() {
        return callback;
    }

}
