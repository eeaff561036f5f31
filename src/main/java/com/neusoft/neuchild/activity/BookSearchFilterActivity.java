/*
 * Runs the book search page, which offers free-text keyword search and a combined tag filter, and
 * opens BookSearchDetailActivity with either kind of query. onCreate binds views and listeners
 * first, then creates the requester, picks a default grade index from the stored user age and asks
 * the server for tag groups. When that request succeeds, bindGroups fills the grade header (a
 * NumberPicker on phones, a horizontal list on tablets) and the group list, and tag taps go
 * through toggleTag into the shared selectedTags list. A "search mode" (gray overlay, search
 * button, history dropdown kept as a comma-joined string in SharedPreferences) is entered on focus
 * or click and left through the overlay, the exit button, root touches, the back key or keyboard
 * hiding. Keyword text or the string from buildFilterParams is passed on as the "params" extra,
 * with fromWhere telling the two apart.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.SearchHistoryAdapter;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.customerview.FilterAutoCompleteTextView;
import com.neusoft.neuchild.customerview.FilterTagView;
import com.neusoft.neuchild.customerview.GroupFilterAdapter;
import com.neusoft.neuchild.customerview.HorizontalListView;
import com.neusoft.neuchild.customerview.SelectedTagAdapter;
import com.neusoft.neuchild.data.Groups;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.ActivityUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.EventTracker;
import com.neusoft.neuchild.utils.SoftKeyboardHelper;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍检索筛选页面
 * <p>
 * 主要提供关键词搜索和组合筛选功能
 * </p>
 */
public class BookSearchFilterActivity extends BaseActivity {

    // <editor-fold desc="属性">
    /**
     * 筛选标签数据
     */
    private Groups groups;

    /**
     * 组适配器
     */
    private GroupFilterAdapter groupAdapter;

    /**
     * 我的筛选适配器
     */
    private SelectedTagAdapter selectedTagAdapter;

    /**
     * 已选中标签列表
     */
    private List<Groups.GroupsBean.TagsBean> selectedTags;

    /**
     * 网络请求
     */
    private NetRequest2 requester;

    /**
     * 年级标签名称
     */
    private String[] gradeNames;

    /**
     * 历史搜索词名称
     */
    private String historyPrefsName = "book_search_history";

    /**
     * 从详细搜索返回的时候需要设置focus
     */
    private boolean pendingSearchFocus = false;

    /**
     * 标识当前选中年级
     */
    private int selectedGradeIndex = 0;

    /**
     * 从关键词点击标记
     */
    public int fromKeywordCode = 0;

    /**
     * 从筛选点击标记
     */
    public int fromFilterCode = 1;

    /**
     * 标识是否已选中筛选标签
     */
    private boolean hasSelectedTags = false;


    // </editor-fold>

    // <editor-fold desc="邦定控件">


    private RelativeLayout rootLayout;

    /**
     * Found only in the tablet branch of findViews, so it stays null on phones; every use of it
     * sits behind an isTablet() check.
     */
    private LinearLayout searchBoxContainer;

    /**
     * Tablet-only placeholder box; clicking it swaps the container out for the real autocomplete
     * box. It stays null on phones.
     */
    private EditText searchBoxText;

    /**
     * Used only in phone paths: hidden while the autocomplete box has focus and shown again when
     * focus leaves or search mode ends.
     */
    private ImageView magnifierView;

    /**
     * Serves as the dropdown anchor and as the source of the dropdown width. On phones it also
     * receives focus so that the autocomplete box loses focus.
     */
    private RelativeLayout searchBoxLayout;

    /**
     * Its visibility marks search mode. The exit button checks it to decide between leaving search
     * mode and finishing the activity, and clicking it (by hand or by performClick) ends search
     * mode.
     */
    private View grayBackgroundView;

    /**
     * Holds the selected-tag grid. It is visible only while selectedTags is non-empty: toggleTag,
     * clear all and tag removal all switch it.
     */
    private RelativeLayout filterLayout;

    /**
     * 标题，组合筛选
     */
    private TextView bookFilterTitleView;

    /**
     * 清除全部按钮
     */
    private TextView clearAllView;

    /**
     * 确定按钮
     */
    private TextView gradeConfirmView;

    /**
     * 删除全部输入文本
     */
    private ImageView deleteAllTextView;

    /**
     * 搜索按钮
     */
    private ImageButton searchButton;

    /**
     * 搜索输入框
     */
    private FilterAutoCompleteTextView searchAutoComplete;

    /**
     * 年级选择按钮
     */
    private TextView chooseGradeView;

    /**
     * 选择年级选择器布局
     */
    private RelativeLayout gradePickerLayout;

    /**
     * 年级选择器
     */
    private NumberPicker gradePicker;

    /**
     * 退出按钮
     */
    private ImageView exitButton;

    /**
     * 筛选标签列表
     */
    private ListView filterListView;

    /**
     * 已选标签显示列表
     */
    private GridView filterGridView;

    // </editor-fold>


    // <editor-fold desc="初始化">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search_filter);
        // Views and listeners must be bound before initData, because the request callback in
        // loadGroups uses filterListView and filterLayout, and both are found here.
        initUi();
        initData();
    }


    /**
     * 初始化控件
     */
    private void initUi() {
        // 控件绑定
        findViews();
        // 事件监听绑定
        bindAllListeners();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // 初始化请求类
        requester = new NetRequest2(getApplicationContext(), this);
        // 设置年级
        initGradeFromAge();
        // 加载筛选标签数据
        loadGroups();
    }

    /**
     * 界面控件绑定
     */
    private void findViews() {
        // 标题文本
        bookFilterTitleView = (TextView) findViewById(R.id.tv_book_filter);
        // Phones and tablets inflate different controls, so each branch binds its own fields and
        // the other branch's fields stay null.
        if (!ActivityUtils.isTablet()) {
            // 确定按钮
            gradeConfirmView = (TextView) findViewById(R.id.tv_sure_choose_grade);
            // 年级选择器
            gradePicker = (NumberPicker) findViewById(R.id.np_grade);
            // 年级选择器布局
            gradePickerLayout = (RelativeLayout) findViewById(R.id.rl_grade_picker);
        } else {
            // 搜索框容器
            searchBoxContainer = (LinearLayout) findViewById(R.id.ll_show_search_box);
            // 搜索文本
            searchBoxText = (EditText) findViewById(R.id.tv_show_search_box);
        }

        // 筛选提交布局
        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);

        // 输入框布局
        searchBoxLayout = (RelativeLayout) findViewById(R.id.rl_search_box);

        // 根布局
        rootLayout = (RelativeLayout) findViewById(R.id.activity_book_search_filter);

        // 筛选条件列表
        filterListView = (ListView) findViewById(R.id.lv_filter);

        // 已选标签列表
        filterGridView = (GridView) findViewById(R.id.gv_filter);

        // 退出按钮
        exitButton = (ImageView) findViewById(R.id.btn_exit);

        // 放大镜按钮
        magnifierView = (ImageView) findViewById(R.id.img_magnifier);

        // 清除全部
        clearAllView = (TextView) findViewById(R.id.tv_clear_all);

        // 搜索文本
        searchAutoComplete = (FilterAutoCompleteTextView) findViewById(R.id.tv_autocomplete_search);

        // 指定历史搜索下拉框布局
        searchAutoComplete.setDropDownAnchor(R.id.rl_search_box);
        // 指定下拉框宽度
        searchAutoComplete.setDropDownWidth(searchBoxLayout.getWidth());

        // 设定根据输入显示下搜索拉框偏移
        searchAutoComplete.setDropDownVerticalOffset(ActivityUtils.dipToPx(-8.0F,
                this));

        // 删除文本按钮
        deleteAllTextView = (ImageView) findViewById(R.id.img_delete_alltext);

        // 灰色背景遮罩
        grayBackgroundView = (View) findViewById(R.id.v_gray_bg);

        // 搜索按钮
        searchButton = (ImageButton) findViewById(R.id.absSearchBtn);

    }


    /**
     * 获取分组标签
     */
    private void loadGroups() {
        // The loading dialog is shown before the request, and each callback dismisses it, so it
        // closes on success and on failure alike.
        DialogUtils.showLoading(getApplicationContext());
        // Asks the tag-groups endpoint with no parameters and Groups as the response type; the
        // result is handled in the callbacks below.
        requester.request(1, ApiUrls.SEARCH_GROUPS, null, Groups.class,
                new JsonCallback<Groups>(this) {
                    @Override
                    public void onSuccess(Groups response) {
                        // The views are built before groups is stored. groups is read only later,
                        // by buildFilterParams when the filter is confirmed.
                        bindGroups(response);
                        DialogUtils.dismissLoading();
                        groups = response;
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        // On failure nothing is bound, so groups, gradeNames and selectedTags stay
                        // null and no grade header or tag list appears.
                        DialogUtils.dismissLoading();
                    }
                });
    }

    @Override
    protected void onResume() {
        // hasSelectedTags is cleared on every resume, so tracking that depends on it reflects only
        // tag toggles made since the page came back.
        super.onResume();
        // 重置已选标签标识
        hasSelectedTags = false;
        // performSearch sets this flag before it opens the detail page, so focus and the keyboard
        // come back only on the first resume after a keyword search.
        if (pendingSearchFocus) {
            pendingSearchFocus = false;
            // 延迟获取焦点并弹出软键盘
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On phones, gaining focus also fires the focus listener, which shows the
                    // overlay, the search button and the history dropdown before the keyboard is
                    // requested.
                    searchAutoComplete.requestFocus();
                    showKeyboard(searchAutoComplete);
                }
            }, 300);
        }
    }


    // </editor-fold>


    // <editor-fold desc="辅助功能">


    /**
     * 添加分组标签
     *
     * @param response 标签数据
     */
    private void bindGroups(Groups response) {
        // 年级标签
        gradeNames = new String[response.getGroups().get(0).getTags().size()];
        // Group 0 is treated as the grade group. Its tag names fill gradeNames in order, so a
        // grade index is also an index into group 0's tags, which buildFilterParams relies on. At
        // least one group must be present.
        for (int i = 0; i < response.getGroups().get(0).getTags().size(); i++) {
            gradeNames[i] = response.getGroups().get(0).getTags().get(i)
                    .getTag_name();
        }

        // 初始化选中标签列表
        selectedTags = new ArrayList<>();

        // 添加年级选择到列表头
        View headerView = getLayoutInflater().inflate(
                R.layout.list_header_search_filter_grade, null);

        // The header inflated above gets a NumberPicker-backed label on phones and a horizontal
        // grade list on tablets.
        if (!ActivityUtils.isTablet()) {
            // 绑定年级选择
            setupGradePicker(headerView);
        } else {
            // 绑定年级列表
            setupGradeList(headerView);

        }

        // 添加到顶部
        filterListView.addHeaderView(headerView);

        // 设置数据
        if (groupAdapter == null) {
            // The adapter is built only once and is given the selectedTags list created just
            // above. Later selection changes reach it through notifyDataSetChanged in
            // refreshSelectedTags and bindTagRemoval.
            groupAdapter = new GroupFilterAdapter(this.getApplicationContext(),
                    response, selectedTags);
        }
        // The header was added before setAdapter, so it appears above the group rows.
        filterListView.setAdapter(groupAdapter);

        // Each tag tap from the group list is routed to toggleTag, which enforces the six-tag
        // limit and updates both adapters.
        groupAdapter.setOnTagToggledListener(new GroupFilterAdapter.OnTagToggledListener() {
            @Override
            public void onTagToggled(Groups.GroupsBean.TagsBean tag,
                                     List<FilterTagView> tagViews) {
                // 隐藏软键盘
                ActivityUtils.hideSoftInput(getApplicationContext());
                // selectedTags is created in this method just before the listener, so the guard
                // only protects against a null list.
                if (selectedTags != null) {
                    // 切换
                    toggleTag(tag);
                }
            }
        });
    }


    /**
     * 邦定监听
     */
    private void bindAllListeners() {
        // 确认筛选
        bindConfirmListener();

        // 清除全部按钮
        bindClearAllListener();
        if (!ActivityUtils.isTablet()) {
            // 输入框焦点事件
            bindFocusListener();

            // 确定按钮
            bindGradeConfirm();

            // 年级选择器
            bindGradePickerClose();

        } else {
            // 搜索文本框点击
            bindSearchBoxClick();
        }

        // 界面全局触摸
        bindTouchListener();

        // 返回事件
        bindExitListener();

        // 输入框内容改变监听
        bindSearchTextWatcher();

        // 清空输入框
        bindClearButton();

        // 监听灰色背景
        bindGrayBackground();

        // 搜索动作
        bindSearchActions();

        // 手机返回键
        bindBackClickListener();

        // 软键盘显示隐藏监听
        bindKeyboardListener();


    }

    /**
     * 清空输入框
     */
    private void bindClearButton() {
        // Clearing the text also fires the text watcher, which then hides this delete icon because
        // the length is zero.
        deleteAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchAutoComplete.setText("");

            }
        });
    }


    /**
     * 初始化列表形式的年级展示
     *
     * @param headerView 放置列表的列表头view
     */
    private void setupGradeList(View headerView) {
        // Tablet-only header: a horizontal list with one cell per grade name, joined by connector
        // lines, where a tap sets selectedGradeIndex.
        HorizontalListView chooseGradeHListView = (HorizontalListView) headerView
                .findViewById(R.id.hlv_grade_choose);

        // getCount uses gradeNames, so bindGroups must have filled it before this adapter is
        // attached.
        chooseGradeHListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return gradeNames.length;
            }

            @Override
            public Object getItem(int position) {
                // getItem and getItemId just return the position, because the data is read
                // straight from gradeNames.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // Standard holder reuse: a new cell is inflated and its child views are cached in
                // the tag only when convertView is null; otherwise the cached holder is read back.
                FilterViewHolder holder = null;
                if (convertView == null) {
                    holder = new FilterViewHolder(BookSearchFilterActivity.this);
                    convertView = getLayoutInflater().inflate(
                            R.layout.list_item_choose_grid, null);
                    // 年级名称
                    holder.titleView = (TextView) convertView
                            .findViewById(R.id.tv_grade_name_title);

                    // 点击区域
                    holder.rootView = convertView
                            .findViewById(R.id.v_connect_point);

                    // 右边连接线
                    holder.iconView = convertView
                            .findViewById(R.id.v_connect_right);

                    // 左边连接线
                    holder.checkView = convertView
                            .findViewById(R.id.v_connect_left);

                    // The holder is stored on the view so that recycled cells skip findViewById.
                    convertView.setTag(holder);

                } else {
                    holder = (FilterViewHolder) convertView.getTag();
                }

                // 设置年级标题
                holder.titleView.setText(gradeNames[position]);

                // 标识点击的选项
                if (selectedGradeIndex == position) {

                    // The cell at selectedGradeIndex gets the selected state and black text, and
                    // every other cell gets the gray colour.
                    holder.rootView.setSelected(true);
                    holder.titleView.setTextColor(Color.parseColor("#000000"));

                } else {
                    holder.rootView.setSelected(false);
                    holder.titleView.setTextColor(Color.parseColor("#b9b8b9"));
                }

                // A new listener is set on each bind, capturing this cell's final position, so a
                // recycled view always reports its current position.
                holder.rootView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 设置年级下表
                                selectedGradeIndex = position;
                                // Redrawing every cell after a tap moves the highlight, because
                                // getView compares each position with the new selectedGradeIndex.
                                notifyDataSetChanged();
                            }
                        });


                // 设置连接线不可见
                if (position == getCount() - 1) {
                    // The last cell hides its right connector and the first hides its left one.
                    // With three grades, cell 2 loses the right line, cell 0 the left, and cell 1
                    // shows both. With one grade, the last-cell branch wins, so only the right
                    // line is hidden.
                    holder.iconView.setVisibility(View.INVISIBLE);

                } else if (position == 0) {
                    holder.checkView.setVisibility(View.INVISIBLE);

                } else {

                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                }
                return convertView;
            }
        });

    }


    /**
     * 设置年级选择器
     *
     * @param headerView 放置列表的列表头view
     */
    private void setupGradePicker(View headerView) {
        // 设置显示的年级名称
        gradePicker.setDisplayedValues(gradeNames);
        // 显示范围
        gradePicker.setMinValue(0);
        // The picker values run from 0 to length−1, so a picker value is used directly as an index
        // into gradeNames and into group 0's tags.
        gradePicker.setMaxValue(gradeNames.length - 1);

        // 设置当前选中年级
        gradePicker.setValue(selectedGradeIndex);

        // 设置是否禁用编辑
        gradePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 设置是否循环显示
        gradePicker.setWrapSelectorWheel(false);

        // 设置数字选择器选值变化监听
        gradePicker
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    // Moving the wheel changes selectedGradeIndex at once, even if the user never
                    // presses confirm. Confirm only updates the label text.
                    @Override
                    public void onValueChange(NumberPicker numberPicker,
                                              int oldVal, int newVal) {

                        // 设置当前选择项
                        selectedGradeIndex = newVal;
                    }
                });

        // 显示已选年级
        chooseGradeView = (TextView) headerView.findViewById(R.id.tv_choose_grade);
        // The label starts from the picker's current value, which was set from selectedGradeIndex
        // just above.
        chooseGradeView.setText(gradeNames[gradePicker.getValue()]);
        // 设置下划线
        chooseGradeView.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        // 设置没有锯齿状
        chooseGradeView.getPaint().setAntiAlias(true);

        // 点击年级选择按钮
        chooseGradeView.setOnClickListener(new View.OnClickListener() {
            // This opens the picker overlay. It is closed by the confirm button or by tapping the
            // overlay layout.
            @Override
            public void onClick(View v) {
                // View变成可见
                gradePickerLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 对选中标签切换的方法
     *
     * @param tag 被点击的标签
     */
    private void toggleTag(Groups.GroupsBean.TagsBean tag) {

        // Finds the tapped tag in selectedTags by tag_id. With 1 to 5 tags, a tag that is not
        // found is added and a found one is removed. With 0 tags it is added directly. With 6 or
        // more, a tag can only be removed; a new one shows the limit toast. For example, with six
        // tags chosen, tapping a seventh shows the toast and leaves the list at six, while tapping
        // one of the six removes it and leaves five.
        int i = -1;
        int size = selectedTags.size();
        if (size > 0 && size < 6) {
            // 遍历已选列表，检测当前点击的标签是否已选中
            for (i = 0; i < size; i++) {
                if (selectedTags.get(i).getTag_id().equals(tag.getTag_id())) {
                    break;
                }
            }
            // 如果没找到，说明当前是新选中，否则取消选中
            if (i == size) {
                selectedTags.add(tag);
            } else {
                selectedTags.remove(i);
            }

        } else {

            // 最多选中6个标签
            if (size != 0) {
                for (i = 0; i < size; i++) {
                    if (selectedTags.get(i).getTag_id().equals(tag.getTag_id())) {
                        break;
                    }
                }
                if (i == size) {

                    ToastUtils.show(getApplicationContext(), "最多6个标签");

                } else {
                    selectedTags.remove(i);
                }

            } else {
                selectedTags.add(tag);
            }
        }

        // 显示或隐藏已选分类列表
        if (selectedTags.size() > 0) {
            // hasSelectedTags controls tracking: the focus listener logs its event only while it
            // is false, and performSearch logs its extra event only while it is true.
            hasSelectedTags = true;
            filterLayout.setVisibility(View.VISIBLE);

        } else {
            hasSelectedTags = false;
            filterLayout.setVisibility(View.GONE);
        }

        // 更新标签选择

        refreshSelectedTags();

    }

    /**
     * 年级选择器关闭
     */
    private void bindGradePickerClose() {
        // 点击空白区关闭年龄选择器
        gradePickerLayout.setOnClickListener(new View.OnClickListener() {
            // Tapping the area around the picker closes it without updating the label, though
            // selectedGradeIndex may already hold the wheel's new value.
            @Override
            public void onClick(View v) {
                gradePickerLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 点击确认筛选
     */
    private void bindConfirmListener() {
        // 图书筛选
        bookFilterTitleView.setOnClickListener(new DebouncedClickListener() {
            // The title acts as the filter confirm button, and the debounced listener keeps quick
            // repeat taps from starting the detail page several times.
            @Override
            public void onDebouncedClick(View v) {

                // startDetailSearch(fromFilterCode) calls buildFilterParams, which reads groups,
                // so this path needs the tag load to have succeeded.
                EventTracker.trackEvent(getApplicationContext(), "组合筛选页面",
                        "【确认筛选】点击");

                // 启动组合筛选
                startDetailSearch(fromFilterCode);

            }
        });
    }

    /**
     * 点击清除全部按钮
     */
    private void bindClearAllListener() {
        // 清除全部
        clearAllView.setOnClickListener(new View.OnClickListener() {
            // Clears the shared selection and hides the selected-tag bar. selectedTagAdapter is
            // created only by the first toggle in refreshSelectedTags.
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(getApplicationContext(), "组合筛选页面",
                        "【清除全部】点击");
                // 隐藏软键盘
                ActivityUtils.hideSoftInput(getApplicationContext());
                // selectedTags is the same list the adapters were given, so clearing it in place
                // empties the data they read.
                selectedTags.clear();
                // 设置已选标签列表
                selectedTagAdapter.setData(selectedTags);
                // 隐藏已选列表
                filterLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 绑定返回事件
     */
    private void bindExitListener() {
        // 退出搜索
        exitButton.setOnClickListener(new View.OnClickListener() {

            // Inside search mode the button leaves search mode; outside it, the button closes the
            // page.
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                ActivityUtils.hideSoftInput(getApplicationContext());
                // Hides the keyboard twice: once through ActivityUtils and once through the exit
                // button's window token.
                hideKeyboard(v);
                // The gray overlay being visible means search mode is active.
                if (grayBackgroundView.getVisibility() == View.VISIBLE) {
                    grayBackgroundView.setVisibility(View.GONE);
                    // 搜索按钮
                    searchButton.setVisibility(View.GONE);
                    searchAutoComplete.setText("");
                    // Tablets swap the real search box back to the placeholder. Phones show the
                    // magnifier and move focus to the box layout so the autocomplete box loses
                    // focus.
                    if (ActivityUtils.isTablet()) {

                        searchBoxLayout.setVisibility(View.GONE);
                        searchBoxContainer.setVisibility(View.VISIBLE);

                    } else {
                        magnifierView.setVisibility(View.VISIBLE);
                        searchBoxLayout.requestFocus();
                    }
                } else {
                    // Outside search mode the exit button closes the page.
                    finish();
                }
            }
        });
    }


    /**
     * 监听输入框文本改变，提示输入
     */
    private void bindSearchTextWatcher() {
        // 搜索对话框监听
        searchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
                // The delete icon shows whenever the box has any text, including text filled in
                // from a history item.
                if (searchAutoComplete.getText() != null
                        && searchAutoComplete.getText().toString().length() > 0) {

                    // 只要有字就显示删除叉号，不需判断
                    deleteAllTextView.setVisibility(View.VISIBLE);

                } else {

                    deleteAllTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * 绑定触摸事件
     */
    private void bindTouchListener() {

        // Any touch on the root background ends search mode the same way the gray overlay does.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (ActivityUtils.isTablet()) {
                    searchBoxContainer.setVisibility(View.VISIBLE);
                    searchBoxLayout.setVisibility(View.GONE);

                } else {
                    // On phones, focusing the layout takes focus from the autocomplete box, so the
                    // focus listener shows the magnifier again.
                    searchBoxLayout.requestFocus();
                }

                searchAutoComplete.setText("");
                grayBackgroundView.setVisibility(View.GONE);
                // 搜索按钮
                searchButton.setVisibility(View.GONE);
                hideKeyboard(grayBackgroundView);

                // Returning true consumes the touch, so nothing beneath the root sees it.
                return true;
            }
        });


    }


    /**
     * 绑定搜索动作
     */
    private void bindSearchActions() {
        // 把搜索按钮放在了浮层里
        searchButton.setOnClickListener(new View.OnClickListener() {

            // The search button is visible only in search mode, where the focus and click handlers
            // show it.
            @Override
            public void onClick(View v) {

                // performSearch does nothing when the box is empty.
                performSearch();

            }

        });

        // 响应软键盘搜索键
        searchAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // The keyboard's search key runs the same search as the button.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Other IME actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    performSearch();

                }

                // Returning false leaves the action unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });

        //输入框直接点击历史搜索词数据，通过统计量统计点击次数
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Logs which history entry was tapped. getAdapter() here is the SearchHistoryAdapter
            // set by showSearchHistory.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Map<String, String> map = new HashMap<>();
                map.put("关键词", searchAutoComplete.getAdapter().getItem(i).toString());

                // The map carries the tapped keyword as the event's parameter.
                EventTracker.trackEventWithParams(getApplicationContext(), "搜索", "历史搜索词条点击", map);
            }
        });

    }


    /**
     * 执行关键词搜索
     */
    private void performSearch() {
        // Blank input is ignored, so empty keywords are never saved to history or sent to the
        // detail page.
        if (searchAutoComplete.getText() != null && searchAutoComplete.getText().toString().length() > 0) {

            // 保存搜索词到历史记录
            updateSearchHistory(false);

            // 标识从详细搜索返回时更新
            pendingSearchFocus = true;

            // The order matters: the text is saved to history and pendingSearchFocus is set before
            // the detail page opens, so onResume restores focus when the user comes back.
            hideKeyboard(searchAutoComplete);

            // 启动关键字搜索 参数为（fromKeywordcode，用于下个activity获取数据的时候判断是输入搜索还是组合搜索）
            startDetailSearch(fromKeywordCode);

            // 只有选择了筛选标签了才会有此事件发生
            if (hasSelectedTags) {
                // hasSelectedTags is set by toggleTag and cleared in onResume, so this logs only
                // when a tag was toggled since the last resume.
                Map<String, String> map = new HashMap<>();
                map.put("关键词", searchAutoComplete.getText().toString());
                EventTracker.trackEventWithParams(getApplicationContext(), "搜索", "确认搜索点击", map);
            }

        }
    }

    /**
     * 绑定年级选择确认
     */
    private void bindGradeConfirm() {
        // 点击年级选择的”已确定“开关
        gradeConfirmView.setOnClickListener(new View.OnClickListener() {
            // Confirm closes the picker and copies the picker's current grade name into the label.
            @Override
            public void onClick(View v) {

                gradePickerLayout.setVisibility(View.GONE);
                chooseGradeView
                        .setText(gradeNames[gradePicker.getValue()]);
            }
        });
    }

    /**
     * 处理点击空白区域事件
     */
    private void bindGrayBackground() {
        // Tapping the overlay ends search mode: it restores the idle search box for each form
        // factor, clears the text, hides the overlay and search button, and drops the keyboard.
        // The keyboard listener and the back key also trigger it through performClick.
        grayBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tablets swap the real box back to the placeholder; phones show the magnifier and
                // move focus away from the input.
                if (ActivityUtils.isTablet()) {
                    searchBoxContainer.setVisibility(View.VISIBLE);
                    searchBoxLayout.setVisibility(View.GONE);

                } else {
                    magnifierView.setVisibility(View.VISIBLE);
                    searchBoxLayout.requestFocus();
                }
                // Clearing the text also hides the delete icon through the text watcher.
                searchAutoComplete.setText("");
                grayBackgroundView.setVisibility(View.GONE);
                // 搜索按钮
                searchButton.setVisibility(View.GONE);
                hideKeyboard(grayBackgroundView);
            }
        });
    }


    /**
     * 输入框焦点监听
     */
    private void bindFocusListener() {


        // Phone only: gaining focus enters search mode, and losing it brings the magnifier back.
        searchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                FilterAutoCompleteTextView et = (FilterAutoCompleteTextView) v;
                // Focus can arrive from a tap, from the keyboard listener or from the delayed
                // request in onResume, and each of these enters search mode.
                if (hasFocus) {
                    // The search-box event is logged only while no tag has been toggled since the
                    // last resume.
                    if (!hasSelectedTags) {
                        EventTracker.trackEvent(getApplicationContext(), "搜索", "搜索框点击");
                    }
                    magnifierView.setVisibility(View.GONE);
                    grayBackgroundView

                            .setVisibility(View.VISIBLE);
                    // 搜索按钮
                    searchButton.setVisibility(View.VISIBLE);

                    // The dropdown width is read again at show time, from the current width of
                    // searchBoxLayout, before the history list opens.
                    if (showSearchHistory()) {
                        // 设置大小
                        searchAutoComplete.setDropDownWidth(searchBoxLayout
                                .getWidth());
                        searchAutoComplete.showDropDown();
                    }

                } else {
                    // Losing focus only restores the magnifier; the overlay stays until one of the
                    // exit paths hides it.
                    magnifierView.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * 点击搜索框
     */
    private void bindSearchBoxClick() {
        // Tablet only: the placeholder is swapped for the real input, search mode is entered,
        // history opens if there is any, and the keyboard is shown.
        searchBoxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBoxContainer.setVisibility(View.GONE);
                searchBoxLayout.setVisibility(View.VISIBLE);
                // 搜索按钮
                searchButton.setVisibility(View.VISIBLE);

                // The box is made focusable before requestFocus so that the focus request can
                // succeed.
                searchAutoComplete.setFocusable(true);
                searchAutoComplete.requestFocus();
                grayBackgroundView.setVisibility(View.VISIBLE);

                // showSearchHistory returns false when nothing is stored, and then no empty
                // dropdown is shown.
                if (showSearchHistory()) {
                    // 设置大小
                    searchAutoComplete.setDropDownWidth(searchBoxLayout
                            .getWidth());
                    searchAutoComplete.showDropDown();
                }

                showKeyboard(searchAutoComplete);
            }
        });
    }

    /**
     * 保存最新搜索词到历史记录
     *
     * @param isDeltete 是否清空历史记录
     */
    private void updateSearchHistory(boolean isDeltete) {
        // History is one string of comma-terminated entries, newest first. Saving "dog" when
        // "cat," is stored gives "dog,cat,". Passing true clears the string instead.
        String searchContent = searchAutoComplete.getText().toString();

        // Mode 0 is Context.MODE_PRIVATE, the same file that showSearchHistory reads.
        SharedPreferences prefs = getSharedPreferences(historyPrefsName, 0);
        String currentSearchHistory = prefs.getString("history", null);

        // Clear path. Putting null for the key works like remove, and commit writes synchronously
        // before returning.
        if (isDeltete) {
            EventTracker.trackEvent(getApplicationContext(), "搜索",
                    "【清除全部】点击");
            // The history key is wiped in a single synchronous write.
            prefs.edit()
                    .putString("history", null)
                    .commit();

        } else {

            // Before the first save nothing is stored, so the check and the insert start from an
            // empty string.
            if (currentSearchHistory == null) {
                currentSearchHistory = "";
            }

            // 历史记录中尚无此内容且内容未被排除时才保存
            if (!(currentSearchHistory.contains(searchContent + ","))
                    && !(ActivityUtils.isExcludedKeyword(searchContent))) {

                StringBuilder stringBuilder = new StringBuilder(
                        currentSearchHistory);

                // Inserting at index 0 keeps the newest keyword first, which showSearchHistory
                // relies on when it keeps the first five.
                stringBuilder.insert(0, searchContent + ",");

                // 保存更新后内容
                prefs.edit()
                        .putString("history", stringBuilder.toString())
                        .commit();
            }

        }
    }

    /**
     * 查询历史记录数据
     *
     * @return 是否有搜索历史数据
     */
    private boolean showSearchHistory() {
        // 显示搜索历史数据
        SharedPreferences prefs = getSharedPreferences(historyPrefsName, 0);

        // 用逗号分隔
        String historySearchString = prefs.getString("history", "");

        // 展示数据
        if (null != historySearchString && historySearchString.length() >= 1) {
            // The terminating comma leaves an empty trailing piece that String.split drops, so
            // "dog,cat," gives ["dog","cat"].
            String[] historySearch = historySearchString.split(",");

            // 数据填充
            SearchHistoryAdapter searcheAdapter = new SearchHistoryAdapter(
                    getApplicationContext(), R.layout.search_history_item);

            // 最多展示数据条数
            final int MOST_HISTORY_AMOUNT = 5;

            // Only the five newest entries are shown: seven stored entries become the first five
            // of the array.
            if (historySearch.length > MOST_HISTORY_AMOUNT) {
                String[] limitlistSearch = new String[MOST_HISTORY_AMOUNT];

                System.arraycopy(historySearch, 0, limitlistSearch, 0,
                        MOST_HISTORY_AMOUNT);

                // 设置历史数据显示
                searcheAdapter.setData(limitlistSearch);

            } else {

                searcheAdapter.setData(historySearch);

            }

            // The listener sends "clear all" to updateSearchHistory(true) and puts a chosen
            // entry's text into the input box.
            if (!searcheAdapter.hasListener()) {
                // 点击事件
                searcheAdapter.setListener(new SearchHistoryAdapter.SearchHistoryListener() {

                    @Override
                    public void onClearAll() {
                        // 清空搜索记录
                        updateSearchHistory(true);

                    }

                    @Override
                    public void onItemSelected(String content) {
                        // Setting the text also fires the text watcher, so the delete icon
                        // appears.
                        searchAutoComplete.setText(content);

                    }
                });
            }

            // 自动搜索词绑定数据
            searchAutoComplete.setAdapter(searcheAdapter);

            // 数据不为空返回真
            return true;
        }

        else {
            // Nothing is stored, so callers skip the dropdown.
            return false;
        }
    }

    /**
     * 标签去除
     */
    private void bindTagRemoval() {
        // Chips in the grid are shown in selectedTags order, so the tapped position is removed
        // straight from that list.
        filterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Logs the chip deletion before the list is changed.
                EventTracker.trackEvent(getApplicationContext(), "组合筛选页面",
                        "【删除标签】点击");

                // The keyboard is hidden before the list and adapters change.
                ActivityUtils.hideSoftInput(getApplicationContext());
                // The size check guards remove() against an empty list.
                if (selectedTags.size() > 0) {
                    selectedTags.remove(position);
                }

                // 删除最后一个标签时，隐藏选择栏
                if (selectedTags.size() == 0) {
                    // Removing the last chip hides the bar, matching the empty case in toggleTag.
                    filterLayout.setVisibility(View.GONE);
                }

                // The selected-tag grid and the group list both redraw, since they show the same
                // selection.
                selectedTagAdapter.notifyDataSetChanged();

                // The group list is redrawn as well, because the removed tag may be shown there.
                groupAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 刷新已选标签
     */
    private void refreshSelectedTags() {
        // The grid adapter and its removal listener are created on the first selection change
        // only, so the listener is bound exactly once; later changes just redraw.
        if (selectedTagAdapter == null) {
            selectedTagAdapter = new SelectedTagAdapter(
                    getApplicationContext(), selectedTags, selectedTags);

            // 设置已选数据
            selectedTagAdapter.setData(selectedTags);

            // 设置列表数据
            filterGridView.setAdapter(selectedTagAdapter);

            // 设置点击事件
            bindTagRemoval();

        }
        // 如果adapter，将使用现有的数据源
        else {

            // Later calls reuse the adapter, which already reads selectedTags, and only redraw it.
            selectedTagAdapter.notifyDataSetChanged();
        }

        // The group list is redrawn after every selection change.
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * 生成筛选参数
     *
     * @return 筛选参数
     */
    private StringBuilder buildFilterParams() {
        // Builds space-separated "groupId|tagId,tagId" segments in group and tag order, not in
        // selection order, then always appends the grade as group 0's id and the tag at
        // selectedGradeIndex. With tags 5 and 7 chosen in group 2, tag 9 in group 3, and grade tag
        // 12 in group 1, the result is "2|5,7 3|9 1|12".
        StringBuilder group = new StringBuilder("");
        // firstIn tells the first match within a group (which needs a "groupId|" prefix) from
        // later matches (which need only ",tagId").
        boolean firstIn = true;
        // 组装生成参数
        for (int i = 0; i < groups.getGroups().size(); i++) {
            // 每个分组重新开始
            firstIn = true;
            // For each tag of the current group, every selected tag is checked, and each match is
            // tracked and appended.
            for (int j = 0; j < groups.getGroups().get(i).getTags().size(); j++) {
                for (int k = 0; k < selectedTags.size(); k++) {
                    // Matching compares the selected tag's id with the group tag's id. Each
                    // matching selected tag logs an event with its name.
                    if (selectedTags.get(k).getTag_id() == groups.getGroups()
                            .get(i).getTags().get(j).getTag_id()) {

                        Map<String, String> map = new HashMap<>();
                        map.put("确认筛选时的已选标签", selectedTags.get(k).getTag_name());
                        EventTracker.trackEventWithParams(getApplicationContext(), "组合筛选", "组合筛选页面", map);

                        // 第一个分类首次不用添加“,”
                        if (group.length() <= 0) {

                            // Very first match overall: there is no leading separator.
                            group.append(groups.getGroups().get(i).getGroup_id()
                                    + "|"
                                    + groups.getGroups().get(i).getTags()
                                    .get(j).getTag_id());

                            firstIn = false;

                        } else {
                            // 同一分类不是第一次添加加上“,”
                            if (!firstIn) {
                                // Later match in the same group: the tag id is added after a
                                // comma.
                                group.append(","
                                        + groups.getGroups().get(i).getTags()
                                        .get(j).getTag_id());
                            } else {
                                // First match of a new group after earlier output: a space starts
                                // a new "groupId|tagId" segment.
                                group.append(" "
                                        + groups.getGroups().get(i).getGroup_id()
                                        + "|"
                                        + groups.getGroups().get(i).getTags()
                                        .get(j).getTag_id());

                                firstIn = false;
                            }
                        }

                    }
                }
            }
        }

        // 添加年级限制
        return group.append(" " + groups.getGroups().get(0).getGroup_id() + "|"
                + groups.getGroups().get(0).getTags().get(selectedGradeIndex).getTag_id());
    }

    /**
     * 根据用户年龄转换成年级
     */
    private void initGradeFromAge() {
        // Turns the stored user age string into a default grade index. The text before the first
        // "-" is parsed as a year and subtracted from the current year.
        UserDao profileStore = new UserDao(
                getApplicationContext());

        // An empty or null string skips the calculation and keeps index 0.
        String ages = profileStore.getUser().getUser_ages();

        // A non-numeric first part makes Integer.parseInt throw NumberFormatException.
        if (ages != null && ages.length() > 0) {
            String[] yearAges = ages.split("-");
            // Age is the current year minus the parsed year; a difference of 6 gives index 3.
            int age = Calendar.getInstance().get(Calendar.YEAR)
                    - Integer.parseInt(yearAges[0]);
            // A difference of 0 to 4 maps to index 1, and each further year up to 12 adds one, so
            // 12 gives 9 and anything above 12 gives 10. A negative difference fails the first
            // test and falls to the "<= 5" branch, giving 2.
            if (age >= 0 && age <= 4) {
                selectedGradeIndex = 1;
            } else if (age <= 5) {
                selectedGradeIndex = 2;
            } else if (age <= 6) {
                selectedGradeIndex = 3;
            } else if (age <= 7) {
                selectedGradeIndex = 4;
            } else if (age <= 8) {
                selectedGradeIndex = 5;
            } else if (age <= 9) {
                selectedGradeIndex = 6;
            } else if (age <= 10) {
                selectedGradeIndex = 7;
            } else if (age <= 11) {
                selectedGradeIndex = 8;
            } else if (age <= 12) {
                selectedGradeIndex = 9;
            } else {
                selectedGradeIndex = 10;
            }
        } else {
            // Without a stored age, grade index 0 is used.
            selectedGradeIndex = 0;
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param v 提供窗口令牌的视图
     */
    private void hideKeyboard(View v) {
        ((InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE
        )).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * 显示软键盘
     *
     * @param search 接收输入的视图
     */
    private void showKeyboard(View search) {
        ((InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE
        )).showSoftInput(search, 0);
    }


    /**
     * 启动搜索详情页
     */
    private void startDetailSearch(int fromWhere) {

        // Both search kinds open the same detail page. The "params" extra holds either the raw
        // keyword or the filter string, and "fromWhere" says which one it is.
        Intent intent = new Intent(BookSearchFilterActivity.this, BookSearchDetailActivity.class);


        // The caller's "new_task" extra is passed on unchanged to the detail page.
        intent.putExtra("new_task", getIntent().getSerializableExtra("new_task"));

        // The keyword path logs the search event with the entered text and passes that text as
        // params.
        if (fromWhere == fromKeywordCode) {

            Map<String, String> map = new HashMap<>();
            map.put("关键词", searchAutoComplete
                    .getText().toString());
            // 搜索点击统计量
            EventTracker.trackEventWithParams(getApplicationContext(), "搜索", "确认搜索点击", map);

            intent.putExtra("params", searchAutoComplete
                    .getText().toString());


        } else {
            // 传入筛选参数
            intent.putExtra("params", buildFilterParams().toString());
        }
        // 标识数据
        intent.putExtra("fromWhere",
                fromWhere);
        // The page is started on top of this one, which stays in the back stack; that is why
        // onResume can restore the search focus later.
        startActivity(intent);
    }

    /**
     * 软键盘显示隐藏时切换搜索浮层状态
     */
    private void bindKeyboardListener() {

        // When the keyboard hides, the overlay's click handler runs to end search mode. When it
        // shows, tablets run the placeholder click and phones focus the input; either way search
        // mode is entered. performClick calls the listener even if the overlay is hidden.
        getSoftKeyboardHelper().setListener(new SoftKeyboardHelper.SoftKeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean flag) {
                // flag false means the keyboard was hidden.
                if (!flag) {
                    grayBackgroundView.performClick();
                } else if (ActivityUtils.isTablet()) {

                    searchBoxText.performClick();
                } else {
                    // Setting both focusable flags before requestFocus lets the focus request
                    // succeed, which then fires the phone focus listener.
                    searchAutoComplete.setFocusable(true);
                    searchAutoComplete.setFocusableInTouchMode(true);
                    searchAutoComplete.requestFocus();
                }
            }
        });

    }

    /**
     * 管理手机返回按钮
     */
    private void bindBackClickListener() {
        // The back key inside the input ends search mode through the overlay's handler rather than
        // closing the page directly.
        searchAutoComplete.setOnBackClickListener(new FilterAutoCompleteTextView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                // 隐藏软键盘和历史搜索记录
                grayBackgroundView.performClick();
            }
        });
    }


    @Override
    protected String getPageName() {
        // Returns a fixed page name, the same label this page uses as the category of its filter
        // tracking events.
        return "组合筛选页面";
    }


    // </editor-fold>


}
