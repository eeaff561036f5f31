/*
 * Inflates list_rule_item rows, reusing recycled ones, and sets each row's text to the rule at
 * that position.
 */
package com.neusoft.neuchild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.neuchild.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则说明列表：每行一条规则
 */
public class RuleAdapter extends BaseAdapter {
    private final List<String> rules;
    private final Context context;

    public RuleAdapter(List<String> rules, Context context) {
        // A null list becomes an empty one, so the list shows no rows instead of failing on
        // size().
        this.rules = rules == null ? new ArrayList<String>() : rules;
        this.context = context;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating only when nothing can be recycled keeps scrolling cheap; the text is reset on
        // every call since a recycled row held another rule.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_rule_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_rule)).setText(rules.get(position));
        return convertView;
    }
}
