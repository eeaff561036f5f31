/*
 * List adapter for the lessons of one unit. It holds the full list of per-unit lesson lists and
 * shows only the one at groupPosition, so the same adapter can follow another unit by changing
 * that index. Each row shows the lesson name and a download state bound by LessonDownloader. Two
 * buttons report the unit and lesson positions to the listener. The selection mode is stored and
 * triggers a redraw, but rows always hide the check box.
 */
package com.neusoft.neuchild.xuetang.adapter.lesson;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.adapter.lesson.holder.ViewHolder;
import com.neusoft.neuchild.xuetang.data.Lesson;
import com.neusoft.neuchild.xuetang.helper.LessonDownloader;

import java.util.List;

/**
 * 选中单元的课程列表，每课带下载（打开）和删除按钮
 */
public class ChildAdapter extends BaseAdapter {
    private final Context context;
    private final LessonAdapterListener listener;
    private final boolean reading;
    /**
     * Index into groups of the unit being shown; an out-of-range value gives an empty list.
     */
    private int groupPosition;
    private List<List<Lesson>> groups;
    private SelectionMode selectionMode = SelectionMode.NONE;

    public ChildAdapter(Context context, int groupPosition, LessonAdapterListener listener, boolean reading) {
        this.context = context;
        this.groupPosition = groupPosition;
        this.listener = listener;
        this.reading = reading;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
     */
    public void setGroups(List<List<Lesson>> groups) {
        this.groups = groups;
    }

    /**
     * Also does not redraw the list, so the caller notifies the adapter after changing the unit.
     */
    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setSelectionMode(SelectionMode mode) {
        selectionMode = mode;
        notifyDataSetChanged();
    }

    private List<Lesson> getChildren() {
        // Null groups or an out-of-range index yield null, which getCount turns into 0 rows.
        if (groups == null || groupPosition < 0 || groupPosition >= groups.size()) {
            return null;
        }
        return groups.get(groupPosition);
    }

    @Override
    public int getCount() {
        List<Lesson> children = getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public Lesson getItem(int position) {
        return getChildren().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xt_item_lesson, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Lesson lesson = getItem(position);
        String name = lesson.getName();
        // An unnamed lesson shows a numbered label built from its index.
        holder.nameText.setText(TextUtils.isEmpty(name) ? "第" + lesson.getIndex() + "课" : name);
        holder.checkBox.setVisibility(View.GONE);
        LessonDownloader.bindState(context, lesson, holder);
        // Copied into a final local so the click handlers report the unit shown when this row was
        // bound, even if groupPosition changes later.
        final int group = groupPosition;
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClick(holder, group, position);
            }
        });
        // A click on the deleteButton view is reported as onOpenClick.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenClick(holder, group, position);
            }
        });
        return convertView;
    }
}
