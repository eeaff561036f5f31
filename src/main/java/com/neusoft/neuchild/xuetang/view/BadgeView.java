/*
 * A red text badge that is laid over another view. setTargetView wraps the target in a new
 * FrameLayout put in the target's old place and adds the badge on top at the stored gravity.
 * Gravity and margins set later change the badge's FrameLayout params in place.
 */
package com.neusoft.neuchild.xuetang.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：显示在目标视图上
 */
public class BadgeView extends TextView {
    /**
     * Stored so it can apply when setTargetView adds the badge, which may happen after
     * setBadgeGravity.
     */
    private int badgeGravity = Gravity.RIGHT | Gravity.TOP;

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setGravity(Gravity.CENTER);
        setTextSize(11);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    public void setBadgeCount(String count) {
        setText(count);
    }

    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        // Only once the badge sits in a FrameLayout are its params of that type; before that only
        // the stored gravity changes.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
        }
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // Has no effect until the badge has margin-capable params, that is after setTargetView.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(left, top, right, bottom);
        }
    }

    /** 把角标放到目标视图所在的容器中 */
    public void setTargetView(View target) {
        // A target without a ViewGroup parent is left untouched and the badge is not shown.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index is read before removal so the wrapper can take the target's exact place among
        // its siblings.
        int index = parent.indexOfChild(target);
        // Removed first because a view can have only one parent.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The wrapper takes over the target's old params so the parent lays it out as it laid out
        // the target.
        container.setLayoutParams(target.getLayoutParams());
        // The target then fills the wrapper and the badge floats over it.
        target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(target);
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, badgeGravity));
        parent.addView(container, index);
    }
}
