/*
 * Lists the mission texts from the sign_lottery_missions string array, one row each, and reports
 * taps by row position to the listener given at construction.
 */
package com.neusoft.neuchild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Award;

/**
 * 奖励任务列表：评论、分享、购买、邀请、连续签到
 */
public class MissionAdapter extends BaseAdapter {
    private final Context context;
    private final MissionClickListener listener;
    private final Award award;
    private final String[] missions;

    public interface MissionClickListener {
        void onMissionClick(int position);
    }

    public MissionAdapter(Context context, MissionClickListener listener, Award award) {
        this.context = context;
        this.listener = listener;
        this.award = award;
        // The array is loaded once, so the row count stays fixed for the life of the adapter.
        this.missions = context.getResources().getStringArray(R.array.sign_lottery_missions);
    }

    @Override
    public int getCount() {
        return missions.length;
    }

    @Override
    public Object getItem(int position) {
        return missions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no view to recycle; the text is set again on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_mission_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_mission)).setText(missions[position]);
        // The listener is replaced on every call because a recycled row may now stand for another
        // position; with a null listener, taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMissionClick(position);
                }
            }
        });
        return convertView;
    }
}
