/*
 * Horizontally scrolling strip with one tab per adapter page: an icon tab when the adapter is a
 * CategoryPagerAdapter, otherwise a text tab showing the page title. draw paints vertical divider
 * lines between tabs and an indicator drawable. The indicator's bounds slide from the current tab
 * toward the next one by the pager's scroll fraction. The page listener stores the position and
 * fraction in currentPage and pageOffset, scrolls so the indicator stays clear of the edges by
 * scrollMargin, and redraws. setViewPager must be given a pager that has an adapter before the
 * strip shows anything.
 */
package com.neusoft.neuchild.xuetang.view;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;

public class StripTabView extends HorizontalScrollView {
    private final PageChangeListener pageChangeListener = new PageChangeListener();
    /**
     * Color of the divider lines drawn between tabs.
     */
    private final int indicatorColor = Color.rgb(149, 66, 11);
    private final int dividerWidth;
    private final int containerPadding;
    private final int containerHeight;
    ToggleViewPager viewPager;
    private LayoutInflater inflater;
    private Paint dividerPaint;
    /**
     * One rectangle reused on every draw and scroll pass instead of allocating a new one.
     */
    private Rect indicatorRect;
    private Drawable indicatorDrawable;
    private LinearLayout tabContainer;
    /**
     * Set by populateTabs and 0 until then, which makes scrollToTab return early.
     */
    private int pageCount;
    private int currentPage = 0;
    /**
     * Fraction (0 to under 1) of the way from currentPage to the next page, as reported by
     * onPageScrolled.
     */
    private float pageOffset = 0;
    /**
     * Given in dp and converted to pixels in the constructor; at density 2.0 it becomes 20 px.
     */
    private int scrollMargin = 10;
    /**
     * Last x offset set by scrollToTab, used to skip redundant scrolls.
     */
    private int scrollTarget = 0;
    boolean clickEnabled = true;

    public StripTabView(Context context) {
        this(context, null);
    }

    public StripTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StripTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to the full view width when the tabs are narrower than the
        // view.
        setFillViewport(true);
        // Clears the skip-draw flag so the overridden draw runs for this view group.
        setWillNotDraw(false);

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        dividerWidth = (int) getResources().getDimension(R.dimen.xt_fold_paper_striptab_divider_width);
        containerPadding = (int) getResources().getDimension(R.dimen.xt_fold_paper_striptab_container_padding);
        containerHeight = (int) getResources().getDimension(R.dimen.xt_fold_paper_striptab_container_height);

        // The same padding is used on every side; computeIndicatorRect and draw add getPaddingLeft
        // to map container positions into this view.
        setPadding(containerPadding, containerPadding, containerPadding, containerPadding);

        inflater = LayoutInflater.from(context);
        indicatorRect = new Rect();
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, containerHeight));
        addView(tabContainer);

        scrollMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollMargin, dm);
        indicatorDrawable = getResources().getDrawable(R.drawable.xt_img_striptab_indicator);

        dividerPaint = new Paint();
        dividerPaint.setColor(indicatorColor);
        dividerPaint.setStrokeWidth(dividerWidth);

    }

    /**
     * Only records the flag, without calling super, so the view's own clickable state is left
     * unchanged.
     */
    @Override
    public void setClickable(boolean clickable) {
        clickEnabled = clickable;
    }

    public void setViewPager(ToggleViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        // Tabs are built once here; a later change in the adapter's page count needs another
        // populateTabs call.
        populateTabs();
    }

    public void populateTabs() {
        tabContainer.removeAllViews();
        pageCount = viewPager.getAdapter().getCount();
        for (int p = 0; p < pageCount; p++) {
            // The adapter type decides the tab kind for every page, so all tabs are either icon
            // tabs or text tabs.
            if (viewPager.getAdapter() instanceof CategoryPagerAdapter) {
                addTab(p, ((CategoryPagerAdapter) (viewPager.getAdapter())).getIconResId(p));
            } else {
                addTextTab(p, viewPager.getAdapter().getPageTitle(p));
            }
        }
    }

    /**
     * 创建一个Tab View加入到Container内.
     */
    private void addTab(final int position, final int iconRes) {
        // Inflated without attaching, then inserted into the container at its page position.
        View tabView = inflater.inflate(R.layout.xt_striptab_category_tab, this, false);
        ImageView categoryTextView = (ImageView) tabView.findViewById(R.id.category_text);
        categoryTextView.setImageDrawable(getResources().getDrawable(iconRes));
        categoryTextView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        categoryTextView.setFocusable(true);
        tabView.setOnClickListener(new StripTabClickListener(this, position));
        tabContainer.addView(tabView, position);
    }

    /**
     * 创建一个文字Tab（页面标题）加入到Container内.
     */
    private void addTextTab(final int position, CharSequence title) {
        TextView tabView = new TextView(getContext());
        tabView.setText(title);
        tabView.setGravity(Gravity.CENTER);
        // 12 dp of horizontal padding on each side of the title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tabView.setPadding(padding, 0, padding, 0);
        tabView.setOnClickListener(new StripTabClickListener(this, position));
        tabContainer.addView(tabView, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** 当前选中的Tab */
    public int getLastItem() {
        // Reports 0 when no pager has been set.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    /**
     * 计算Indicator的位置.
     *
     * @param rect the rect
     */
    private void computeIndicatorRect(Rect rect) {
        View currentTab = tabContainer.getChildAt(currentPage);
        // With no tab at currentPage, the rect is emptied and the indicator draws nothing.
        if (currentTab == null) {
            rect.setEmpty();
            return;
        }
        // The indicator reaches containerPadding beyond each tab edge; a tab at left 100, width
        // 80, with padding 8 gives 92 to 188.
        float lineX = currentTab.getLeft() - containerPadding;
        int divideWidth = currentTab.getWidth();
        int divierRight = currentTab.getLeft() + divideWidth;
        float lx = (float) divierRight + containerPadding;
        // Mid-swipe, both edges are blended toward the next tab: with next edges 172 and 248 and
        // offset 0.25, the edges become 112 and 203.
        if (pageOffset > 0 && currentPage < pageCount - 1) {
            View nextTab = tabContainer.getChildAt(currentPage + 1);
            float nextLineX = nextTab.getLeft() - containerPadding;
            int nextTabLeft = nextTab.getLeft() + nextTab.getWidth();
            float nextLx = (float) nextTabLeft + containerPadding;
            lineX = (lineX * (1.0f - pageOffset)) + (nextLineX * pageOffset);
            lx = (lx * (1.0f - pageOffset)) + (nextLx * pageOffset);
        }
        // Shifted by the left padding and spans the full view height.
        rect.set((int) (lineX + this.getPaddingLeft()), 0, (int) (lx + this.getPaddingLeft()), this.getHeight());
    }

    private int getMaxScroll() {
        // Content width minus viewport plus both paddings, floored at 0; for example, 900 wide
        // content in a 400 view with 8 px padding on each side gives 516.
        return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        if (pageCount == 0) return;
        computeIndicatorRect(indicatorRect);
        int target = scrollTarget;
        // Scrolls only when the indicator comes within scrollMargin of an edge; with scrollX 0,
        // width 400, margin 20 and indicator right 410, the target is 30.
        if (indicatorRect.left < getScrollX() + scrollMargin) {
            target = indicatorRect.left - scrollMargin;
        } else if (indicatorRect.right > getScrollX() + getWidth() - scrollMargin) {
            target = indicatorRect.right - getWidth() + scrollMargin;
        }
        // Skips the scroll when the target is unchanged.
        if (target != scrollTarget) {
            scrollTarget = target;
            scrollTo(scrollTarget, 0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // One divider after each tab except the last, at the tab's right edge.
        for (int i = 0; i < tabContainer.getChildCount() - 1; i++) {
            View divViw = tabContainer.getChildAt(i);
            int lineX = divViw.getRight() + this.getPaddingLeft();
            int lineY = divViw.getTop() + this.getPaddingTop();
            canvas.drawLine(lineX, lineY, lineX, lineY + divViw.getHeight(), dividerPaint);
        }

        computeIndicatorRect(indicatorRect);

        if (indicatorDrawable != null) {
            indicatorDrawable.setBounds(indicatorRect);
            indicatorDrawable.draw(canvas);
        }

        final int saveCount = canvas.save();
        canvas.translate(getScrollX(), 0);
        canvas.restoreToCount(saveCount);

        // Dividers and the indicator are drawn before super.draw paints the scroll view and its
        // tabs.
        super.draw(canvas);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPage = position;
            pageOffset = positionOffset;
            // Requires a tab at this position, since its width is read here.
            scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
            // Redraws so the indicator follows the new fraction.
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 滚动停止时
            if (state == 0) {
                // When the pager goes idle, the first page snaps the strip to its start and the
                // last page to its end; other pages are only nudged into view.
                if (viewPager.getCurrentItem() == 0) {
                    scrollTo(0, 0);
                } else if (viewPager.getCurrentItem() == pageCount - 1) {
                    scrollTo(getMaxScroll(), 0);
                } else {
                    scrollToTab(viewPager.getCurrentItem(), 0);
                }
            }
        }
    }

    /**
     * Adapters of this type get icon tabs; getIconResId must return a drawable resource for each
     * position.
     */
    public abstract static class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public abstract int getIconResId(int position);
    }
}
