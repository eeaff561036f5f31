/*
 * Adapter for the unit list, with a mode fixed at construction. With lessonItems set, each row is
 * itself a lesson with download state and buttons. Otherwise rows are plain unit headers, and the
 * one at selectedPosition is drawn selected. It also tracks the positions checked during batch
 * selection, which are cleared whenever the selection mode is set. Data and the selected row are
 * set from outside.
 */
package com.neusoft.neuchild.xuetang.adapter.lesson;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.adapter.lesson.holder.ViewHolder;
import com.neusoft.neuchild.xuetang.data.Lesson;
import com.neusoft.neuchild.xuetang.helper.LessonDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元列表（积累页面每个单元本身就是一课，带下载按钮）
 */
public class GroupAdapter extends BaseAdapter {
    private final Context context;
    private final LessonAdapterListener listener;
    private final boolean lessonItems;
    /**
     * The unit lessons, one row each.
     */
    private List<Lesson> lessons = new ArrayList<Lesson>();
    private List<List<Lesson>> groups = new ArrayList<List<Lesson>>();
    /**
     * Positions checked in batch mode, kept free of duplicates by setChecked; they are row
     * positions, not lesson references.
     */
    private final List<Integer> selectedPositions = new ArrayList<Integer>();
    private SelectionMode selectionMode = SelectionMode.NONE;
    /**
     * The highlighted unit row, drawn only when lessonItems is false.
     */
    private int selectedPosition;

    public GroupAdapter(Context context, LessonAdapterListener listener, boolean lessonItems) {
        this.context = context;
        this.listener = listener;
        this.lessonItems = lessonItems;
    }

    /**
     * Does not refresh the list; notifyDataSetChanged must follow.
     */
    public void setData(List<Lesson> lessons, List<List<Lesson>> groups) {
        this.lessons = lessons;
        this.groups = groups;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Setting any mode, even the current one, drops all checks.
     */
    public void setSelectionMode(SelectionMode mode) {
        selectionMode = mode;
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Updates the checked set and the given row's check box in one step. For example, checking 3
     * twice keeps a single entry. Neither the adapter nor any AdapterCallback is notified.
     */
    public void setChecked(View view, int position, boolean checked) {
        if (checked && !selectedPositions.contains(position)) {
            selectedPositions.add(position);
        } else if (!checked) {
            // Integer.valueOf selects List.remove(Object), so the value 3 is removed rather than
            // the element at index 3.
            selectedPositions.remove(Integer.valueOf(position));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null && holder.checkBox != null) {
            holder.checkBox.setChecked(checked);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change the adapter's
     * checked state.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /** 选中单元：高亮显示 */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Not an override, since this class is only a BaseAdapter; a list's click listener must
        // forward clicks here.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list from setData counts as empty.
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public Lesson getItem(int position) {
        return lessons.get(position);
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
        holder.nameText.setText(TextUtils.isEmpty(name) ? "第" + lesson.getIndex() + "单元" : name);
        // Check boxes appear in both DELETE and DOWNLOAD modes.
        holder.checkBox.setVisibility(selectionMode == SelectionMode.NONE ? View.GONE : View.VISIBLE);
        holder.checkBox.setChecked(isChecked(position));
        // Highlighting applies in unit-header mode only; lesson rows are never drawn selected.
        convertView.setSelected(!lessonItems && position == selectedPosition);
        if (lessonItems) {
            LessonDownloader.bindState(context, lesson, holder);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // childPosition -1 marks the unit row itself rather than a lesson inside it.
                    listener.onDownloadClick(holder, position, -1);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOpenClick(holder, position, -1);
                }
            });
        } else {
            // Unit headers carry no buttons.
            holder.downloadButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }
}
