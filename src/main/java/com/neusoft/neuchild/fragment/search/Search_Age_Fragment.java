/*
 * Age-range search page on top of the search base: it inflates its layout once and reuses it on
 * later calls, then connects the TwoSliderSeekBar to AgeChangeListener for range changes and
 * AgeSliderListener for slides, each given this fragment.
 */
package com.neusoft.neuchild.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.TwoSliderSeekBar;

import java.util.ArrayList;

public class Search_Age_Fragment extends SearchBaseFragment {
    
    private View ageView;
    private TwoSliderSeekBar ageSlider;
    ArrayList<String> ageLabels = new ArrayList<String>();
    private TwoSliderSeekBar.OnRangeChangeListener sliderListener = new AgeChangeListener(this);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ageView == null) {
            ageView = inflater.inflate(R.layout.fragment_view_search_age, container, false);
            setupViews();
            initSlider();
        }
        return ageView;
    }
    
    private void setupViews() {
        
    }
    
    private void initSlider() {
        // ageView must already be inflated, since the slider is looked up inside it.
        ageSlider = (TwoSliderSeekBar) ageView.findViewById(R.id.age_slider);
        ageSlider.setOnRangeChangeListener(sliderListener);
        ageSlider.setOnSlideListener(new AgeSliderListener(this));
    }
}
