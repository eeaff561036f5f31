/*
 * Hosts one student-edit fragment. An xt_intent_student_info value of 1 picks the birth-date
 * fragment; any other value, or none, picks the name fragment.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.fragment.ChangeAgeFragment;
import com.neusoft.neuchild.xuetang.fragment.StudentNameFragment;

/**
 * 修改学生信息：xt_intent_student_info 为 0 改名字，1 改出生年月；返回结果 3
 */
public class ChangeInfoActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Result 3 is set before any edit, so even a back press returns it unless a later
        // setResult replaces it.
        setResult(3);
        int which = getIntent().getIntExtra("xt_intent_student_info", 0);
        setFragment(which == 1 ? new ChangeAgeFragment() : new StudentNameFragment(), new Bundle());
    }
}
