/*
 * Phone screen for picking a student composition. The action bar gets an OK text button that
 * starts disabled, and tapping it asks the hosted SelectCompositionFragment to submit its
 * selection.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.fragment.SelectCompositionFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 学生作文（手机）：作文列表，选中后点“确定”返回所选作文（结果 8209）
 */
public class CompositionActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_composition);
        actionBar.showExtraText(R.string.xt_ok).setEnabled(false);
        actionBar.getExtraTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the click sound, then looks up the fragment in xt_fragment_container at
                // click time, so the currently attached instance receives submitSelection.
                DeviceUtils.playClickSound(v.getContext());
                ((SelectCompositionFragment) getFragmentManager().findFragmentById(R.id.xt_fragment_container))
                        .submitSelection();
            }
        });
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // A null extras is replaced by an empty Bundle so the fragment always receives arguments.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        setFragment(new SelectCompositionFragment(), extras);
    }
}
