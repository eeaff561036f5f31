/*
 * Shows an account-migration notice, passed in the "notice" extra, as a dialog page; the confirm
 * button only closes it.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.fragment.notice.Affiche;

/**
 * 账号迁移公告弹窗
 */
public class AccountMoveDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_move_dialog);
		Affiche.AfficheRequest notice = (Affiche.AfficheRequest) getIntent().getSerializableExtra("notice");
		// Without the extra, the title and content views are left untouched and the page still
		// opens.
		if (notice != null) {
			((TextView) findViewById(R.id.tv_title)).setText(notice.getTitle());
			((TextView) findViewById(R.id.tv_content)).setText(notice.getContent());
		}
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
