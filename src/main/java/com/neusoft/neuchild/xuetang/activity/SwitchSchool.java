/*
 * Lets the user choose a school from a city. RemoteApi.searchSchools fills the schools list for
 * the city passed in the intent, or 大连 when none is passed, and hands the result to
 * SchoolListCallback. Picking another city in SearchCity runs the search again with
 * CityResultCallback. The filter box narrows entries, a list of CityModel records keyed by pinyin
 * letter, and shows the result through entryAdapter. The isteacher and from-where extras decide
 * whether the back and cancel controls show and what cancel does.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.softlistview.CityModel;
import com.neusoft.neuchild.customerview.softlistview.PinyinComparator;
import com.neusoft.neuchild.customerview.softlistview.PinyinConverter;
import com.neusoft.neuchild.customerview.softlistview.CityListAdapter;
import android.text.TextUtils;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.data.Schools;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换学校
 */
public class SwitchSchool extends ExitManyActivity {

	private RelativeLayout rootLayout;
	ListView schoolListView;
	List pinyinList;
	private List cachedList = null;
	private PinyinComparator sortHelper;
	private EditText filterEdit;

	/**
	 * Entries the filter searches; filterSchools reads this list but never changes it.
	 */
	List<CityModel> entries;
	List<Schools> schools;
	private PinyinConverter pinyinConverter;
	private TextView cancelView;
	private TextView localCityView;
	private ImageView backView;

	int fromWhere;
	boolean isTeacher;
	CityListAdapter entryAdapter;
	private RemoteApi request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_switch_school);

		this.initViews();

	}

	/**
	 * 初始化
	 */
	private void initViews() {

		pinyinList = new ArrayList();
		schoolListView = (ListView) findViewById(R.id.lv_school);
		rootLayout = (RelativeLayout) findViewById(R.id.swichSchool);
		entries = new ArrayList<CityModel>();
		schools = new ArrayList<Schools>();
		pinyinConverter = PinyinConverter.getInstance();
		fromWhere = getIntent().getIntExtra("xt_intent_join_class_from_where",
				0);
		// Defaults to true, so without the extra the screen behaves as for a teacher and the back
		// arrow is hidden.
		isTeacher = getIntent().getBooleanExtra("isteacher", true);
		backView = (ImageView) findViewById(R.id.img_head_back);
		if (isTeacher) {
			backView.setVisibility(View.INVISIBLE);
		}
		ClickListener clickListener = new ClickListener();
		backView.setOnClickListener(clickListener);

		request = new RemoteApi(getApplicationContext(), this);

		sortHelper = new PinyinComparator();

		// Loading starts here, before the remaining views are looked up; results go into the
		// shared schools list.
		request.searchSchools(schools, getIntent().hasExtra("xt_intent_locol_city") ? getIntent().getStringExtra("xt_intent_locol_city") : "大连", null, 100, 0, new SchoolListCallback(this));

		cancelView = (TextView) findViewById(R.id.txt_switchschool_cancle);
		localCityView = (TextView) findViewById(R.id.switchschool_localcity);
		cancelView.setOnClickListener(clickListener);
		// For a non-teacher, arriving with from-where 1 hides cancel, and any other value turns it
		// into a skip button; ClickListener tells the two apart by text, so only the text 取消
		// finishes the screen.
		if (!isTeacher) {
			if (fromWhere == 1) {
				cancelView.setVisibility(View.GONE);
			} else {
				cancelView.setText("跳过");
			}
		}

		localCityView.setOnClickListener(clickListener);
		pinyinConverter = PinyinConverter.getInstance();

		filterEdit = (EditText) findViewById(R.id.filter_edit_school);

		filterEdit.addTextChangedListener(new SchoolFilterWatcher(this));

		schoolListView.setOnItemClickListener(new SchoolItemClickListener(this));
	}

	// 城市列表 转化成 CityModel对象列表
	List<CityModel> buildEntries(String[] strs) {
		// Each name becomes a CityModel whose sort letter is the upper-cased first letter of its
		// pinyin, or "#" when that character is not A to Z: a pinyin starting with "d" files under
		// "D", one starting with a digit under "#".
		List<CityModel> list = new ArrayList<CityModel>();
		for (int i = 0; i < strs.length; ++i) {
			CityModel entry = new CityModel();
			entry.setName(strs[i]);
			// 设置简拼
			String firstPinyin = pinyinConverter.getPinyin(strs[i]);
			// 取出第一个
			firstPinyin = firstPinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (firstPinyin.matches("[A-Z]")) {
				entry.setSortLetters(firstPinyin.toUpperCase());
			} else {
				entry.setSortLetters("#");
			}
			list.add(entry);
		}
		return list;
	}

	/**
	 * 过滤Layout的ListView List using the filter
	 *
	 * @param filterStr
	 *            过滤条件
	 */
	void filterSchools(String filterStr) {
		// An empty filter shows the entries list itself, not a copy. Otherwise an entry matches
		// when the filter appears anywhere in its name or starts its pinyin, both ignoring case,
		// e.g. "BEI" matches a name whose pinyin begins "beijing".
		List<CityModel> filterList = new ArrayList<CityModel>();
		if (TextUtils.isEmpty(filterStr)) {
			filterList = entries;
		} else {
			filterList.clear();
			for (CityModel entry : entries) {
				String cityName = entry.getName();
				if (cityName.toUpperCase().indexOf(
						filterStr.toString().toUpperCase()) != -1
						|| pinyinConverter.getPinyin(cityName).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterList.add(entry);
				}
			}
		}
		updateBackground(filterList);
		entryAdapter.updateList(filterList);
	}

	/**
	 * An empty result gets a transparent background, so the list's background image does not show
	 * behind no rows.
	 */
	void updateBackground(List<CityModel> filterList) {
		int len = filterList.size();
		if (len <= 0) {
			schoolListView.setBackgroundColor(Color.parseColor("#00000000"));
		} else {
			schoolListView
					.setBackgroundResource(R.drawable.xt_img_list_schoolorclass_bg);
		}
	}

	/**
	 * 点击响应
	 */
	class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_head_back:
				AppUtils.playClickEffect(getApplicationContext());
				SwitchSchool.this.finish();
				break;

			case R.id.txt_switchschool_cancle:
				AppUtils.playClickEffect(getApplicationContext());
				// Any text other than 取消 opens StudentCreateInfoa, passing on the userId extra (or
				// -1) and leaving this screen open beneath it.
				if (cancelView.getText().toString().equals("取消")) {
					SwitchSchool.this.finish();
				} else {
					Intent intent = new Intent(SwitchSchool.this,
							StudentCreateInfoa.class);
					intent.putExtra("userId",
							getIntent().getIntExtra("userId", -1));
					startActivity(intent);
				}
				break;

			case R.id.switchschool_localcity:
				AppUtils.playClickEffect(getApplicationContext());
				// The city now shown is passed to SearchCity; its reply comes back through
				// onActivityResult under request code 19.
				Intent intent2 = new Intent(SwitchSchool.this,
						SearchCity.class);
				// 将当前城市设置进Intent中
				intent2.putExtra("citylocal", localCityView.getText()
						.toString());
				startActivityForResult(intent2, 19);
				break;

			}
		}
	}

	/**
	 * 选择城市返回后重新加载学校列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 19 is handled; a City value equal to the literal text "null" skips the
		// new search.
		switch (requestCode) {
		case 19:
			if (!data.getStringExtra("City").equals("null")) {
				request.searchSchools(schools, data.getStringExtra("City"), null, 100, 0, new CityResultCallback(this));
			}

		}

	}

	/**
	 * ListView数据适配器
	 */
	class SchoolListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Lists the raw schools list with section headers hidden, each row showing only the
			// school name.
			return schools.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_switchcity_item, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.title);
				holder.catalogView = (TextView) convertView
						.findViewById(R.id.catalog);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.catalogView.setVisibility((View.GONE));
			holder.nameView.setText(schools.get(position).getSch_name());
			return convertView;
		}

	}

	class ViewHolder {
		private TextView nameView;
		private TextView catalogView;

	}

}
