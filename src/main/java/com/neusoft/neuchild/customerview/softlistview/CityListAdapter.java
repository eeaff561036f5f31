/*
 * A list adapter over items with a name and sort letters. It shows a letter heading above the
 * first item of each letter group. Sections are character codes: getSectionForPosition returns the
 * first character of an item's letters, and getPositionForSection scans for the first item whose
 * upper-cased first character matches, returning -1 if none does. getView compares the two to
 * decide whether a row starts a group, so the list must be sorted by letters for each heading to
 * appear once. updateList swaps in a new list and redraws.
 */
package com.neusoft.neuchild.customerview.softlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.neusoft.neuchild.R;

import java.util.List;

/**
 * 按首字母分组的列表适配器
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {
    private List<CityModel> list;
    private final Context context;

    public CityListAdapter(Context context, List<CityModel> list) {
        this.context = context;
        this.list = list;
    }

    public void updateList(List<CityModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CityModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_switchcity_item, parent, false);
        }
        CityModel model = list.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        int section = getSectionForPosition(position);
        // For the list B, B, C: position 1 has section 'B', whose first row is 0, so its heading
        // is hidden. Position 2 is the first 'C', so it shows "C".
        if (position == getPositionForSection(section)) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(model.getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }
        title.setText(model.getName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan on every call, so binding each row can cost a full pass over the list.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every item needs non-empty sort letters, because charAt(0) throws on an empty string.
        return list.get(position).getSortLetters().charAt(0);
    }
}
