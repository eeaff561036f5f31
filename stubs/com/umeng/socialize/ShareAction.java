// Stand-in for the Umeng Share SDK's share call (com.umeng.socialize.ShareAction), which no registry
// serves. Only the members the app calls. Like the SDK, it hands the content to the platform's client
// app (an ACTION_SEND intent to its package) and reports to the callback on the main thread:
// onError when the client is not installed or the platform refuses the content (Weibo: over 140
// characters, each link counted as an 11-character short link), onCancel when the user has left the page before the share returns, else onResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    /** 新浪微博一条微博的字数上限；链接按短链计 11 字 */
    public static final int SINA_MAX_LENGTH = 140;
    private static final String SHORT_LINK = "http://t.cn";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final Throwable error = send();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(platform, error);
                } else if (activity.isFinishing()) {
                    listener.onCancel(platform);
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }

    /** 交给平台客户端；失败时返回原因 */
    private Throwable send() {
        if (platform == null) {
            return new IllegalArgumentException("no platform");
        }
        try {
            activity.getPackageManager().getPackageInfo(platform.getClientPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new IllegalStateException(platform + " client not installed");
        }
        if (platform == SHARE_MEDIA.SINA && text != null
                && text.replaceAll("https?://\\S+", SHORT_LINK).length() > SINA_MAX_LENGTH) {
            return new IllegalArgumentException("text over " + SINA_MAX_LENGTH + " characters");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.getClientPackage());
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("target_url", targetUrl);
        if (image != null && image.asUrl() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image.asUrl()));
        }
        activity.startActivity(intent);
        return null;
    }
}
