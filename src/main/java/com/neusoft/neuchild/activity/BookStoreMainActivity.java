/*
 * Hosts the bookstore's seven tabs in one container, creating each tab fragment the first time it
 * is shown and afterwards only hiding and showing it. onCreate wires each tab view to showTab with
 * its position. showTab swaps the visible fragment in a transaction that is run at once, then
 * loadIfEmpty waits until the fragment has a view before asking it to load. The tabs array and
 * currentTab are shared state: a slot stays null until its tab is first shown, and currentTab is
 * -1 until the first showTab. Results for a few request codes are passed on to the visible tab.
 */
package com.neusoft.neuchild.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.BookStorePopup;
import com.neusoft.neuchild.fragment.BookStoreCategoryFragment;
import com.neusoft.neuchild.fragment.bookstore.BookStoreVipFragment;
import com.neusoft.neuchild.fragment.bookstore.BookstoreFragment;
import com.neusoft.neuchild.fragment.bookstore.BookstoreRecommendFragment;
import com.neusoft.neuchild.fragment.bookstore.FreeBooksFragment;
import com.neusoft.neuchild.fragment.bookstore.HotBooksFragment;
import com.neusoft.neuchild.fragment.bookstore.RankFragment;

/**
 * 书城主页：推荐、排行、分类等标签页
 */
public class BookStoreMainActivity extends BaseActivity {
    /** 当前标签页设置的读物/系列点击监听 */
    public BookStorePopup.ItemListener itemListener;
    /** 分享弹窗监听（旧版书城页设置） */
    public Object shareDialogListener;
    /** 分享监听（搜索页设置） */
    public Object shareListener;

    /**
     * The order here sets each tab's position, and createTab chooses the fragment by this id. An
     * id added without its own case in createTab falls to the default rank tab.
     */
    private static final int[] TAB_IDS = new int[]{R.id.tab_recommend, R.id.tab_free, R.id.tab_hot, R.id.tab_category, R.id.tab_programs, R.id.tab_vip, R.id.tab_rank};
    /**
     * One slot per tab id, filled lazily by showTab, so position i here always belongs to
     * TAB_IDS[i].
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, and showTab and getCurrentTab test for it before indexing
     * tabs.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Each listener captures its own position, so clicking a tab view shows that tab.
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // Opens the recommend tab, at position 0, on start.
        showTab(0);
    }

    private Fragment createTab(int index) {
        switch (TAB_IDS[index]) {
            case R.id.tab_recommend:
                return new BookstoreRecommendFragment();
            case R.id.tab_free:
                return new FreeBooksFragment();
            case R.id.tab_hot:
                return new HotBooksFragment();
            case R.id.tab_vip:
                // 可见时加载（setUserVisibleHint）
                return new BookStoreVipFragment();
            case R.id.tab_programs:
                return new BookstoreFragment();
            case R.id.tab_category:
                // 界面建好时自行加载
                return new BookStoreCategoryFragment();
            // Any id without its own case, here tab_rank, gets a rank fragment tagged with the
            // store as its source page.
            default:
                RankFragment rank = new RankFragment();
                rank.setSourcePage("书城");
                return rank;
        }
    }

    /** 显示第index个标签页，首次显示时创建并加载 */
    public void showTab(int index) {
        // Clicking the visible tab again does nothing, so there is no extra transaction or reload.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Skipped on the first call, when currentTab is -1 and nothing is shown yet.
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
            tabs[currentTab].setUserVisibleHint(false);
            findViewById(TAB_IDS[currentTab]).setSelected(false);
        }
        boolean created = tabs[index] == null;
        if (created) {
            tabs[index] = createTab(index);
            transaction.add(R.id.store_content, tabs[index]);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commitAllowingStateLoss();
        // Runs the transaction now, so the fragment is attached before the visibility hint and
        // loadIfEmpty below. Its view may still be missing, and loadIfEmpty handles that.
        getFragmentManager().executePendingTransactions();
        currentTab = index;
        findViewById(TAB_IDS[index]).setSelected(true);
        tabs[index].setUserVisibleHint(true);
        loadIfEmpty(tabs[index]);
    }

    /** 标签页的界面建好后加载其内容 */
    private void loadIfEmpty(final Fragment tab) {
        // With no view yet, a retry is posted to the container so it runs after pending UI work.
        // It keeps reposting until the view exists. Fragments that match no branch below, such as
        // the VIP and category tabs, are not loaded from here.
        if (tab.getView() == null) {
            findViewById(R.id.store_content).post(new Runnable() {
                @Override
                public void run() {
                    loadIfEmpty(tab);
                }
            });
        } else if (tab instanceof RankFragment) {
            ((RankFragment) tab).initComponents();
        } else if (tab instanceof BookstoreRecommendFragment) {
            ((BookstoreRecommendFragment) tab).initComponents();
        } else if (tab instanceof FreeBooksFragment) {
            ((FreeBooksFragment) tab).initComponents();
        } else if (tab instanceof BookstoreFragment) {
            ((BookstoreFragment) tab).initComponents();
        } else if (tab instanceof HotBooksFragment) {
            ((HotBooksFragment) tab).loadIfEmpty();
        }
    }

    public Fragment getCurrentTab() {
        // Null before the first tab is shown.
        return currentTab < 0 ? null : tabs[currentTab];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these request codes are passed to the visible tab; the others stop after the base
        // class handles them.
        switch (requestCode) {
            case 2:
            case 3:
            case 6:
            case 101:
            case 102:
                // 转给当前显示的标签页
                Fragment tab = getCurrentTab();
                if (tab != null) {
                    tab.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }
}
