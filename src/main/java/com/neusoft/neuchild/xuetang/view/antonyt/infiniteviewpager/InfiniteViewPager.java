/*
 * Maps page indexes onto a window far inside the adapter's range so the pager can be swiped both
 * ways from the start. When the adapter is an InfinitePagerAdapter, setCurrentItem adds an offset
 * of getRealCount() * 100 to the requested item, and getCurrentItem folds the position back with
 * modulo getRealCount(). Setting an adapter always jumps to page 0 of that window.
 */
package com.neusoft.neuchild.xuetang.view.antonyt.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.ak;
import android.util.AttributeSet;

/**
 * 无限滚动ViewPager
 * 
 */
public class InfiniteViewPager extends NeuViewPager
{

	public InfiniteViewPager(Context context)
	{
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setAdapter(ak adapter)
	{
		super.setAdapter(adapter);
		// Routes through the overridden setCurrentItem, so the pager starts at the offset page
		// instead of raw position 0.
		setCurrentItem(0);
	}

	@Override
	public void setCurrentItem(int item)
	{
		setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll)
	{
		if (getAdapter().b() == 0)
		{
			// Don't do anything, there's nothing to page through anyway
			super.setCurrentItem(item, smoothScroll);
		}
		else
		{
			super.setCurrentItem(getOffsetAmount() + (item % getAdapter().b()), smoothScroll);
		}
	}

	@Override
	public int getCurrentItem()
	{
		if (getAdapter().b() == 0)
		{
			return super.getCurrentItem();
		}
		else
		{
			int position = super.getCurrentItem();
			// Example with getRealCount() of 5: a raw pager position of 502 reports 502 % 5 = 2.
			if (getAdapter() instanceof InfinitePagerAdapter) return position % ((InfinitePagerAdapter) getAdapter()).getRealCount();
			else return super.getCurrentItem();
		}
	}

	// 这里设置 Infinite 从哪页开始显示，现在为 offset + 0
	private int getOffsetAmount()
	{
		if (getAdapter().b() == 0) return 0;
		else if (getAdapter() instanceof InfinitePagerAdapter)
		{
			// Starting at 100 full cycles in leaves room for swipes to the left before reaching
			// raw position 0.
			return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 100;
		}
		else return 0;
	}
}
