/*
 * A TextView showing one filter tag's name; GroupFilterAdapter sets its selected state.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.neusoft.neuchild.data.Groups;

/**
 * 组合筛选中的一个标签
 */
public class FilterTagView extends TextView {

    public FilterTagView(Context context) {
        super(context);
    }

    public FilterTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterTag(Groups.GroupsBean.TagsBean tag) {
        setText(tag.getTag_name());
    }
}
