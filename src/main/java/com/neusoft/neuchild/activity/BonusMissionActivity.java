/*
 * Shows one bonus mission, chosen by the "missionType" int extra (comment, share, buy or invite;
 * comment when the extra is missing). It sets the guide texts and images, loads that mission's
 * rule lines from the rule-text endpoint into a list, and wires a back button and a go button.
 * onCreate fills the views before the data, because the data step writes into views that initViews
 * looks up. On each click the go button reads the extra again to pick the target screen, starts
 * it, then sends a local broadcast with finishAction.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.RuleAdapter;
import com.neusoft.neuchild.manager.BookShelfManager;
import com.neusoft.neuchild.data.RuleText;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.net.RequestParams;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.ActivityUtils;
import com.neusoft.neuchild.widget.DebouncedClickListener;

public class BonusMissionActivity extends SignLotteryBaseActivity {
	/**
	 * Values expected in the "missionType" intent extra. updateMissionTexts and loadTaskRules both
	 * branch on them, and any other value falls through to their final paths.
	 */
	public static final int MISSION_TYPE_COMMENT = 0;
	public static final int MISSION_TYPE_SHARE = 1;
	public static final int MISSION_TYPE_BUY = 2;
	public static final int MISSION_TYPE_INVITE = 3;
	
	/**
	 * Suffixes passed to RequestParams.forRulePage to choose which mission's rule text is
	 * requested, one for each mission type.
	 */
	private static String shareKey = "_share";
	private static String commentKey = "_comment";
	private static String buyKey = "_buy";
	private static String inviteKey = "_invite";
	
	private ListView taskDescriptionList;
	private ImageView missionNameImage;
	private ImageView rightGuideImage;
	private ImageView leftGuideImage;
	private TextView leftGuideText;
	private TextView rightGuideText;
	private BookShelfManager bookShelfManager;
	private View bottomLineView;
	private ImageView backButton;
	private ImageView goButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before initData, since updateMissionTexts sets text and images on
		// fields assigned in initViews; super.onCreate runs only after both steps.
		setContentView(R.layout.activity_bonus_mission);
		initViews();
		initData();
		super.onCreate(savedInstanceState);
	}
	
	private void initViews() {
		goButton = (ImageView) findViewById(R.id.tv_gofinish);
		backButton = (ImageView) findViewById(R.id.btn_back_login);
		TextView titleText = (TextView)findViewById(R.id.tv_page_title);
		titleText.setText(getResources().getString(
				R.string.sign_lottery_bonus_mission));
		taskDescriptionList = (ListView)findViewById(R.id.lv_task_description);
		missionNameImage = (ImageView)findViewById(R.id.img_mission_name);
		rightGuideImage = (ImageView)findViewById(R.id.img_right_task_guide);
		leftGuideImage = (ImageView)findViewById(R.id.img_left_task_guide);
		leftGuideText = (TextView)findViewById(R.id.tv_left_task_guide);
		rightGuideText = (TextView)findViewById(R.id.tv_right_task_guide);
		bottomLineView = findViewById(R.id.v_line_bottom);
		bottomLineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initGoButton();

	}
	
	private void initData() {
		bookShelfManager = new BookShelfManager(getApplicationContext());
		// A missing extra means the comment mission.
		int missionType = getIntent().getIntExtra("missionType",MISSION_TYPE_COMMENT);
		updateMissionTexts(missionType);
		loadTaskRules(missionType);
		initBackButton();
		initGoButton();
	}
	
	private void initBackButton() {
		ActivityUtils.playClickEffect(getApplicationContext());
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
	
	private void initGoButton() {
		ActivityUtils.playClickEffect(getApplicationContext());
		goButton.setOnClickListener(new DebouncedClickListener() { 
			
			@Override
			public void onDebouncedClick(View v) {
				Intent intent = new Intent();
				// The type is read again from the launching intent on every click rather than kept
				// in a field.
				int missionType = getIntent().getIntExtra("missionType",MISSION_TYPE_COMMENT);
				switch (missionType) {
				case MISSION_TYPE_COMMENT:
				case MISSION_TYPE_SHARE:
					// Comment and share missions go to the store screen when the shelf manager
					// returns a null or empty book list, and to the shelf screen otherwise; both
					// targets are named by class-name string.
					if (null == bookShelfManager.getBooks() || bookShelfManager.getBooks().size() == 0) {
						intent.setClassName(BonusMissionActivity.this, "com.neusoft.neuchild.activity.BookStoreMainActivity");

      				} else {
      					intent.setClassName(BonusMissionActivity.this, "com.neusoft.neuchild.activity.BookShelfAndCloudActivity");
      				}
					break;
				case MISSION_TYPE_BUY:
					intent.setClass(BonusMissionActivity.this, VipReadActivity.class);
					
					break;
				case MISSION_TYPE_INVITE:
					//goto 分享页面
					intent.setClass(BonusMissionActivity.this, ShareAppActivity.class);
					// getPageName returns null in this class, so this extra is null.
					intent.putExtra(ShareAppActivity.EXTRA_FROM_PAGE, BonusMissionActivity.this.getPageName());
					break;
					default:
						
				}
				startActivity(intent);
				// The broadcast goes through LocalBroadcastManager, so only receivers registered
				// in this app process get finishAction.
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
						new Intent(finishAction));
				
			}
			
		});
	}
	
	private void updateMissionTexts(int missionType) {
		
		// The right image starts as the comment one, which comment and share keep; share also
		// reuses the comment left image. For an unknown type both ids end as 0, and the texts and
		// go image stay as the layout set them.
		int leftImageId = 0;
		int rightImageId = R.drawable.img_mission_comment_right;

		if (missionType == MISSION_TYPE_BUY) {
			leftGuideText.setText(getResources().getString(
					R.string.sign_lottery_mission_buy_left));
			rightGuideText.setText(getResources().getString(
					R.string.sign_lottery_mission_buy_Right));
			leftImageId = R.drawable.img_mission_buy_left;
			rightImageId = R.drawable.img_mission_buy_right;
			goButton.setImageResource(R.drawable.img_goto_buy);
		} else if (missionType == MISSION_TYPE_COMMENT) {
			leftGuideText.setText(getResources().getString(
					R.string.sign_lottery_mission_comment_left));
			rightGuideText.setText(getResources().getString(
					R.string.sign_lottery_mission_comment_Right));
			goButton.setImageResource(R.drawable.img_goto_comment);
			leftImageId = R.drawable.img_mission_comment_left;
		} else if (missionType == MISSION_TYPE_INVITE) {
			leftGuideText.setText(getResources().getString(
					R.string.sign_lottery_mission_invite_left));
			rightGuideText.setText(getResources().getString(
					R.string.sign_lottery_mission_invite_Right));
			leftImageId = R.drawable.img_mission_invite_left;
			rightImageId = R.drawable.img_mission_invite_right;
			goButton.setImageResource(R.drawable.img_goto_invite);
		} else if (missionType == MISSION_TYPE_SHARE) {
			leftGuideText.setText(getResources().getString(
					R.string.sign_lottery_mission_share_left));
			rightGuideText.setText(getResources().getString(
					R.string.sign_lottery_mission_share_Right));
			goButton.setImageResource(R.drawable.img_goto_share);
			leftImageId = R.drawable.img_mission_comment_left;
		} else {
			rightImageId = 0;
		}
		leftGuideImage.setImageResource(leftImageId);
		rightGuideImage.setImageResource(rightImageId);
	}
	
	private void loadTaskRules(int missionType) {
		// Stays null for an unknown type and is passed to forRulePage as is.
		String pageKey = null;
		if (missionType == MISSION_TYPE_COMMENT) {
			pageKey = commentKey;
		} else if (missionType== MISSION_TYPE_SHARE) {
			pageKey = shareKey;
		} else if (missionType== MISSION_TYPE_BUY) {
			pageKey = buyKey;
		} else if (missionType== MISSION_TYPE_INVITE) {
			pageKey = inviteKey;
		}

		NetRequest2 requester = new NetRequest2(this, this);
		requester.request(1, ApiUrls.RULE_TEXT, RequestParams
				.forRulePage(pageKey), RuleText.class,
				new JsonCallback<RuleText>() {

					@Override
					public void onSuccess(RuleText t) {
						// Each success replaces the list adapter with one built from the returned
						// rules.
						RuleAdapter ruleAdapter = new RuleAdapter(t.getRules(), getApplicationContext());
						taskDescriptionList.setAdapter(ruleAdapter);
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {

					}

				});
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
}
