/*
 * Tab pager of class-setting pages, with one TeacherClassSettingFragment for each class of the
 * logged-in teacher. loadClasses fetches the classes into classList. setupTabs then rebuilds the
 * titles, grows or shrinks the page list to match, gives each page its class and a deletion
 * callback, and attaches the adapter again. The list is reloaded in setupViews, on the local
 * class-changed broadcast and after a page reports a cancelled class. The selected tab is kept in
 * lastPosition when the page pauses or is hidden. Pages and classes are matched by index, so the
 * two lists must keep the same order and size.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.activity.TeacherAddClassActivity;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.FragmentPagerBase;
import com.neusoft.neuchild.xuetang.view.ToggleViewPager;
import com.neusoft.neuchild.xuetang.view.StripTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师端班级设置的标签页
 * 
 */
public class TeacherClassTabFragment extends BaseTabFragment {
    private ToggleViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private StripTabView tabStrip;
    private ArrayList<Fragment> fragments;
    private RemoteApi classApi;
    private XtUserDataControl userDataControl;
    private TeacherInfo teacher;
    private List<String> titles;
    private ImageView addImage;
    /**
     * fetchTeacherClasses fills this list in place, which is why loadClasses clears it instead of
     * replacing it.
     */
    private ArrayList<ClassInfo> classList;// 该页面进来的时候首先发一次请求,注销或者添加班级的时候这个ArrayList应该跟着变化的,这样才能和Fragments一一对应
    private int lastPosition; // 上次选中的标签位置，只保存在内存中
    /**
     * Registered in setupViews and unregistered in onDestroyView; any class-changed broadcast
     * triggers a full reload.
     */
    private BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadClasses();
        }
    };

    /**
     * Holds the fragment's own fragments and titles lists, so the in-place changes setupTabs makes
     * to them reach the pager.
     */
    private static class TabPagerAdapter extends FragmentPagerBase {
        private ArrayList<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        /*
         * 返回与指定位置关联的Fragment,位置直接索引关联
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /*
         * 获取Pager页面的个数
         */
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 返回POSITION_NONE，刷新时重建所有页面
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null title list gives an empty title for every tab.
            return titles != null ? titles.get(position) : "";
        }

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager, container, false);
    }

    @Override
    public void initViews(View view) {
        viewPager = (ToggleViewPager) view.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        tabStrip = (StripTabView) view.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
        addImage = (ImageView) view.findViewById(R.id.xthomeworkdetailtabpagerAddImgView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending class requests are dropped on pause, and the current tab is saved so setupTabs
        // can restore it.
        classApi.cancelAll();
        lastPosition = tabStrip.getLastItem();
    }

    @Override
    public void setupViews(View view) {
        if (DeviceUtils.isPad(getActivity())) {// 横屏加上actionBar时
            if (getActionBar() != null) {
                getActionBar().setTitle(getResources().getString(R.string.xt_class_setting));
            }

        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(classChangeReceiver,
                new IntentFilter("xt_local_broadcast_action_class_info_changed"));
        addImage.setVisibility(View.VISIBLE);
        addImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DeviceUtils.hideKeyboard(getActivity());
                if (DeviceUtils.isPad(getActivity())) {
                    Bundle bundle = new Bundle();
                    // Flag 2 goes to AddClassFragment with no class attached, while the settings
                    // page passes 1 together with its class.
                    bundle.putInt("xt_intent_add_class_intent", 2);
                    getCallback().pushFragment(AddClassFragment.class.getName(), bundle);
                } else {
                    Intent intent = new Intent(getActivity(), TeacherAddClassActivity.class);
                    intent.putExtra("xt_intent_add_class_intent", 2);
                    startActivity(intent);
                }

            }
        });
        userDataControl = new XtUserDataControl(getActivity());
        teacher = userDataControl.getLoginTeacher();
        // loadClasses needs both teacher and classApi, so it must stay after these lines.
        classApi = new RemoteApi(getActivity(), this);
        loadClasses();
    }

    @Override
    protected Fragment[] getFragments() {
        return fragments == null ? null : fragments.toArray(new Fragment[fragments.size()]);
    }

    private void loadClasses() {
        // Both lists are cleared in place rather than replaced, because fetchTeacherClasses fills
        // classList and the adapter holds the titles list.
        if (classList == null) {
            classList = new ArrayList<ClassInfo>();
        } else if (!classList.isEmpty()) {
            classList.clear();
        }
        if (titles == null) {
            titles = new ArrayList<String>();
        } else if (!titles.isEmpty()) {
            titles.clear();
        }
        DialogUtils.showLoading(getActivity());
        try {
            // On status 0 the tabs are rebuilt from the filled classList; the loading dialog is
            // dismissed on every result.
            classApi.fetchTeacherClasses(Integer.parseInt(teacher.getTeacher_id()),classList, new ApiCallbacks.ResultCallback() {

                @Override
                public void onResult(int status, String message) {
                    if (status == 0) {
                        setupTabs(classList, titles);
                    }
                    DialogUtils.dismissLoading();
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        lastPosition = tabStrip.getLastItem();
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * 设置TAB
     */
    public void setupTabs(ArrayList<ClassInfo> classes, List<String> titles) {
        // Titles are appended in class order, so titles.get(i) names the page at fragments.get(i).
        for (int i = 0; i < classList.size(); i++) {
            titles.add(classList.get(i).getClassNameInChinese());
        }
        // The first load creates one page per class and the adapter; later loads keep the existing
        // pages and adapter and only adjust the count.
        if (fragments == null) { // 之前的fragments为空
            fragments = new ArrayList<Fragment>();
            for (int i = 0; i < classList.size(); i++) {
                Fragment fragment = Fragment.instantiate(getActivity(), TeacherClassSettingFragment.class.getName(), null);
                fragments.add(fragment);
            }
            pagerAdapter = new TabPagerAdapter(getPagerFragmentManager(), fragments, titles);
        } else if (fragments.size() < classList.size()) { // 增加班级的时候补上新的fragment
            for (int i = fragments.size(); i < classList.size(); i++) {
                Fragment fragment = Fragment.instantiate(getActivity(), TeacherClassSettingFragment.class.getName(), null);
                fragments.add(fragment);
            }
        } else if (fragments.size() > classList.size()) { // 班级减少时移除多余的fragment
            // Walking back from the end keeps indexes valid. With 3 pages and 1 class it removes
            // index 2 and then index 1, each from the fragment manager and from the list.
            for (int i = fragments.size() - 1; i >= classList.size(); i--) {
                getPagerFragmentManager().beginTransaction().remove(fragments.get(i)).commit();
                fragments.remove(i);
            }

        }

        // Only the first page's flag is written: true when a single class remains, false when
        // there are more.
        if (fragments.size() == 1) {// 只剩一个班级时标记为最后一个班级
            ((TeacherClassSettingFragment) fragments.get(0)).setLastClass(true);
        } else if (fragments.size() > 1) {
            ((TeacherClassSettingFragment) fragments.get(0)).setLastClass(false);
        }
        // Each page gets the class at its index and a callback that resets the selection to the
        // first tab and reloads.
        for (int i = 0; i < fragments.size(); i++) {
            ((TeacherClassSettingFragment) fragments.get(i)).setClassInfo(classList.get(i));
            ((TeacherClassSettingFragment) fragments.get(i)).setCallback(new TeacherClassSettingFragment.ClassDeletedListener() {

                @Override
                public void onClassDeleted(int classID) {
                    lastPosition = 0;
                    loadClasses();
                }
            });
        }
        // Setting the adapter again, with getItemPosition returning POSITION_NONE, rebuilds every
        // page, and the saved tab is selected afterwards.
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(lastPosition);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        classApi.cancelAll();
        // Pairs with the registration in setupViews.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classChangeReceiver);
    }

}
