/*
 * Share dialog that changes only the weibo text. The title and the argument content are joined
 * with spaces removed; if the text plus half the link's length is over 140, it is cut and ends
 * with "...", and then the link is added. Other platforms use the argument content.
 */
package com.neusoft.neuchild.fragment;

import android.support.annotation.IdRes;

import com.neusoft.neuchild.R;

/**
 * 截取一定长度的分享对话框
 */
public class TruncatedShareFragment extends ShareDialogFragment {

    @Override
    public String getShareContent(@IdRes int id) {

        switch (id) {
            case R.id.weibo:
                String content = (new StringBuilder()).append("").append(getShareTitle(id)).append("").append(super.getShareContent(id)).toString();
                content = content.replace("", "");
                content = content.replace(" ", "");
                content = getShareUrl(id).length() / 2 + content.length() > 140 ?
                        content.substring(0, 139 - getShareUrl(id).length() / 2) + "..." : content;
                return content + getShareUrl(id);
        }
        return super.getShareContent(id);
    }

}
