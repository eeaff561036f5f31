/*
 * Runs when the school list request returns. It takes the names from the activity's schools list,
 * builds entries and sorts them by pinyin. It then installs a new adapter on the school list view
 * and updates the background.
 */
package com.neusoft.neuchild.xuetang.activity;

import com.neusoft.neuchild.customerview.softlistview.CityListAdapter;
import com.neusoft.neuchild.net.RankRequest;

import java.util.Collections;

/**
 * 学校列表返回：按拼音排序后显示
 */
class SchoolListCallback implements RankRequest.RankCallback {
	final SwitchSchool act;

	SchoolListCallback(SwitchSchool act) {
		this.act = act;
	}

	@Override
	public void onResult(int error, String msg) {
		String[] names = new String[act.schools.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = act.schools.get(i).getSch_name();
		}
		act.entries = act.buildEntries(names);
		// Sorting happens before the adapter is built, because SchoolItemClickListener reads rows
		// by adapter position.
		Collections.sort(act.entries, new com.neusoft.neuchild.customerview.softlistview.PinyinComparator());
		act.entryAdapter = new CityListAdapter(act, act.entries);
		act.schoolListView.setAdapter(act.entryAdapter);
		act.updateBackground(act.entries);
	}
}
