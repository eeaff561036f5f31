/*
 * Shows the daily sign-in lottery page from an Award passed in the launching Intent under
 * "AwardData": prize gallery, rules, missions, streak counter and make-up ("retroactive") card
 * count. loadData copies the Award's streak, missed-date and card fields into activity state.
 * startLottery and doRetroactive then post requests through one NetRequest2 and rewrite that state
 * and the UI from the server's reply. A Handler blinks the lamp image every 500 ms from loadData
 * until onDestroy clears it. The user comes from the local UserDao and must exist before any
 * request is sent.
 */
package com.neusoft.neuchild.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.MissionAdapter;
import com.neusoft.neuchild.adapter.RuleAdapter;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.customerview.Gallery;
import com.neusoft.neuchild.customerview.NonScrollListView;
import com.neusoft.neuchild.customerview.RandomTextView;
import com.neusoft.neuchild.data.Award;
import com.neusoft.neuchild.data.LotteryDraw;
import com.neusoft.neuchild.data.Retroactive;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.net.RequestParams;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.ActivityUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.SignNotificationReceiver;
import com.neusoft.neuchild.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SignLotteryActivity extends SignLotteryBaseActivity implements
		View.OnClickListener {

	/**
	 * View references found in initViews; lotteryButton is disabled when the Award says the
	 * lottery was already used and during a draw.
	 */
	private ImageView flashLampView, lotteryButton, backButton,
			winningDetailsButton, giftsImage;
	private Gallery lotteryGallery;
	private NonScrollListView rulesList, missionList;
	private User user;
	private NetRequest2 requestSender;
	/**
	 * Make-up card count kept as a decimal string, because it is formatted straight into the
	 * button label and compared with "0" before a make-up sign-in is allowed.
	 */
	private String retroactiveCard = "0";
	/**
	 * Streak state shown in the make-up dialog; filled from the Award in loadData and replaced by
	 * the server reply after each make-up sign-in.
	 */
	private String missDate, continuityNum, nextPrize, nextPrizeDays;
	private int missDays, lastContinuityNum;

	private TextView noChanceText, serialText;
	private static final int BLINK_INTERVAL_MS = 500;
	private Handler handler;
	/**
	 * Gallery image sources: 13 fixed drawable URIs followed by any server image URLs for awards
	 * with id above 12.
	 */
	private List<String> imageUris;
	private Button finishButton;
	private RandomTextView randomTextView;
	private Award award;
	private String toast;
	/**
	 * Server flag; a value of 1 together with a non-empty toast shows the reward dialog on entry.
	 */
	private int isSigned;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, which registers the finish receiver and
		// sets orientation.
		setContentView(R.layout.activity_sign_lottery);
		super.onCreate(savedInstanceState);
		initViews();
		// initViews must run first, because loadData writes into the views it looks up.
		loadData();
	}

	private void initViews() {
		// Stores the sign date before any view is touched.
		saveSignDate();
		rulesList = (NonScrollListView) findViewById(R.id.lv_some_rule);
		missionList = (NonScrollListView) findViewById(R.id.lv_mission);
		backButton = (ImageView) findViewById(R.id.btn_back_login);
		flashLampView = (ImageView) findViewById(R.id.img_flash_lamp);
		lotteryGallery = (Gallery) findViewById(R.id.gly_lottery);
		lotteryButton = (ImageView) findViewById(R.id.img_sign_lottery_btn);
		winningDetailsButton = (ImageView) findViewById(R.id.img_winning_details);
		noChanceText = (TextView) findViewById(R.id.tv_today_have_no_chance);
		finishButton = (Button) findViewById(R.id.btn_finish);
		randomTextView = (RandomTextView) findViewById(R.id.randomText);
		giftsImage = (ImageView) findViewById(R.id.img_sign_gifts);
		serialText = (TextView) findViewById(R.id.current_serial);
		// Below API 21 TextView has no setLetterSpacing, so the counter is widened with a
		// horizontal text scale instead, more on tablets.
		if (Build.VERSION.SDK_INT < 21) {
			if (ActivityUtils.isTablet()) {
				randomTextView.setTextScaleX(1.34f);
			} else {
				randomTextView.setTextScaleX(1.0f);
			}
		} else {
			randomTextView.setLetterSpacing(0.02f);
		}
		// Shows the default "0" cards until loadData replaces the label with the Award's count.
		finishButton.setText(getResources().getString(
				R.string.sign_lottery_retroactive, retroactiveCard));
		finishButton.setVisibility(View.VISIBLE);

		TextView titleBarText = (TextView) findViewById(R.id.tv_page_title);
		titleBarText.setText(getResources().getString(R.string.sign_lottery));
		bindClickListeners();
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		lotteryButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		winningDetailsButton.setOnClickListener(this);
		serialText.setOnClickListener(this);
	}

	private void loadData() {
		// The Award extra is required: every later step in this method reads it without a null
		// check.
		award = (Award) getIntent().getSerializableExtra("AwardData");
		// Must follow the Award read, since the image list appends the Award's own prize images.
		initImageList();
		UserDao userDB = new UserDao(
				getApplicationContext());
		user = userDB.getUser();
		requestSender = new NetRequest2(getApplicationContext(), this);
		rulesList.setAdapter(new RuleAdapter(award.getRules(),
				getApplicationContext()));
		missDate = award.getMiss_date();
		missDays = award.getMiss_days();
		continuityNum = award.getContinuity_num();
		lastContinuityNum = award.getLast_continuity_num();
		retroactiveCard = award.getRetroactive_card();
		if (award.toast != null) {
			toast = award.toast.getToast();
			nextPrize = award.toast.getNext_prize();
		}
		isSigned = award.getIs_signed();
		nextPrizeDays = award.getNext_prize_days();
		finishButton.setText(getResources().getString(
				R.string.sign_lottery_retroactive, retroactiveCard));
		// A lottery value of "1" disables the draw button and shows the no-chance text.
		if (award.getLottery().equals("1")) {
			lotteryButton.setImageResource(R.drawable.img_sign_lottery_disable);
			lotteryButton.setClickable(false);
			noChanceText.setVisibility(View.VISIBLE);
		}
		// Example: a streak of "7" is shown as "0007".
		randomTextView.setTextForAnim(formatSerial(award.getContinuity_num()));
		missionList.setAdapter(new MissionAdapter(getApplicationContext(),
				new MissionAdapter.MissionClickListener() {
					@Override
					public void onMissionClick(int position) {
						ActivityUtils.playClickSound(
								getApplicationContext());
						// Position 4 only plays the click sound; every other mission opens
						// BonusMissionActivity with its position as "missionType".
						if (position != 4) {
							Intent intent = new Intent(SignLotteryActivity.this,
									BonusMissionActivity.class);
							intent.putExtra("missionType", position);
							startActivity(intent);
						}
					}
				},award));
		startBlinking();
		sendSignReminder();
		// The next-prize hint, and its tap target for the gift page, is shown only when the server
		// sent a day count.
		if (!ActivityUtils.isEmpty(nextPrizeDays)) {
			String str = String.format(
					getResources().getString(R.string.sign_lottery_serial),
					nextPrizeDays)
					+ "\n" + nextPrize + "\n点击这里，了解礼包详情！";
			serialText.setText(str);
			serialText.setVisibility(View.VISIBLE);
		} else {
			serialText.setText("");
			serialText.setVisibility(View.GONE);
		}
		// The reward dialog is shown only if the Award carried a toast and isSigned is 1.
		if (!TextUtils.isEmpty(toast) && isSigned == 1) {
			DialogUtils.showDialog((Context) this, "恭喜获得\n" + toast,
					(View.OnClickListener) null);
		}
	}

	/**
	 * Sends a global (not local) broadcast with the sign-reminder action to whatever receiver
	 * handles it.
	 */
	public void sendSignReminder() {
		Intent notification = new Intent();
		notification.setAction("com.neuchild.intent.action.signreminder");
		sendBroadcast(notification);
	}

	private void initImageList() {
		imageUris = new ArrayList<String>();
		imageUris.add("drawable://2130838127");
		imageUris.add("drawable://2130837875");
		imageUris.add("drawable://2130837881");
		imageUris.add("drawable://2130837879");
		imageUris.add("drawable://2130837873");
		imageUris.add("drawable://2130837872");
		imageUris.add("drawable://2130837877");
		imageUris.add("drawable://2130837876");
		imageUris.add("drawable://2130837870");
		imageUris.add("drawable://2130837874");
		imageUris.add("drawable://2130837878");
		imageUris.add("drawable://2130837871");
		imageUris.add("drawable://2130837880");
		// Only awards whose id parses above 12 add an image; Integer.valueOf throws if an id is
		// not numeric.
		for (int i = 0; i < award.getAward().size(); i++) {
			if (Integer.valueOf(award.getAward().get(i).getAward_id()) > 12) {
				imageUris.add(award.getAward().get(i).getAward_img_url());
			}
		}
		lotteryGallery.setImgList(imageUris);
	}

	private void startLottery() {
		ActivityUtils.playClickSound(getApplicationContext());
		// The button stays unclickable while the request runs and is re-enabled only on failure,
		// so one draw can be sent at a time.
		lotteryButton.setClickable(false);
		DialogUtils.showLoading(getApplicationContext());
		requestSender.request(1, ApiUrls.LOTTERY_DRAW,
				RequestParams.byUserId(user.getUserId()),
				LotteryDraw.class, new JsonCallback<LotteryDraw>() {

					@Override
					public void onSuccess(final LotteryDraw draw) {
						noChanceText.setVisibility(View.VISIBLE);
						lotteryButton
								.setImageResource(R.drawable.img_sign_lottery_disable);
						// The finish listener is set right after the animation starts and before
						// setChooses, so the result dialog appears only once the gallery stops.
						lotteryGallery.startLotteryAnim();
						lotteryGallery
								.setOnLotteryAnimFinishListener(new Gallery.LotteryFinishListener() {
									@Override
									public void onAnimFinish() {
										// The drawn id is looked up in the Award's own list; an
										// unknown id yields "" and so matches no branch.
										if (getAwardType(
												draw.getAward_id()).equals(
												"_physical")) {
											//实物奖品，提示其实物
											DialogUtils.showDialog(
													(Context) SignLotteryActivity.this,
													"获得"
															+ getAwardName(
																	draw.getAward_id())
															+ "1个，\n客服会主动联系你",
													(View.OnClickListener) null);
										} else if(getAwardType(
												draw.getAward_id()).equals(
														"_retroactive")){
											//补签卡类型，增加补签卡
											retroactiveCard = (Integer.valueOf(retroactiveCard) + 1) + "";
											finishButton.setText(getResources().getString(R.string.sign_lottery_retroactive, retroactiveCard));
											DialogUtils.showDialog((Context) SignLotteryActivity.this, "获得补签卡1张", (View.OnClickListener) null);
										} else if (isVariableAward(draw
												.getAward_id())) {
											// 其他可变类型，弹toast
											ToastUtils.show(getApplicationContext(), "恭喜你抽中"+draw.getCredits()+"积分");
										}
									}
								});
						// Award ids are 1-based while gallery positions are 0-based, so id 5 stops
						// on position 4.
						lotteryGallery.setChooses(Integer.valueOf(draw
								.getAward_id()) - 1);
						DialogUtils.dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, String respMessage) {
						ToastUtils.show(getApplicationContext(), getResources()
								.getString(R.string.sign_lottery_lottery_fail));
						lotteryButton.setClickable(true);
						DialogUtils.dismissLoading();
					}
				});
	}

	/**
	 * Zero-pads to four digits: 7 gives "0007", 42 gives "0042", 512 gives "0512". 0 and negatives
	 * skip the first branch and get only two zeros (0 gives "000"). Values of 10000 or more return
	 * null. parseInt throws on non-numeric input.
	 */
	private String formatSerial(String serial) {
		int serialInt = Integer.parseInt(serial);
		String result = null;
		if (serialInt < 10 && serialInt > 0) {
			result = "000" + serialInt;
		} else if (serialInt < 100) {
			result = "00" + serialInt;
		} else if (serialInt < 1000) {
			result = "0" + serialInt;
		} else if (serialInt < 10000) {
			result = "" + serialInt;
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		// The click sound plays once for every click, before dispatch.
		ActivityUtils.playClickSound(getApplicationContext());
		switch (view.getId()) {
		case R.id.btn_back_login:
			finish();
			break;
		case R.id.img_sign_lottery_btn:
			startLottery();
			break;
		case R.id.img_winning_details:
			startActivity(new Intent(this, WinningDetailsActivity.class));
			break;
		case R.id.current_serial:
			Intent intent = new Intent(view.getContext(),
					WebViewCmmnPopupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title",
					view.getContext().getString(R.string.str_understand_gift));
			bundle.putString(
					"url",
					ApiUrls.SERVER + "files/downloads/understand_gift_package.html");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_finish:
			// The missed date is read from the original Award, while missDays is the field
			// doRetroactive updates. A blank date or zero missed days blocks the dialog before the
			// card count is checked.
			if (award.getMiss_date() == null
					|| award.getMiss_date().replace(" ", "").length() < 1
					|| missDays == 0) {
				ToastUtils.show(getApplicationContext(), getResources()
						.getString(
								R.string.sign_lottery_have_not_missing_record));
			} else if (retroactiveCard.equals("0")) {
				ToastUtils.show(getApplicationContext(), getResources()
						.getString(
								R.string.sign_lottery_have_not_retroactive_card));
			} else {
				showRetroactiveDialog();
			}
			break;
		default:
			break;
		}

	}

	private void showRetroactiveDialog() {
		// The promised streak is continuityNum + 1, plus the earlier streak only when exactly one
		// day is missing. Example: continuityNum "4", missDays 1, lastContinuityNum 3 gives 5 + 3
		// = "8". With missDays 2 it gives "5".
		DialogUtils.showDialog(this, getResources().getString(
				R.string.sign_lottery_retroactive_dialog_show, missDate,
				(Integer.parseInt(continuityNum) + 1)
						+ (((missDays == 1) ? lastContinuityNum : 0))+""),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.playClickSound(
								getApplicationContext());
						doRetroactive();
					}
				});
	}

	private void doRetroactive() {
		// Sends the held missDate, so a second make-up sign-in targets the next missed date the
		// server returned.
		requestSender.request(1, ApiUrls.RETROACTIVE,
				RequestParams.byUserIdAndDate(user.getUserId(), missDate),
				Retroactive.class, new JsonCallback<Retroactive>() {

					@Override
					public void onSuccess(Retroactive re) {
						// Every streak field is replaced from the reply, so the next dialog and
						// the next request use the updated values.
						missDate = re.getMiss_date();
						missDays = re.getMiss_days();
						continuityNum = "" + re.getContinuity_num();
						lastContinuityNum = re.getLast_continuity_num();
						retroactiveCard = "" + re.getCardNum();
						finishButton.setText(getResources().getString(
								R.string.sign_lottery_retroactive,
								"" + re.getCardNum()));
						randomTextView
								.setTextForAnim(formatSerial(continuityNum));
						ToastUtils.show(getApplicationContext(),
								getResources().getString(
										R.string.sign_lottery_retroactive_success));
					}

					@Override
					public void onFailure(int statusCode, String respMessage) {
					}
				});
	}

	private void startBlinking() {
		handler = new Handler();
		// The runnable re-posts itself after each toggle, so the lamp flips its selected state
		// every 500 ms until onDestroy removes all callbacks.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (flashLampView.isSelected()) {
					flashLampView.setSelected(false);
				} else {
					flashLampView.setSelected(true);
				}
				handler.postDelayed(this, BLINK_INTERVAL_MS);
			}
		}, BLINK_INTERVAL_MS);
	}

	/**
	 * Writes the date from SignNotificationReceiver into the "Login" preferences under "signDate";
	 * commit writes synchronously.
	 */
	private void saveSignDate() {
		SharedPreferences pref = getSharedPreferences("Login",
				Context.MODE_PRIVATE);
		String signDate = SignNotificationReceiver.getSignDate();
		pref.edit().putString("signDate", signDate).commit();
	}

	/**
	 * Linear search of the Award list; returns "" when no id matches.
	 */
	private String getAwardName(String awardId) {
		for (int i = 0; i < award.getAward().size(); i++) {
			if (awardId.equals(award.getAward().get(i).getAward_id())) {
				return award.getAward().get(i).getAward_name();
			}
		}
		return "";
	}

	/**
	 * Returns "" for an unknown id, so callers can call equals on the result without a null check.
	 */
	private String getAwardType(String awardId) {
		for (int i = 0; i < award.getAward().size(); i++) {
			if (awardId.equals(award.getAward().get(i).getAward_id())) {
				return award.getAward().get(i).getAward_type();
			}
		}
		return "";
	}

	/**
	 * True only when an entry with this id has type "_variable"; a missing id gives false.
	 */
	private boolean isVariableAward(String awardId) {
		for (int i = 0; i < award.getAward().size(); i++) {
			if (award.getAward().get(i).getAward_id().equals(awardId)) {
				if (award.getAward().get(i).getAward_type()
						.equals("_variable")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Removing all callbacks stops the self-reposting blink runnable from running after
			// the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected String getPageTitle() {
		return "签到抽奖页面";
	}

}
