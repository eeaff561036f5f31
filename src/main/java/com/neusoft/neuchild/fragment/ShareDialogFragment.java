/*
 * Bottom dialog that shares a link to one of five platforms. The url, image, title and content
 * travel in the fragment arguments. Subclasses change the text per platform by overriding the
 * getShare methods and add tracking in onPlatformSelected. On a tap, the button id is mapped to a
 * ShareSdk platform, the hook runs, the share uses the remote image or the app icon, and the
 * dialog closes.
 */
package com.neusoft.neuchild.fragment;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.ShareSdk;
import com.neusoft.neuchild.widget.ClickCallback;

import java.util.List;

public class ShareDialogFragment extends BaseDialogFragment {
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_SHARE_IMAGE = "share_image";
    public static final String KEY_SHARE_TITLE = "share_title";
    public static final String KEY_SHARE_CONTENT = "share_content";
    // widgets
    protected ImageButton wechatButton;
    protected ImageButton wechatMomentButton;
    protected ImageButton qqButton;
    protected ImageButton qzoneButton;
    protected ImageButton weiboButton;
    // 记录分享的图片链接
    protected String imageUrl;
    /**
     * Names used in statistics events, keyed by platform resource id; subclasses look them up with
     * the id of the tapped button.
     */
    protected SparseArray<String> platformNames = new SparseArray<String>() {
        {
            put(R.id.weixin_circle, "");
            put(R.id.weixin, "微信好友分享");
            put(R.id.qq, "");
            put(R.id.qzone, "");
            put(R.id.sina, "");
        }
    };

    /**
     * Keeps all four share values in the arguments, so they survive the fragment being recreated.
     */
    public static ShareDialogFragment newInstance(String url, String imageUrl, String title, String content) {
        ShareDialogFragment dialog = new ShareDialogFragment();

        Bundle bun = new Bundle();
        bun.putString(KEY_SHARE_URL, url);
        bun.putString(KEY_SHARE_IMAGE, imageUrl);
        bun.putString(KEY_SHARE_TITLE, title);
        bun.putString(KEY_SHARE_CONTENT, content);
        dialog.setArguments(bun);

        return dialog;
    }

    /**
     * 分享到各个平台，子类进行统计。
     *
     * @param id 平台按钮的ID
     */
    public void onPlatformSelected(@IdRes int id) {

    }

    /**
     * 子类从这个方法获取分享的链接
     */
    public String getShareUrl(@IdRes int id) {
        // The arguments must have been set, e.g. through newInstance; the id is ignored here, so
        // every platform gets the same link.
        return getArguments().getString(KEY_SHARE_URL);
    }

    /**
     * 子类从这个方法获取分享的标题
     */
    public String getShareTitle(@IdRes int id) {
        return getArguments().getString(KEY_SHARE_TITLE);
    }

    /**
     * 子类从这个方法获取分享的内容
     */
    public String getShareContent(@IdRes int id) {
        return getArguments().getString(KEY_SHARE_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wechatButton = (ImageButton) view.findViewById(R.id.wechat);
        wechatMomentButton = (ImageButton) view.findViewById(R.id.wechatMoment);
        qqButton = (ImageButton) view.findViewById(R.id.qq);
        qzoneButton = (ImageButton) view.findViewById(R.id.qzone);
        weiboButton = (ImageButton) view.findViewById(R.id.weibo);
        wechatButton.setOnClickListener(shareClickListener);
        wechatMomentButton.setOnClickListener(shareClickListener);
        qqButton.setOnClickListener(shareClickListener);
        qzoneButton.setOnClickListener(shareClickListener);
        weiboButton.setOnClickListener(shareClickListener);
        // Reads the installed packages to decide which share buttons to show.
        PackageManager packageManager = view.getContext().getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        // If the list is null, every button stays visible. Otherwise the first four buttons start
        // hidden and are shown in pairs only when their matching package is found; the weibo
        // button is never hidden.
        if (packageInfoList != null) {
            wechatButton.setVisibility(View.GONE);
            wechatMomentButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);
            qzoneButton.setVisibility(View.GONE);
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    wechatButton.setVisibility(View.VISIBLE);
                    wechatMomentButton.setVisibility(View.VISIBLE);
                } else if (packageName.equals("com.tencent.mobileqq")) {
                    qqButton.setVisibility(View.VISIBLE);
                    qzoneButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must come before the dialog's content is set, which is why it is done while the dialog
        // is being created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Styling is applied once the dialog window exists: an opaque white background (-1 is
        // 0xFFFFFFFF), a slide animation, pinned to the bottom at full width.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(-1));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.AnimationEnterBottom;
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        // imageUrl is set when the dialog starts and decides which share overload a tap uses.
        imageUrl = getArguments().getString(KEY_SHARE_IMAGE);
    }

    private ClickCallback shareClickListener = new ClickCallback() {

        @Override
        public void onViewClick(View v) {
            // An id outside the five buttons leaves the platform INVALID.
            ShareSdk.SharePlatform sharePlatform = ShareSdk.SharePlatform.INVALID;
            switch (v.getId()) {
                case R.id.wechat:
                    sharePlatform = ShareSdk.SharePlatform.WEIXIN;
                    break;
                case R.id.wechatMoment:
                    sharePlatform = ShareSdk.SharePlatform.WEIXIN_CIRCLE;
                    break;
                case R.id.qq:
                    sharePlatform = ShareSdk.SharePlatform.QQ;
                    break;
                case R.id.qzone:
                    sharePlatform = ShareSdk.SharePlatform.QZONE;
                    break;
                case R.id.weibo:
                    sharePlatform = ShareSdk.SharePlatform.SINA;
                    break;
            }
            // The hook runs before the share call and before dismiss, while the fragment is still
            // attached.
            onPlatformSelected(v.getId());
            // With no image url, the app icon drawable is shared instead.
            if (imageUrl != null) {
                ShareSdk.share(getActivity(), sharePlatform, imageUrl, getShareUrl(v.getId()),
                        getShareTitle(v.getId()),
                        getShareContent(v.getId()),
                        null);
            } else {
                ShareSdk.share(getActivity(), sharePlatform, R.drawable.ic_icon, getShareUrl(v.getId()),
                        getShareTitle(v.getId()),
                        getShareContent(v.getId()),
                        null);
            }
            // Closes the dialog after every tap, whatever platform was picked.
            dismiss();
        }
    };

}
