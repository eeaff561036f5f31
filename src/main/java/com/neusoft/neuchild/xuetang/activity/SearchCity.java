/*
 * Lets the user pick a city from a string-array resource and returns it to the caller. Each name
 * becomes a CityModel tagged with the uppercase first letter of its pinyin, or "#" when that
 * letter is not A–Z, and the list is sorted with the pinyin comparator. Typing in the search box
 * filters the full list again and hands the result to the adapter, while the side bar jumps to the
 * first row of a letter's section. The choice comes back as the City extra with RESULT_OK.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.softlistview.CityListAdapter;
import com.neusoft.neuchild.customerview.softlistview.CityModel;
import com.neusoft.neuchild.customerview.softlistview.ClearEditText;
import com.neusoft.neuchild.customerview.softlistview.PinyinComparator;
import com.neusoft.neuchild.customerview.softlistview.PinyinConverter;
import com.neusoft.neuchild.customerview.softlistview.SideBar;
import com.neusoft.neuchild.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchCity extends ExitManyActivity {
    // 布局元素
    ListView cityList;
    private ClearEditText searchEdit;
    private TextView localCityText;
    private TextView cancelText;
    CityListAdapter cityAdapter;
    private TextView dialogText;
    private RelativeLayout root;
    private SideBar sideBar;

    // 重要对象
    private List<CityModel> cities;
    private PinyinConverter pinyinHelper;
    private PinyinComparator pinyinComparator;

    // 相关信息
    private String localCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        initViews();
    }

    private void initViews() {

        root = (RelativeLayout) findViewById(R.id.searchcity);
        AppUtils.adjustLayout(root,
                getApplicationContext());
        localCity = getIntent()
                .getStringExtra("citylocal");
        localCityText = (TextView) findViewById(R.id.txt_localcity);
        localCityText.setText("当前城市:" + localCity);
        cancelText = (TextView) findViewById(R.id.txt_searchcity_cancle);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // Cancelling also returns RESULT_OK, with the literal string "null", so the caller
                // must check the extra, not the result code.
                setResult(RESULT_OK, new Intent().putExtra("City", "null"));
                finish();
            }
        });
        pinyinHelper = PinyinConverter.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the section by the touched letter's first character; -1 means no city
                // starts there, and the list stays where it is.
                int position = cityAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    cityList.setSelection(position);
                }
            }
        });
        cityList = (ListView) findViewById(R.id.country_lvcountry);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the tapped position is the adapter index; the result
                // is set before finish so it reaches the caller.
                setResult(RESULT_OK, new Intent().putExtra("City", cityAdapter.getItem(position).getName()));
                finish();
                AppUtils.trackClick(getApplicationContext());
            }
        });
        // 从资源数组读取城市数据
        cities = buildCityList(getResources().getStringArray(R.array.date));
        Collections.sort(cities, pinyinComparator);
        cityAdapter = new CityListAdapter(this,
                cities);
        cityList.setAdapter(cityAdapter);
        searchEdit = (ClearEditText) findViewById(R.id.filter_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterCities(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private List<CityModel> buildCityList(String[] array) {
        List<CityModel> list = new ArrayList<CityModel>();
        for (int i = 0; i < array.length; i++) {
            CityModel cm = new CityModel();
            cm.setName(array[i]);
            String pinyin = pinyinHelper.toPinyin(array[i]);
            // Needs each name's pinyin to be non-empty, or substring fails; pinyin starting with
            // "b" gives the letter "B", while a digit or symbol falls under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                cm.setLetter(sortString.toUpperCase());
            } else {
                cm.setLetter("#");
            }
            list.add(cm);
        }
        return list;
    }

    private void filterCities(String filterStr) {
        List<CityModel> filterDateList = new ArrayList<CityModel>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter brings back the full list itself, not a copy.
            filterDateList = cities;
        } else {
            filterDateList.clear();
            for (CityModel sortModel : cities) {
                String name = sortModel.getName();
                // Matching ignores case: the filter "sh" keeps a name that contains "SH" anywhere,
                // or whose pinyin starts with "SH".
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || pinyinHelper.toPinyin(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {

                    filterDateList.add(sortModel);
                }
            }
        }
        // Sorting again keeps each letter's rows together, which the side bar's section lookup
        // depends on.
        Collections.sort(filterDateList, pinyinComparator);
        cityAdapter.updateList(filterDateList);
    }

    public void hideKeyboard(View v) {
        // Skips the call when the window has no decor view yet.
        if (getWindow().peekDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    0);
        }
    }

}
