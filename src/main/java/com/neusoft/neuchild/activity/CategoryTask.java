/*
 * Applies an age filter chosen by index. It stores the index and its age-group id on the activity,
 * flips the age view to the same child, then reloads the content. filter must be a valid index
 * into ageGroups.
 */
package com.neusoft.neuchild.activity;

/**
 * 按年龄筛选内容页
 */
class CategoryTask implements Runnable {
    private final BookStoreActivity activity;
    private final int filter;

    CategoryTask(BookStoreActivity activity, int filter) {
        this.activity = activity;
        this.filter = filter;
    }

    @Override
    public void run() {
        activity.typeIndex = filter;
        activity.typeId = activity.ageGroups[filter];
        activity.ageFlipper.setDisplayedChild(filter);
        BookStoreActivity.reloadContent(activity);
    }
}
