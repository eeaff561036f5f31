/*
 * Shares a title, text, target url and image through Umeng's ShareAction to the chosen platform.
 * The image can be given as a url or as a drawable resource. Results come back through
 * ResultListener, which shows a short toast and passes the caller's own platform value on to its
 * TaskListener.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享SDK的封装：分享到微信、朋友圈、QQ、QQ空间、新浪微博，并提示分享结果
 */
public class ShareSdk {

    public enum SharePlatform {
        /**
         * Every name except INVALID must match a SHARE_MEDIA constant exactly, because it is
         * converted by name.
         */
        INVALID, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
    }

    /**
     * 分享结果的回调
     */
    public interface TaskListener {
        void onError(SharePlatform platform, Throwable t);

        void onComplete(SharePlatform platform);

        void onCancel(SharePlatform platform);
    }

    public static void share(Activity activity, SharePlatform platform, String imageUrl, String url,
                             String title, String content, TaskListener listener) {
        share(activity, platform, new UMImage(activity, imageUrl), url, title, content, listener);
    }

    public static void share(Activity activity, SharePlatform platform, int imageRes, String url,
                             String title, String content, TaskListener listener) {
        share(activity, platform, new UMImage(activity, imageRes), url, title, content, listener);
    }

    private static void share(Activity activity, SharePlatform platform, UMImage image, String url,
                              String title, String content, TaskListener listener) {
        // INVALID maps to a null platform. Any other value is looked up by name, for example
        // WEIXIN_CIRCLE to SHARE_MEDIA.WEIXIN_CIRCLE, and a name missing from SHARE_MEDIA throws
        // IllegalArgumentException.
        SHARE_MEDIA media = platform == SharePlatform.INVALID ? null : SHARE_MEDIA.valueOf(platform.name());
        new ShareAction(activity)
                .setPlatform(media)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(image)
                .setCallback(new ResultListener(activity, platform, listener))
                .share();
    }

    /**
     * 提示分享结果并转给调用者
     */
    private static class ResultListener implements UMShareListener {
        private final Activity activity;
        private final SharePlatform platform;
        private final TaskListener listener;

        /**
         * Keeps the caller's platform so the callback reports the same enum value the caller
         * passed, not the SDK's media value.
         */
        ResultListener(Activity activity, SharePlatform platform, TaskListener listener) {
            this.activity = activity;
            this.platform = platform;
            this.listener = listener;
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            // The toast shows before the listener runs; duration 0 is short in ToastUtils.
            ToastUtils.show(activity, "分享成功", 0);
            // The listener may be null; the toasts still show.
            if (listener != null) {
                listener.onComplete(platform);
            }
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            // Logs the throwable with its stack trace before telling the caller.
            LogUtil.e("ShareSdk", "分享失败", t);
            ToastUtils.show(activity, "分享失败", 0);
            if (listener != null) {
                listener.onError(platform, t);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            ToastUtils.show(activity, "分享已取消", 0);
            if (listener != null) {
                listener.onCancel(platform);
            }
        }
    }
}
