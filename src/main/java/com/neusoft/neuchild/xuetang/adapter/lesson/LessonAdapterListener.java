/*
 * Receives row button clicks with the unit position and the lesson position inside it, which is -1
 * when the row is the unit itself.
 */
package com.neusoft.neuchild.xuetang.adapter.lesson;

import com.neusoft.neuchild.xuetang.adapter.lesson.holder.ViewHolder;

/**
 * 课程条目的按钮：下载/打开，删除（childPosition 为 -1 时是单元本身）
 */
public interface LessonAdapterListener {
    void onDownloadClick(ViewHolder holder, int groupPosition, int childPosition);

    void onOpenClick(ViewHolder holder, int groupPosition, int childPosition);
}
