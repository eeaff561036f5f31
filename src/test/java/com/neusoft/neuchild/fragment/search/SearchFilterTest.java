/*
 * Exercises the book filter screen: an age range set on the slider, a tag and a publisher chosen
 * in their tabs, then the intent sent by the sure button and the result screen built from it.
 * setUp starts the stub server and saves user 7 as the current user. Each tab fetches its choices
 * from the server, so the tests wait with waitFor, which drains the main looper between checks,
 * before clicking grid items. The second test makes the same choices and then clears them, to
 * check the reset values that are sent on.
 */
package com.neusoft.neuchild.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.BookFilterActivity;
import com.neusoft.neuchild.activity.FilterResultActivity;
import com.neusoft.neuchild.customerview.GridViewWithHeaderAndFooter;
import com.neusoft.neuchild.customerview.TwoSliderSeekBar;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

    @Before
    public void setUp() {
        TestServer.start();
        User user = new User();
        user.setUserId(7);
        user.setName("guest");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @Test
    public void ageTagAndPublisherTogetherGiveBooksMatchingAll() throws Exception {
        final BookFilterActivity activity = Robolectric.buildActivity(BookFilterActivity.class).setup().get();
        ((TwoSliderSeekBar) activity.findViewById(R.id.age_slider)).setRange(2, 4);

        // Clicking the tab button creates the tag fragment, and fragment() then finds it among the
        // activity's fragments.
        activity.findViewById(R.id.btn_tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Search_Tag_Fragment tagTab = fragment(activity, Search_Tag_Fragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tags field is read directly, and the wait ends once the list fetched from
                // the server holds four entries.
                return tagTab.tags.size() == 4;
            }
        });
        // "全部"之后的第二个标签：情绪成长
        assertEquals("情绪成长", tagTab.tags.get(2).getText());
        // Clicking position 2 picks the tag at index 2, and the intent below carries tag id 2 for
        // it.
        tagTab.tagGridView.performItemClick(null, 2, 2);

        activity.findViewById(R.id.btn_publisher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Search_Publisher_Fragment publisherTab = fragment(activity, Search_Publisher_Fragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publisherTab.logos.size() == 3;
            }
        });
        // The publisher at position 1 is chosen next, and the intent below carries publisher id 3
        // for it.
        assertEquals("东方童画出版社", publisherTab.logos.get(1).getName());
        ((GridView) publisherTab.getView().findViewById(R.id.gridview)).performItemClick(null, 1, 1);

        activity.findViewById(R.id.btn_sure).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The slider range of 2 to 4 set earlier is passed straight on as ages_from and ages_to.
        assertEquals(2, started.getIntExtra("ages_from", -1));
        assertEquals(4, started.getIntExtra("ages_to", -1));
        assertEquals(Arrays.asList(2), started.getIntegerArrayListExtra("tags"));
        assertEquals(3, started.getIntExtra("publisher", -1));

        // The result screen is built from the exact intent the filter screen started, so it
        // queries with the same filters.
        FilterResultActivity result = Robolectric.buildActivity(FilterResultActivity.class, started).setup().get();
        final GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) result.findViewById(R.id.gridview_store);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test takes the absence of a footer as the sign that loading has finished,
                // and only then reads the books from the grid's adapter.
                return grid.getFooterViewCount() == 0;
            }
        });
        // 2-4岁、情绪成长、东方童画出版社：三个条件都满足的三本
        ListAdapter books = grid.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < books.getCount(); i++) {
            names.add(((Goods) books.getItem(i)).getName());
        }
        assertEquals(Arrays.asList("小熊过河", "月亮的味道", "好饿的小蛇"), names);
    }

    @Test
    public void clearingFiltersResetsThem() throws Exception {
        final BookFilterActivity activity = Robolectric.buildActivity(BookFilterActivity.class).setup().get();
        ((TwoSliderSeekBar) activity.findViewById(R.id.age_slider)).setRange(2, 4);
        activity.findViewById(R.id.btn_tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Search_Tag_Fragment tagTab = fragment(activity, Search_Tag_Fragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tagTab.tags.size() == 4;
            }
        });
        tagTab.tagGridView.performItemClick(null, 2, 2);
        activity.findViewById(R.id.btn_publisher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Search_Publisher_Fragment publisherTab = fragment(activity, Search_Publisher_Fragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publisherTab.logos.size() == 3;
            }
        });
        ((GridView) publisherTab.getView().findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        // The clear-all button is enabled once filters have been chosen.
        assertEquals(true, activity.findViewById(R.id.btn_delete_all).isEnabled());

        // 清除全部：条件回到全部年龄、无标签、全部版权方
        activity.findViewById(R.id.btn_delete_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_sure).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // After clearing, the ages span 0 to 99, tags is an empty list rather than absent, and
        // publisher is -1; its default of 0 in getIntExtra makes an absent extra fail the check.
        assertEquals(0, started.getIntExtra("ages_from", -1));
        assertEquals(99, started.getIntExtra("ages_to", -1));
        assertEquals(new ArrayList<Integer>(), started.getIntegerArrayListExtra("tags"));
        assertEquals(-1, started.getIntExtra("publisher", 0));
    }

    /**
     * Returns the first fragment of the given type from the activity's fragment manager, or fails
     * with an AssertionError naming the type.
     */
    private static <T extends Fragment> T fragment(BookFilterActivity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Checks the condition up to 200 times, idling the main looper before each check and sleeping
     * 20 ms after each miss, for about four seconds in all. It throws AssertionError on timeout,
     * and an exception from the condition propagates at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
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
