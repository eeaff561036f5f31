/*
 * Share dialog for discovery content. The title gets a string resource prefix, the weibo text
 * becomes a sentence around that title and the link, and a statistics event is logged when a
 * context is set and when a platform is picked.
 */
package com.neusoft.neuchild.fragment;

import android.content.Context;
import android.support.annotation.IdRes;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.taobao.accs.ACCSManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 发现分享的对话框
 */
public class DiscoveryShareFragment extends ShareDialogFragment {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Logs as soon as the context arrives; the title does not depend on the id, so id 0 gives
        // the same prefixed title every platform gets.
        StatisticsUtils.onEvent(context, "", getShareTitle(0));
    }

    @Override
    public void onPlatformSelected(@IdRes int id) {
        // 统计
        Map<String, String> eventValueMap = new HashMap();
        eventValueMap.put("platform", platformNames.get(id));
        eventValueMap.put("discoveryName", getShareTitle(id));
        StatisticsUtils.onEvent(ACCSManager.mContext, "ShareDiscovery", "FoundActivity", eventValueMap);

    }

    @Override
    public String getShareTitle(@IdRes int id) {
        // Every title, including the one inside the weibo sentence, gets this resource prefix
        // before the argument title.
        return getString(R.string.share_title_tip) + super.getShareTitle(id);
    }

    @Override
    public String getShareContent(@IdRes int id) {

        switch (id) {
            case R.id.weibo:
                // For weibo the text is a fixed sentence with the prefixed title and then the
                // link; all other ids take the argument content.
                return (new StringBuilder())
                        .append("我在@小书虫 上发现了一篇不错的文章：《")
                        .append(getShareTitle(id))
                        .append("》。分享给你看看：")
                        .append(getShareUrl(id))
                        .toString();
        }
        return super.getShareContent(id);
    }

}
