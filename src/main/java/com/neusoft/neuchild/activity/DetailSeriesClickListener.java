/*
 * Series button handler: finishes the detail page when it was opened from a series, otherwise
 * opens the book's series page with its id, name and publisher.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;

/**
 * 系列按钮：从系列界面来时返回，否则打开所属系列
 */
class DetailSeriesClickListener implements View.OnClickListener {
    private final BookDetailActivity activity;

    DetailSeriesClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When coming from a series page, finishing returns to it instead of stacking another
        // series page.
        if (activity.fromSeries) {
            activity.finish();
        } else if (activity.book != null && activity.book.getSeries() != null) {
            Intent intent = new Intent();
            // Started by a class-name string, so renaming that activity is not caught at compile
            // time.
            intent.setClassName(activity, "com.neusoft.neuchild.activity.SeriesDetailActivity");
            intent.putExtra("seriesid", activity.book.getSeries().getId());
            intent.putExtra("seriesname", activity.book.getSeries().getName());
            intent.putExtra("publisher_name", activity.book.getPublisher());
            activity.startActivity(intent);
        }
    }
}
