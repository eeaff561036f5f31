/*
 * Handles every store button through one listener. Category buttons call openCategory, which
 * clears the page, sets contentState to -1 and enlarges the chosen button. Recommendations and
 * packages are then loaded on a new thread behind a loading dialog (message 13). Tags and
 * publishers are shown at once if they are already loaded; otherwise ShowTagsTask or
 * ShowPublishersTask shows them later, checking that contentState and the enlarged button still
 * match. The age arrows step typeIndex around ageGroups with wrap-around, and "all", the return
 * views and the title act on the current selection.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;

import com.neusoft.neuchild.R;

import java.util.ArrayList;

/**
 * 书城的按钮：书包、主页、标题动画、四个分类、年龄筛选、全部内容、返回
 */
class StoreClickListener implements View.OnClickListener {
    private final BookStoreActivity activity;

    StoreClickListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_shelf:
            // Starts the shelf by class name and finishes the store, so it does not stay on the
            // back stack.
            activity.startActivity(new Intent().setClassName(activity,
                    "com.neusoft.neuchild.activity.BookShelfAndCloudActivity"));
            activity.finish();
            break;
        case R.id.btn_main:
            activity.finish();
            break;
        case R.id.image_title:
            // Stopped before starting, so a tap restarts the title animation even while it is
            // playing.
            activity.titleAnimation.stop();
            activity.titleAnimation.start();
            break;
        case R.id.btn_recommend:
        case R.id.btn_content:
        case R.id.btn_publisher:
        case R.id.btn_package:
            openCategory(v.getId());
            break;
        case R.id.btn_age_left:
            // Adding the length keeps the remainder from going negative. With 4 groups and
            // typeIndex 0 this gives (0+4-1)%4 = 3, wrapping to the last group.
            activity.selectCategory((activity.typeIndex + activity.ageGroups.length - 1) % activity.ageGroups.length);
            break;
        case R.id.btn_age_right:
            // Wraps forward, so with 4 groups typeIndex 3 goes to (3+1)%4 = 0.
            activity.selectCategory((activity.typeIndex + 1) % activity.ageGroups.length);
            break;
        case R.id.btn_type_all:
            activity.resetTypeSelection();
            v.setSelected(true);
            // "-1" is the tag id used for "all content".
            activity.tagId = "-1";
            BookStoreActivity.reloadContent(activity);
            break;
        case R.id.recommand_return:
        case R.id.tv_title:
        case R.id.detail_img_publisher:
            // 返回当前分类的列表
            openCategory(currentCategory());
            break;
        default:
            break;
        }
    }

    /**
     * 当前放大显示的分类按钮
     */
    private int currentCategory() {
        if (activity.findViewById(R.id.btn_content_big).getVisibility() == View.VISIBLE) {
            return R.id.btn_content;
        } else if (activity.findViewById(R.id.btn_publisher_big).getVisibility() == View.VISIBLE) {
            return R.id.btn_publisher;
        } else if (activity.findViewById(R.id.btn_package_big).getVisibility() == View.VISIBLE) {
            return R.id.btn_package;
        }
        return R.id.btn_recommend;
    }

    //切换分类：放大所选按钮，显示对应内容
    private void openCategory(int id) {
        BookStoreActivity.clearContent(activity);
        BookStoreActivity.resetCategoryButtons(activity);
        // -1 is the state the Show*Task runnables require before they display late-arriving data,
        // so any category opened here will accept them.
        activity.contentState = -1;
        switch (id) {
        case R.id.btn_recommend:
            showBig(R.id.btn_recommend, R.id.btn_recommend_big);
            // Message 13 shows the loading dialog; ShowRecommendsTask sends 14 to close it.
            activity.handler.sendEmptyMessage(13);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BookStoreActivity.loadRecommendData(activity);
                }
            }).start();
            break;
        case R.id.btn_content:
            showBig(R.id.btn_content, R.id.btn_content_big);
            if (activity.tags != null) {//标签未加载完时由ShowTagsTask显示
                BookStoreActivity.showContent(activity);
            }
            break;
        case R.id.btn_publisher:
            showBig(R.id.btn_publisher, R.id.btn_publisher_big);
            if (activity.labels != null) {//品牌未加载完时由ShowPublishersTask显示
                // Gated on labels but fed with the logos stored in the book database.
                BookStoreActivity.showPublisherList(activity, activity.bookDatabase.getPublisherLogos());
            }
            break;
        case R.id.btn_package:
            showBig(R.id.btn_package, R.id.btn_package_big);
            // A fresh list and reset offset start paging from the beginning. A non-null
            // bookPackages also lets StoreScrollState load further pages.
            activity.bookPackages = new ArrayList<>();
            BookStoreActivity.resetOffset(activity);
            activity.handler.sendEmptyMessage(13);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BookStoreActivity.loadPackages(activity);
                }
            }).start();
            break;
        default:
            break;
        }
    }

    /**
     * Hides the small button and shows its enlarged twin; the enlarged one's visibility is what
     * currentCategory and the Show*Task checks read.
     */
    private void showBig(int smallId, int bigId) {
        activity.findViewById(smallId).setVisibility(View.GONE);
        activity.findViewById(bigId).setVisibility(View.VISIBLE);
    }
}
