/*
 * Row of small dot images showing which page of a ViewPager is selected. setupDots builds the dots
 * once, setViewPager hooks an IndicatorPageListener onto the pager, and the package-private
 * selectDot is the entry point for marking a dot checked.
 */
package com.neusoft.neuchild.xuetang.view.imageselector;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.neusoft.neuchild.R;

public class IndicatorDotView extends LinearLayout
{
  ImageView[] dots;
  int currentIndex = 0;
  private final int dotSizeDp = 7;
  
  public IndicatorDotView(Context context)
  {
    super(context);
  }
  
  public IndicatorDotView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public IndicatorDotView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Each call appends new dots to this layout without removing views added earlier, so it is meant
   * to be called once per view.
   */
  public void setupDots(int size, int selectedIndex)
  {
    dots = new ImageView[size];
    for(int i = 0; i < size; i++)
    {
      dots[i] = new ImageView(getContext());
      if (i == selectedIndex)
        dots[i].setImageResource(R.drawable.xt_img_composition_point_check);
      else
        dots[i].setImageResource(R.drawable.xt_img_composition_point_uncheck);
      
      // Converts the 7 dp size to pixels for the current screen density.
      int imageSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotSizeDp, getResources().getDisplayMetrics());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
      // Half a dot of margin on each side leaves exactly one dot's width between neighbours.
      params.leftMargin = imageSize / 2;
      params.rightMargin = imageSize / 2;
      
      addView(dots[i], params);
      
      currentIndex = i;
    }
  }
  
  void selectDot(int postion)
  {
    if (dots != null)
      if (postion < dots.length)
      {
        dots[postion].setImageResource(R.drawable.xt_img_composition_point_check);
        currentIndex = postion;
      }
  }
  
  public void setViewPager(ViewPager pager)
  {
    pager.addOnPageChangeListener(new IndicatorPageListener(this));
  }
}
