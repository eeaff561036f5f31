/*
 * Robolectric tests for the book search screens, run against the server that TestServer starts:
 * keyword search, an empty keyword, tag-filter search, VIP book paging, history completion, hot
 * tags and opening a result. Each test builds a real activity, acts on its views, then polls with
 * waitFor. waitFor idles the main looper between checks, so responses from background threads get
 * posted to the views before the condition is read. Expected counts and titles come from the
 * server's fixed catalogue, for example three books matching "月亮" and 26 matching "绘本". Every test
 * starts with user 7 saved and ends with the image loader stopped.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.customerview.FilterTagView;
import com.neusoft.neuchild.customerview.GridViewWithHeaderAndFooter;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.history.SearchHistoryStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Starts the server before any activity is built, so the requests each activity makes on
        // creation have something to answer them.
        TestServer.start();
        User user = new User();
        user.setUserId(7);
        user.setName("guest");
        // Saves user 7 "guest" through UserDao before each test, so every activity starts with
        // this user already stored.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    /** 封面在图片加载线程上异步显示：测试结束时停下它们，不让它们在两个测试之间去重排这个测试的界面 */
    @After
    public void stopCoverLoading() {
        ImageLoader.getInstance().stop();
    }

    @Test
    public void keywordSearchListsMatchingBooksAndKeepsHistory() throws Exception {
        // setup() drives the activity through create, start and resume, so its views exist as soon
        // as get() returns.
        final BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.search_text)).setText("月亮");
        // Clicking the magnifier starts the search; results come back asynchronously, so nothing
        // can be read from the grid yet.
        activity.findViewById(R.id.img_white_magnifier).performClick();
        final GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.gridview_store);
        // The adapter is taken before results arrive, so the later assertions expect the activity
        // to fill this same adapter.
        final ListAdapter grid = gridView.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the footer is gone rather than for a count, because a count could
                // match while more results are still loading.
                return gridView.getFooterViewCount() == 0;
            }
        });
        // 书名或简介含"月亮"的三本书（"猜猜我有多爱你"的简介里有），不满一页，去掉了"加载更多"
        assertEquals(3, grid.getCount());
        assertEquals("月亮的味道", ((Goods) grid.getItem(0)).getName());
        assertEquals("猜猜我有多爱你", ((Goods) grid.getItem(1)).getName());
        assertEquals("晚安月亮", ((Goods) grid.getItem(2)).getName());
        // The keyword is stored at index 0, the newest history entry.
        assertEquals("月亮", new SearchHistoryStore(activity).getHistory().get(0));
    }

    @Test
    public void emptyKeywordPromptsAndDoesNotSearch() {
        BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        activity.findViewById(R.id.img_white_magnifier).performClick();
        // Runs the posted work so the toast and visibility changes take effect before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // The result area stays GONE, which shows that no search was shown.
        assertEquals(View.GONE, activity.findViewById(R.id.gridview_layout).getVisibility());
        // The empty keyword is not written to history.
        assertTrue(new SearchHistoryStore(activity).getHistory().isEmpty());
    }

    @Test
    public void tagGroupSearchOpensItsResults() throws Exception {
        final BookSearchFilterActivity activity = Robolectric.buildActivity(BookSearchFilterActivity.class).setup().get();
        final ListView groups = (ListView) activity.findViewById(R.id.lv_filter);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The filter groups come from the server, and their adapter is only set once the
                // data arrives.
                return groups.getAdapter() != null;
            }
        });
        // 第一行为年级（列表头）：选择器里选大班；第二行为"主题"组：选数学启蒙
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_choose_grade).performClick();
        NumberPicker grades = (NumberPicker) activity.findViewById(R.id.np_grade);
        // NumberPicker.setValue does not notify the listener, so the next line calls the listener
        // by hand with old value 0 and new value 3, as if the user had picked.
        grades.setValue(3);
        shadowOf(grades).getOnValueChangeListener().onValueChange(grades, 0, 3);
        activity.findViewById(R.id.tv_sure_choose_grade).performClick();
        // getView builds row 1 afresh from the adapter; its fourth child (index 3) is the tag
        // checked next.
        ViewGroup row = (ViewGroup) groups.getAdapter().getView(1, null, groups);
        FilterTagView math = (FilterTagView) row.getChildAt(3);
        assertEquals("数学启蒙", math.getText().toString());
        math.performClick();
        // The confirm button builds the search intent from the grade and the tag picked above.
        activity.findViewById(R.id.tv_book_filter).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookSearchDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("fromWhere", -1));
        // This params string is what the two picks above produce; changing the grade value or the
        // tag position changes it.
        assertEquals("2|3 1|103", started.getStringExtra("params"));

        // Robolectric only records started activities, so the captured intent is replayed into a
        // newly built detail activity.
        BookSearchDetailActivity detail = Robolectric.buildActivity(BookSearchDetailActivity.class, started).setup().get();
        final ListAdapter grid = ((AbsListView) detail.findViewById(R.id.gridview_store)).getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks the first item as well as the count, so the wait ends only once a book is
                // actually present.
                return grid.getCount() > 0 && grid.getItem(0) != null;
            }
        });
        assertEquals(1, grid.getCount());
        assertEquals("恐龙去哪儿了", ((Goods) grid.getItem(0)).getName());
    }

    @Test
    public void moreVipBooksPageInOnScroll() throws Exception {
        // cat_id 2 selects the VIP category; the name extra becomes the title checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreVipBookActivity.class)
                .putExtra("cat_id", 2).putExtra("vip_book_name", "VIP经典绘本");
        final MoreVipBookActivity activity = Robolectric.buildActivity(MoreVipBookActivity.class, intent).setup().get();
        assertEquals("VIP经典绘本", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the activity's books list directly; 24 is one full first page.
                return activity.books.size() == 24;
            }
        });
        // A full page keeps the "load more" footer in place.
        assertEquals(1, activity.bookGrid.getFooterViewCount());
        // 滚动到底部：加载第二页（剩下的2本），不满一页后去掉"加载更多"
        shadowOf(activity.bookGrid).getOnScrollListener().onScroll(activity.bookGrid, 20, 5, 25);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.books.size() == 26;
            }
        });
        assertEquals(0, activity.bookGrid.getFooterViewCount());
        // Index 25 is the 26th book, the last one on page two.
        assertEquals("丑小鸭", activity.books.get(25).getName());
    }

    @Test
    public void keywordSearchPagesToMoreResults() throws Exception {
        final BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.search_text)).setText("绘本");
        activity.findViewById(R.id.img_white_magnifier).performClick();
        final GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.gridview_store);
        final ListAdapter grid = gridView.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Accepts 25 or more, since the second page may already be loaded by the time this
                // check runs.
                return grid.getCount() >= 25;
            }
        });
        // 26本含"绘本"：首页24本，下面是"加载更多"；滚到底加载其余2本（布局时可能已自行触发）
        shadowOf(gridView).getOnScrollListener().onScroll(gridView, 20, 5, 25);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: all 26 books loaded, and the footer removed because page
                // two was short.
                return grid.getCount() == 26 && gridView.getFooterViewCount() == 0;
            }
        });
        assertEquals("丑小鸭", ((Goods) grid.getItem(25)).getName());
    }

    @Test
    public void historyAndHotTagsCanBePicked() throws Exception {
        // History is seeded before the activity is built, so the activity's suggestions include
        // "恐龙".
        new SearchHistoryStore(RuntimeEnvironment.getApplication()).addHistory("恐龙");
        final BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        final AutoCompleteTextView searchText = (AutoCompleteTextView) activity.findViewById(R.id.search_text);
        // 输入"恐"，下拉出历史"恐龙"，选中后填入搜索框
        searchText.setText("恐");
        // Lets the text change filter the suggestions before the dropdown is shown.
        shadowOf(Looper.getMainLooper()).idle();
        searchText.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("恐龙", searchText.getAdapter().getItem(0));
        searchText.setListSelection(0);
        // Completing selection 0 writes the suggestion into the box; it does not run a search.
        searchText.performCompletion();
        assertEquals("恐龙", searchText.getText().toString());

        // 热门标签：点"月亮"即以它搜索
        final GridView tagGrid = (GridView) activity.findViewById(R.id.tag_gridview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tagGrid.getAdapter() != null;
            }
        });
        // The hot tags come from the server; five are expected.
        assertEquals(5, tagGrid.getAdapter().getCount());
        // Position 1 is the "月亮" tag; the view is built afresh through getView and then clicked.
        View tag = tagGrid.getAdapter().getView(1, null, tagGrid).findViewById(R.id.tag_text);
        assertEquals("月亮", ((TextView) tag).getText().toString());
        // Clicking a tag fills the search box and runs the search, giving the same three results
        // as the keyword test.
        tag.performClick();
        final ListAdapter grid = ((GridViewWithHeaderAndFooter) activity.findViewById(R.id.gridview_store)).getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() == 3;
            }
        });
        assertEquals("月亮", searchText.getText().toString());
        // The newest entry comes first: "月亮" ahead of the seeded "恐龙". The completed "恐" text is
        // not recorded, because no search ran on it.
        assertEquals(Arrays.asList("月亮", "恐龙"), new SearchHistoryStore(activity).getHistory());
    }

    @Test
    public void resultOpensBookDetail() throws Exception {
        final BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.search_text)).setText("小熊");
        activity.findViewById(R.id.img_white_magnifier).performClick();
        final GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.gridview_store);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the last page has arrived and there is at least one result, so that
                // position 0 is a real book.
                return gridView.getFooterViewCount() == 0 && gridView.getAdapter().getCount() > 0;
            }
        });
        // A null view is enough here; the item click listener only needs position 0.
        gridView.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        // 12 is the id of the first "小熊" result on the server.
        assertEquals(12, started.getIntExtra("book_id", -1));
    }

    /**
     * Polls up to 200 times with a 20 ms sleep, so about 4 s plus idle time. It idles before each
     * check so posted callbacks run first, and it fails the test with an AssertionError on
     * timeout.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
