/*
 * ArrayAdapter of history strings, each placed into tv_history of the given layout. When a
 * listener is set, each row reports its text on click. A tv_clear_history view, if the layout has
 * one, appears only under the last row and triggers clear-all. setData replaces the whole list
 * with the given array.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import com.neusoft.neuchild.R;

import java.util.Arrays;
import java.util.List;

/**
 * 搜索历史的下拉列表（按输入过滤）
 */
public class SearchHistoryAdapter extends ArrayAdapter<String> {

    public interface SearchHistoryListener {
        void onClearAll();

        void onItemSelected(String content);
    }

    private SearchHistoryListener listener;

    public SearchHistoryAdapter(Context context, int layout, List<String> history) {
        super(context, layout, R.id.tv_history, history);
    }

    public SearchHistoryAdapter(Context context, int layout) {
        super(context, layout, R.id.tv_history);
    }

    public void setData(String[] history) {
        // Clearing first means the array replaces the old history rather than adding to it. With
        // ArrayAdapter's default notify-on-change, observers hear about both steps.
        clear();
        addAll(Arrays.asList(history));
    }

    public boolean hasListener() {
        return listener != null;
    }

    public void setListener(SearchHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Without a listener, rows get no click handlers at all.
        if (listener != null) {
            final String content = getItem(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(content);
                }
            });
            // Layouts without this view still work. Recycled rows keep their old visibility, so it
            // is set on every bind.
            View clearAll = view.findViewById(R.id.tv_clear_history);
            if (clearAll != null) {
                // 最后一项下面显示"清除全部"
                clearAll.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
                clearAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClearAll();
                    }
                });
            }
        }
        return view;
    }
}
