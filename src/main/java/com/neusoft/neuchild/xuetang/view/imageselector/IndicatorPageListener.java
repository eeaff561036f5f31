/*
 * Keeps the indicator dots in step with the pager: on each page change every dot is reset to the
 * unchecked image before the one for the new page is selected.
 */
package com.neusoft.neuchild.xuetang.view.imageselector;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.neusoft.neuchild.R;

/**
 * 翻页时选中对应的指示点
 */
class IndicatorPageListener implements ViewPager.OnPageChangeListener
{
  private final IndicatorDotView view;

  IndicatorPageListener(IndicatorDotView view)
  {
    this.view = view;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  @Override
  public void onPageSelected(int position)
  {
    // Nothing happens until the dots exist.
    if (view.dots != null)
    {
      for (ImageView dot : view.dots)
        dot.setImageResource(R.drawable.xt_img_composition_point_uncheck);
      // Runs after the reset, so exactly the selected dot stands out.
      view.selectDot(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }
}
