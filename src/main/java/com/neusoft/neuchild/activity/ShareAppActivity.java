/*
 * Lets the user share the app to one of five platforms through ShareSdk. Each button picks a
 * platform; any other click, including the back button, closes the screen without setting a
 * result. Only a completed share sets RESULT_OK, and the result hands back the serializable "task"
 * extra the screen was started with, so the caller can tell which task was completed. After an
 * error or a cancelled share the screen stays open.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.utils.ShareSdk;

/**
 * 分享应用（邀请好友）：分享成功后带回 extra task 并返回 RESULT_OK
 */
public class ShareAppActivity extends BaseActivity implements View.OnClickListener {
	/** 来自哪个页面（统计） */
	public static final String EXTRA_FROM_PAGE = "from_page";
	/**
	 * Another name for the same "from_page" key; both constants read and write the same extra.
	 */
	public static final String EXTRA_PAGE_NAME = EXTRA_FROM_PAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_app);
		((TextView) findViewById(R.id.tv_page_title)).setText(R.string.share_app_title);
		findViewById(R.id.btn_back_login).setOnClickListener(this);
		findViewById(R.id.btn_share_weixin).setOnClickListener(this);
		findViewById(R.id.btn_share_circle).setOnClickListener(this);
		findViewById(R.id.btn_share_qq).setOnClickListener(this);
		findViewById(R.id.btn_share_qzone).setOnClickListener(this);
		findViewById(R.id.btn_share_sina).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ShareSdk.SharePlatform platform;
		switch (v.getId()) {
		case R.id.btn_share_weixin:
			platform = ShareSdk.SharePlatform.WEIXIN;
			break;
		case R.id.btn_share_circle:
			platform = ShareSdk.SharePlatform.WEIXIN_CIRCLE;
			break;
		case R.id.btn_share_qq:
			platform = ShareSdk.SharePlatform.QQ;
			break;
		case R.id.btn_share_qzone:
			platform = ShareSdk.SharePlatform.QZONE;
			break;
		case R.id.btn_share_sina:
			platform = ShareSdk.SharePlatform.SINA;
			break;
		// Reached by btn_back_login and by any view whose id is not listed above.
		default:
			finish();
			return;
		}
		// The share points at the server base address and uses the app icon, title and content
		// strings.
		ShareSdk.share(this, platform, R.drawable.ic_icon, ApiUrls.SERVER,
				getString(R.string.share_app_title), getString(R.string.share_app_content),
				new ShareSdk.TaskListener() {
					@Override
					public void onError(ShareSdk.SharePlatform platform, Throwable t) {
					}

					@Override
					public void onComplete(ShareSdk.SharePlatform platform) {
						Intent data = new Intent();
						// Returns the caller's task unchanged; if no task was passed in, the extra
						// is null.
						data.putExtra("task", getIntent().getSerializableExtra("task"));
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void onCancel(ShareSdk.SharePlatform platform) {
					}
				});
	}
}
