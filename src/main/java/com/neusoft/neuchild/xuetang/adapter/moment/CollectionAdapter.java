/*
 * Moment list for collected moments, built on MomentAdapter with null for its last three
 * arguments. Binding hides each moment row's comment button and makes the row open the moment
 * detail: in the pane navigator on tablets, or as a new activity on phones. When a moment stops
 * being collected and is still in the list, the action listener is told to remove its position;
 * other changes go to the base handling.
 */
package com.neusoft.neuchild.xuetang.adapter.moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.activity.ClassMomentDetailActivity;
import com.neusoft.neuchild.xuetang.common.FragmentNavigator;
import com.neusoft.neuchild.xuetang.common.MomentActionListener;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.data.CommonMoment;
import com.neusoft.neuchild.xuetang.data.Moment;
import com.neusoft.neuchild.xuetang.data.UserInfoInMoment;

import java.util.List;

/**
 * 收藏的动态：点击打开动态详情，取消收藏后从列表移除
 */
public class CollectionAdapter extends MomentAdapter {

    public CollectionAdapter(Context context, List<Moment> moments, RoleType roleType, UserInfoInMoment userInfo,
                             MomentActionListener actionListener, FragmentNavigator navigator) {
        super(context, moments, roleType, userInfo, actionListener, navigator, null, null, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof MomentHolder) {
            // The cast expects each item bound to a MomentHolder to be a CommonMoment.
            final CommonMoment moment = (CommonMoment) moments.get(position);
            ((MomentHolder) holder).commentButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs before either navigation path.
                    DeviceUtils.onStartActivity(context);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xt_intent_role_type", roleType);
                    bundle.putInt("xt_intent_moment_id", moment.getId());
                    // Phones, and tablets without a navigator, start ClassMomentDetailActivity
                    // with the same bundle.
                    if (DeviceUtils.isPad(context) && navigator != null) {
                        navigator.openFragment(bundle);
                    } else {
                        Intent intent = new Intent(context, ClassMomentDetailActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onCollectionChanged(CommonMoment moment) {
        int position = moments.indexOf(moment);
        // For example, uncollecting the moment at index 2 reports onMomentDeleted(2). When the
        // moment is not found (index -1), is still collected, or no listener is set, the base
        // handler runs instead.
        if (!moment.isCollected() && position >= 0 && actionListener != null) {
            actionListener.onMomentDeleted(position);
        } else {
            super.onCollectionChanged(moment);
        }
    }
}
