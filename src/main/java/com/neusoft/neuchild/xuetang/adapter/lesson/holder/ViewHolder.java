/*
 * Caches the four child views of a lesson row and stores itself as the row's tag, so adapters
 * recover it from a recycled convertView with getTag.
 */
package com.neusoft.neuchild.xuetang.adapter.lesson.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.view.LessonDownloadButton;

/**
 * 课程条目：名称、下载（打开）按钮、删除按钮、批量选择框
 */
public class ViewHolder {
    public TextView nameText;
    public LessonDownloadButton downloadButton;
    public View deleteButton;
    public CheckBox checkBox;

    public ViewHolder(View view) {
        nameText = (TextView) view.findViewById(R.id.xtlessonitemNameTextView);
        downloadButton = (LessonDownloadButton) view.findViewById(R.id.xtlessonitemDownloadButton);
        deleteButton = view.findViewById(R.id.xtlessonitemDeleteButton);
        checkBox = (CheckBox) view.findViewById(R.id.xtlessonitemCheckBox);
        // Without this tag, the recycled-view branch in the adapters' getView would cast null.
        view.setTag(this);
    }
}
