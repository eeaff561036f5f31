/*
 * Title bar that inflates xt_actionbar and drives its title, a left text view used as the back
 * control, an extra image button, an extra text view and a count bubble. Every setTitle overload
 * ends in the three-argument String form, and the left-side setters end in setLeftTextAndIcon. The
 * extra image and extra text are mutually exclusive: showing one hides the other. Clicks go
 * through onClick, where the left text either runs the back listener or finishes the hosting
 * Activity. Static resource ids act as shared defaults, and several methods are plain aliases of
 * others.
 */
package com.neusoft.neuchild.xuetang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.KeyboardUtils;

public class XtActionBar extends RelativeLayout implements View.OnClickListener {
    public static int backIconRes = R.drawable.xt_img_teacher_fragment_btn_back;

    public static int defaultBgColor = R.color.xt_teacher_actionbar_bg;

    public static int defaultBgDrawable = R.drawable.xt_layer_tearcher_title_bg;

    public static int dialogBackColor = R.color.xt_topbar_back_teacher_dialog;

    public static int dialogTitleColor = R.color.xt_topbar_title_dialog;

    public static int titleBgDrawable = R.drawable.xt_img_bg_title;

    /**
     * Default color for the title and the left text; because it is static and non-final,
     * reassigning it changes the default for every bar styled afterwards.
     */
    public static int titleColor = R.color.xt_topbar_title;

    private TextView bubbleTextView;

    /**
     * When null, a back click finishes the hosting Activity.
     */
    private OnBackClickListener backClickListener;

    private OnExtraClickListener extraClickListener;

    private ImageButton extraImageButton;

    private TextView extraTextView;

    private TextView leftTextView;

    private TextView titleView;

    public XtActionBar(Context context) {
        super(context);
        initView();
    }

    public XtActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public XtActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Views missing from the layout are tolerated here by null checks; the left text becomes the
     * back control with a default icon, and the extras stay hidden until a show method is called.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.xt_actionbar, this, true);
        titleView = (TextView) findViewById(R.id.xtactionbarTitleTextView);
        leftTextView = (TextView) findViewById(R.id.xtactionbarLeftTxtView);
        extraImageButton = (ImageButton) this.findViewById(R.id.xttopbarExtraImageButton);
        extraTextView = (TextView) this.findViewById(R.id.xttopbarExtraTextView);
        bubbleTextView = (TextView) this.findViewById(R.id.xttopbarExtraBubbleTextView);
        if (leftTextView != null) {
            leftTextView.setOnClickListener(this);
            setLeftIcon(R.drawable.xt_img_btn_back);
        }
        if (extraImageButton != null) {
            extraImageButton.setVisibility(View.GONE);
        }
        if (extraTextView != null) {
            extraTextView.setVisibility(View.GONE);
        }
        if (bubbleTextView != null) {
            bubbleTextView.setVisibility(View.GONE);
        }
    }

    public ImageButton getExtraImageButton() {
        return extraImageButton;
    }

    public TextView getExtraTextView() {
        return extraTextView;
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    public void setOnExtraClickListener(OnExtraClickListener listener) {
        extraClickListener = listener;
    }

    public void setTitle(int titleResId) {
        setTitle(titleResId, titleColor, 0);
    }

    public void setTitle(String title) {
        setTitle(title, titleColor, 0);
    }

    public void setTitle(int titleResId, int titleColorResId) {
        setTitle(titleResId, titleColorResId, 0);
    }

    public void setTitle(String title, int titleColorResId) {
        setTitle(title, titleColorResId, 0);
    }

    public void setTitle(int titleResId, int titleColorResId, int titleBgRes) {
        setTitle(getResources().getString(titleResId), titleColorResId, titleBgRes);
    }

    public void setTitle(String title, int titleColorResId, int titleBgRes) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(getResources().getColor(titleColorResId));
            // A background of 0 removes the title background, which is what the shorter overloads
            // pass.
            titleView.setBackgroundResource(titleBgRes);
        }
    }

    public void setTitleWithBackground(int titleResId, int titleBgRes) {
        setTitle(titleResId, titleColor, titleBgRes);
    }

    public void setTitleWithBackground(String title, int titleBgRes) {
        setTitle(title, titleColor, titleBgRes);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public void showCloseButton() {
        setLeftTextAndIcon(R.string.xt_close, 0);
    }

    public void setLeftText(int txtResId) {
        setLeftTextAndIcon(txtResId, 0);
    }

    public void setLeftIcon(int iconResId) {
        setLeftTextAndIcon(0, iconResId);
    }

    public void setLeftTextAndIcon(int txtResId, int iconResId) {
        setLeftTextAndIcon(txtResId, iconResId, titleColor);
    }

    public void setLeftTextAndIcon(int txtResId, int iconResId, int textColorResId) {
        if (leftTextView != null) {
            // A text id of 0 clears the text; a color id of 0 leaves the current color.
            leftTextView.setText(txtResId != 0 ? getResources().getString(txtResId) : "");
            if (textColorResId != 0) {
                leftTextView.setTextColor(getResources().getColor(textColorResId));
            }
            if (iconResId != 0) {
                // An icon-only left control gets a left padding from resources; with text, the
                // padding is 0.
                leftTextView
                        .setPadding(
                                txtResId == 0 ? (int) getResources().getDimension(R.dimen.xt_topbar_back_icon_padding_left)
                                        : 0, 0, 0, 0);
                Drawable iconDrawable = getResources().getDrawable(iconResId);
                int iconSize = (int) getResources().getDimension(R.dimen.xt_topbar_back_icon_size);
                // setCompoundDrawables draws with the drawable's own bounds, so the square size
                // must be set first.
                iconDrawable.setBounds(0, 0, iconSize, iconSize);
                leftTextView.setCompoundDrawables(iconDrawable, null, null, null);
            } else {
                // Without an icon, both the padding and any earlier icon are cleared.
                leftTextView.setPadding(0, 0, 0, 0);
                leftTextView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public ImageButton showExtraImage(int iconResId) {
        return this.showExtraImage(iconResId, false);
    }

    public ImageButton showExtraImage(int iconResId, boolean isLarge) {
        if (extraTextView != null) {
            extraTextView.setVisibility(View.GONE);
        }
        // Unlike initView, this assumes the layout contains the extra image button.
        extraImageButton.setVisibility(View.VISIBLE);
        extraImageButton.setImageResource(iconResId);
        // A large icon gets extra right padding; otherwise the current padding is left as is.
        if (isLarge) {
            int rightPadding = (int) getResources().getDimension(R.dimen.xt_topbar_extra_large_padding_right);
            extraImageButton.setPadding(0, 0, rightPadding, 0);
        }
        return extraImageButton;
    }

    public TextView showExtraText(int txtResId) {
        return showExtraText(txtResId, 0);
    }

    public TextView showExtraText(int txtResId, int textColorResId) {
        if (extraImageButton != null) {
            extraImageButton.setVisibility(View.GONE);
        }
        extraTextView.setVisibility(View.VISIBLE);
        extraTextView.setText(txtResId);
        if (textColorResId != 0) {
            extraTextView.setTextColor(getResources().getColor(textColorResId));
        }
        return extraTextView;
    }

    /**
     * Counts of 0 or less hide the bubble, and counts over 99 show "···": 5 shows "5", 120 shows
     * "···".
     */
    public void setBubbleCount(int num) {
        if (bubbleTextView != null) {
            bubbleTextView = (TextView) findViewById(R.id.xttopbarExtraBubbleTextView);
            bubbleTextView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            bubbleTextView.setText(num > 99 ? "···" : (num + ""));
        }
    }

    private void handleBackClick(View v) {
        // The keyboard is hidden first, which needs the clicked view's context to be an Activity.
        KeyboardUtils
                .hideKeyboard(((Activity) v.getContext()).getWindow().peekDecorView());
        if (backClickListener == null) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else {
            backClickListener.onBackClick(v);
        }
    }

    private void handleExtraClick(View v) {
        extraClickListener.onExtraClick(v);
    }

    @Override
    public void onClick(View v) {
        // Click feedback is given for every click, including ids that are then ignored.
        AppUtils.clickFeedback(v.getContext());
        switch (v.getId()) {
            case R.id.xtactionbarLeftTxtView:
                handleBackClick(v);
                break;
            case R.id.xttopbarExtraImageButton:
                handleExtraClick(v);
                break;
            default:
                return;
        }

    }

    public interface OnBackClickListener {
        void onBackClick(View v);
    }

    public interface OnExtraClickListener {
        void onExtraClick(View v);
    }

    public TextView getLeftView() {
        return getLeftTextView();
    }

    public void setLeftButton(int iconResId, String text) {
        // setLeftIcon clears the text and applies icon-only left padding; the text set next keeps
        // that padding.
        setLeftIcon(iconResId);
        if (leftTextView != null) {
            leftTextView.setText(text);
        }
    }

    public ImageButton getRightButton() {
        return getExtraImageButton();
    }

    public TextView getRightText() {
        return getExtraTextView();
    }

    public void setRightBubble(int num) {
        setBubbleCount(num);
    }

    public void setOnLeftButtonClickListener(final OnLeftButtonClickListener listener) {
        // Wraps the listener as the back listener, replacing any earlier one, so back clicks no
        // longer finish the Activity.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public interface OnLeftButtonClickListener {
        void onClick(View v);
    }

    private View bottomLine;

    /** 标题栏底部的分隔线（首次取用时加入，默认隐藏） */
    public View getBottomLine() {
        // Created on first request as a full-width, 1 px line aligned to the bottom, hidden until
        // the caller shows it.
        if (bottomLine == null) {
            bottomLine = new View(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            params.addRule(ALIGN_PARENT_BOTTOM);
            bottomLine.setVisibility(View.GONE);
            addView(bottomLine, params);
        }
        return bottomLine;
    }

    /** 右侧图片按钮 */
    public ImageButton setRightButtonImage(int iconResId, boolean isLarge) {
        return showExtraImage(iconResId, isLarge);
    }

    /** 标题颜色（0 为不变）和背景 */
    public void applyStyle(int titleColorResId, int backgroundRes) {
        // Unlike setTitle, this assumes titleView exists; the background is always replaced, and 0
        // removes it.
        if (titleColorResId != 0) {
            titleView.setTextColor(getResources().getColor(titleColorResId));
        }
        setBackgroundResource(backgroundRes);
    }
}
