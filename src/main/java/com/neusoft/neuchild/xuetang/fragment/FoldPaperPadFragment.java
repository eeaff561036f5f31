/*
 * Tablet layout for the lesson lists, built from two side-by-side ListViews. The left list shows
 * groups, or the flat lessons on ACCUMULATE, and the right list shows the lessons of the selected
 * group. Tapping a group in normal mode switches the right list to that group; in selection mode
 * the tap toggles the group's check and reports the count. The scroll positions of both lists are
 * saved whenever they come to rest and restored each time new data arrives, so a reload keeps the
 * user's place.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.xuetang.adapter.SelectionMode;
import com.neusoft.neuchild.xuetang.adapter.lesson.ChildAdapter;
import com.neusoft.neuchild.xuetang.adapter.lesson.GroupAdapter;
import com.neusoft.neuchild.xuetang.data.Lesson;
import com.neusoft.neuchild.xuetang.common.LearningPage;
import com.neusoft.neuchild.xuetang.common.XtUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoldPaperPadFragment extends FoldPaperBaseFragment {

    private List<Lesson> lessons;
    private ListView groupListView;
    private ListView childListView;
    private GroupAdapter groupAdapter;
    private ChildAdapter childAdapter;
    /**
     * Index 0 holds the group list's first visible position and its top offset, index 1 the child
     * list's; written by setScrollState and read back in onLessonsLoaded.
     */
    private int[] scrollPositions = new int[2];
    private int[] scrollOffsets = new int[2];
    /**
     * Group whose lessons the child list shows; resetSelection sets it back to 0.
     */
    private int selectedGroup;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_fold_paper_pad,
                container, false);
    }

    @Override
    public void bindViews(View view) {
        groupListView = (ListView) view.findViewById(R.id.xtfoldpagerpadGroupListView);
        childListView = (ListView) view.findViewById(R.id.xtfoldpagerpadChildListView);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // On ACCUMULATE the group list gets 120-pixel side margins and the child list's layout
        // weight is set to 0, so the child list no longer takes a weighted share of the row.
        if (getLearningPage() == LearningPage.ACCUMULATE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) groupListView.getLayoutParams();
            params.leftMargin = 120;
            params.rightMargin = 120;
            LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) childListView.getLayoutParams();
            childParams.weight = 0;
        }
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // On ACCUMULATE a tap does something only in selection mode; other pages always
                // respond.
                if (getLearningPage() != LearningPage.ACCUMULATE || isSelectionMode()) {
                    DeviceUtils.playClickSound(view.getContext());
                    // The statistics event fires only on a real switch to a different group. It is
                    // labelled with the group name or, when that is empty, a label built from its
                    // index.
                    if (!isSelectionMode() && selectedGroup != position) {
                        Map<String, String> map = new HashMap<String, String>();
                        String name = lessons.get(position).getName();
                        map.put("单元名", TextUtils.isEmpty(name) ? "第" + lessons.get(position).getIndex() + "单元" : name);
                        StatisticsUtils.onEvent(getActivity(), "课程·"
                                + XtUtils.getPageName(getLearningPage()) + "子模块", "单元列表点击", map);
                    }

                    if (isSelectionMode()) {
                        // Toggles the tapped group's check and reports the new number of checked
                        // positions.
                        groupAdapter.setChecked(view, position, !groupAdapter.isChecked(position));
                        notifyCallback(groupAdapter.getSelectedPositions().size());
                    } else {
                        groupAdapter.onItemClick(parent, view, position, id);
                        // Pointing the child adapter at the tapped group, reattaching it and
                        // zeroing the child scroll state makes the right list show that group's
                        // lessons from the top.
                        childAdapter.setGroupPosition(position);
                        childListView.setAdapter(childAdapter);
                        setScrollState(1, 0, 0);
                        selectedGroup = position;
                    }
                }
            }
        });
        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Saved only when scrolling stops, recording the first visible position and
                    // how far its row is shifted from the top.
                    setScrollState(0, view.getFirstVisiblePosition(), view.getChildAt(0).getTop());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        childListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    View firstChild = view.getChildAt(0);
                    // An empty child list has no first row, so the offset falls back to 0.
                    setScrollState(1, view.getFirstVisiblePosition(),
                            firstChild == null ? 0 : firstChild.getTop());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // The adapters are created here without data; onLessonsLoaded attaches them on the first
        // load.
        groupAdapter = new GroupAdapter(getActivity(), this,
                getLearningPage() == LearningPage.ACCUMULATE);
        childAdapter = new ChildAdapter(getActivity(), 0, this,
                getLearningPage() == LearningPage.READING);
    }

    private void setScrollState(int index, int position, int top) {
        scrollPositions[index] = position;
        scrollOffsets[index] = top;
    }

    /**
     * Feeds both adapters, then restores the selected group and the saved scroll positions before
     * refreshing. Each list gets its adapter on the first load and only notifyDataSetChanged after
     * that. The empty-lesson text is shown when loginState is 0 or -2 and both the lesson list and
     * the groups are empty. Its text is replaced by message when one is given. For any other
     * loginState the text is hidden.
     */
    @Override
    protected void onLessonsLoaded(List<Lesson> lessons, List<List<Lesson>> groups, int loginState,
                                   String message) {
        this.lessons = lessons;
        groupAdapter.setData(this.lessons, groups);
        childAdapter.setGroups(groups);

        groupAdapter.setSelectedPosition(selectedGroup);

        groupListView.setSelectionFromTop(scrollPositions[0], scrollOffsets[0]);
        if (groupListView.getAdapter() != null) {
            groupAdapter.notifyDataSetChanged();
        } else {
            groupListView.setAdapter(groupAdapter);
        }

        childAdapter.setGroupPosition(selectedGroup);
        childListView.setSelectionFromTop(scrollPositions[1], scrollOffsets[1]);
        if (childListView.getAdapter() != null) {
            childAdapter.notifyDataSetChanged();
        } else {
            childListView.setAdapter(childAdapter);
        }

        if (loginState == 0 || loginState == -2) {
            if (lessons.size() == 0 && groups.size() == 0) {
                noLessonText.setVisibility(View.VISIBLE);
            } else {
                noLessonText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(message)) {
                noLessonText.setText(message);
            }
        } else {
            noLessonText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStateChanged(SelectionMode selectionState) {
        groupAdapter.setSelectionMode(selectionState);
        childAdapter.setSelectionMode(selectionState);
    }

    /**
     * Only rows on screen exist as child views, so a position maps to a view only between the
     * first and last visible positions. Child rows exist only for the selected group. For example,
     * with rows 5 to 9 visible, position 7 returns getChildAt(2) and position 12 returns null.
     */
    @Override
    protected View getItemView(int groupPosition, int childPosition) {
        View view = null;
        if (childPosition == -1 || groupPosition == selectedGroup) {
            ListView listView = null;
            int position = childPosition;
            if (childPosition == -1) {
                position = groupPosition;
                listView = groupListView;
            } else {
                listView = childListView;
            }
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if (position >= first && position <= last) {
                view = listView.getChildAt(position - first);
            }
        }
        return view;
    }

    /**
     * Selection is kept only on the group adapter, so these are group positions.
     */
    @Override
    protected List<Integer> getSelectedIds() {
        return groupAdapter.getSelectedPositions();
    }

    @Override
    protected void refreshAdapters() {
        groupAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Returns to the first group with both lists scrolled to the top; reset calls this through the
     * base class.
     */
    @Override
    protected void resetSelection() {
        selectedGroup = 0;
        setScrollState(0, 0, 0);
        setScrollState(1, 0, 0);
    }

    /**
     * Restores the default empty-lesson text, which onLessonsLoaded may have replaced with a
     * loader message.
     */
    @Override
    public void reset() {
        noLessonText.setText(getActivity().getResources().getString(R.string.xt_not_available_any_lesson));
        super.reset();
    }
}
