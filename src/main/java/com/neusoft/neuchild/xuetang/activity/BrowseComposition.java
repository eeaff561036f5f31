/*
 * Shows one composition, either as text or as a photo grid, with its praise count and its comment
 * list, and lets a logged-in student comment on it, praise it and share it. initViews reads the
 * intent extras, finds the header widgets and calls initData, which starts the composition and
 * comment requests for praiseTarget (the composition id) and fills the text header. The
 * composition object is handed to fetchComposition and read back by initPraise once that request
 * succeeds. The comments list is handed to fetchComments and read by CompositionReviewAdapter when
 * refreshComments notifies it. ButtonClickListener routes every tap, and initSendDialog rebuilds
 * the bottom comment dialog's content each time it opens.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.net.RequestParams;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.data.Comments;
import com.neusoft.neuchild.xuetang.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.util.LoginChecker;
import com.neusoft.neuchild.xuetang.helper.PopupMenuHelper;
import com.neusoft.neuchild.xuetang.helper.ShareContentDialog;
import com.neusoft.neuchild.xuetang.view.XtActionBar;
import com.neusoft.neuchild.xuetang.view.imageselector.PhototGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowseComposition extends BaseActivity {
	// 主要布局
	LinearLayout compositionLayout, goodLayout;
	private LinearLayout recommendLayout, clickLayout;

	// 重要对象
	private CompositionInfo composition;
	private User currentUser;
	private XtUserDataControl userDataControl;
	private View headerView;

	// 业务类
	RemoteApi classService;
	private PopupMenuHelper shareManager;
	private XtActionBar actionBar;
	private ButtonClickListener clickListener;

	// 列表和适配器
	CompositionReviewAdapter adapter;
	ListView reviewList;

	// 信息变量
	private String studentName;
	private String title;
	private String type;
	StudentInfo student;
	List<Comments> comments;
	/**
	 * Row-highlight marker read by getView: the row at reviewCount - 1 is drawn highlighted, 0
	 * means no row is, and resetAndReload puts it back to 0.
	 */
	int reviewCount = 0;
	private ArrayList<String> picturePaths;

	// 标志位
	boolean showCommentButton;
	private int teacherId;
	/**
	 * Composition id from the intent, 0 if absent; it is the target for fetching the composition
	 * and its comments, for new comments and for likes.
	 */
	private int praiseTarget;
	private int praiseCount;
	/**
	 * 1 means the current user has praised the composition; togglePraise and initPraise treat any
	 * other value as not praised.
	 */
	private int praiseState;
	/**
	 * Stays 0 when showCommentButton is true and no student is logged in.
	 */
	private int studentId;

	// 控件
	ScrollView allScrollView;
	private PhototGridView photoGrid;
	TextView showAllButton;
	private TextView compositionText, commentCountText;
	private TextView allTitleText, titleText, praiseText;
	TextView sendButton;
	private TextView allText;
	private ImageView goodIcon;

	// 评论框
	Dialog sendDialog;
	EditText commentEdit;
	private ImageButton shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_composition);
		setFullScreen(false);
		initViews();
	}

	@Override
	public void onBackPressed() {
		// Closes the comment dialog, if one was ever created, before the activity handles back.
		if (sendDialog != null)
			sendDialog.dismiss();
		super.onBackPressed();
	}

	private void initViews() {
		clickListener = new ButtonClickListener();
		shareManager = new PopupMenuHelper(this);
		currentUser = new UserDao(getApplicationContext()).getCurrentUser();
		userDataControl = new XtUserDataControl(getApplicationContext());
		// May be null, for example when a teacher views the composition; the branch below and
		// getView both handle that case.
		student = userDataControl.getLoginStudent();

		// 添加头部控件
		headerView = getLayoutInflater().inflate(
				R.layout.xt_composition_review_list_header, null);
		type = getIntent().getStringExtra("xt_intent_type");
		// The intent's photo list is only the first content of the grid; in image mode initPraise
		// replaces it with the server's list when that list is non-empty.
		picturePaths = getIntent().getExtras().getStringArrayList(
				"xt_intent_picture_url");
		photoGrid = (PhototGridView) headerView
				.findViewById(R.id.gv_review_photo_composition);
		photoGrid.setMaxCount(4);
		if (null != picturePaths && picturePaths.size() > 0) {
			photoGrid.setPhotoPaths(picturePaths);
			photoGrid.refresh();
		}
		actionBar = (XtActionBar) findViewById(R.id.topbar);
		showCommentButton = getIntent().getBooleanExtra(
				"xt_intent_show_comment_button", true);

		// 初始化header控件
		goodIcon = (ImageView) headerView.findViewById(R.id.img2);
		compositionText = (TextView) headerView
				.findViewById(R.id.tv_composition);
		titleText = (TextView) headerView
				.findViewById(R.id.tv_composition_title);
		commentCountText = (TextView) headerView.findViewById(R.id.tv_comment);
		praiseText = (TextView) headerView.findViewById(R.id.tv_Click);
		praiseText.setFocusable(false);
		commentCountText.setFocusable(false);
		goodLayout = (LinearLayout) headerView.findViewById(R.id.review_good);
		clickLayout = (LinearLayout) headerView.findViewById(R.id.lv_click);
		clickLayout.setOnClickListener(clickListener);
		recommendLayout = (LinearLayout) headerView
				.findViewById(R.id.lv_recommend);
		recommendLayout.setOnClickListener(clickListener);
		reviewList = (ListView) findViewById(R.id.lv_review);
		// Viewing another student's work: no praising or commenting, and the name and id come from
		// the intent instead of the logged-in student.
		if (!showCommentButton) {
			goodLayout.setVisibility(View.GONE);
			studentName = getIntent().getStringExtra(
					"xt_intent_student_name");
			studentId = getIntent().
					getIntExtra("xt_intent_student_id",0);
		} else {
			if (student != null) {
				studentName = student.getName();
				studentId = student.getStudent_id();
			} else {
				// 没有登录的学生（老师查看）：只看作文和评论，不评论、点赞
				goodLayout.setVisibility(View.GONE);
			}
		}
		compositionLayout = (LinearLayout) headerView.findViewById(R.id.layout_composition);
		showAllButton = (TextView) headerView.findViewById(R.id.tv_showall);
		// The grid is read-only here, so it shows no add tile.
		photoGrid.setAddEnabled(false);
		allText = (TextView) findViewById(R.id.tv_all);
		allScrollView = (ScrollView) findViewById(R.id.sv_all_text_composition);
		allTitleText = (TextView) findViewById(R.id.tv_all_title);

		shareButton = actionBar.showExtraImage(
				R.drawable.bookdetail_share_btn, true);
		actionBar.setOnBackClickListener(new DefaultActionBarListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
			}
		});
		title = getIntent().getStringExtra("xt_intent_title");
		// A null title shows as empty; otherwise the book-title marks are removed, so "《春》" shows
		// as "春".
		actionBar.setTitle(title == null ? "" : stripTitleMarks(title),
				XtActionBar.titleColor,
				XtActionBar.titleBgDrawable);

		// composition must exist before initData, because fetchComposition is given this object
		// and initPraise reads it later.
		composition = new CompositionInfo();
		initData();
		adapter = new CompositionReviewAdapter();
		// The header goes in before setAdapter, which ListView requires for header views on older
		// platform versions.
		reviewList.addHeaderView(headerView);
		reviewList.setAdapter(adapter);

		reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		shareButton.setOnClickListener(clickListener);
		showAllButton.setOnClickListener(clickListener);
	}

	private void initData() {

		// Defaults to 0 when the extra is missing.
		praiseTarget = getIntent().getIntExtra(
				"xt_composition_id", 0);

		classService = new RemoteApi(this.getApplicationContext(), this);
		Listener<RequestParams, String> listener = new Listener<RequestParams, String>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onException(Exception e) {
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onSuccess(RequestParams params, String resultStr) {
				// 加载成功，初始化点赞状态
				initPraise();
			}

			@Override
			public void onFail(RequestParams params, String resultStr) {
			}

			@Override
			public void onCancel() {

			}
		};
		try {
			// Passes the studentId and praiseTarget set above, so initViews must fill those first;
			// on success initPraise applies the praise count, state and pictures.
			classService.fetchComposition(composition, studentId, 2, praiseTarget, listener);
		} catch (Exception e) {
		}

		// Created before loadComments because this same list is given to fetchComments and read by
		// the adapter; replacing it later would cut that link.
		comments = new ArrayList<Comments>();
		try {
			loadComments();
		} catch (Exception e) {
		}

		// Requires xt_intent_type in the intent. "_word" shows the text and title; any other value
		// is treated as image mode.
		if (type.equals("_word")) {
			compositionText.setText(toHalfWidth(getIntent().getStringExtra(
					"xt_intent_text")));
			// setFlags replaces the paint's whole flag set with the underline flag rather than
			// adding to it.
			compositionText.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
			titleText.setText(toHalfWidth(title == null ? "" : stripTitleMarks(title)));
			titleText.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			// Image mode: only the photo grid stays visible, so there is nothing to expand.
			photoGrid.setVisibility(View.VISIBLE);
			compositionText.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
			showAllButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches one row's views in its tag so recycled rows skip findViewById.
	 */
	class ReviewViewHolder {
		private TextView contentText;
		private CircleImageView headIcon;
		private ImageView deleteIcon;
		private ImageView teacherTag;
	}

	class CompositionReviewAdapter extends BaseAdapter {

		private CompositionReviewAdapter() {
		}

		@Override
		public int getCount() {
			// Returns zero rows while showCommentButton is false, which hides every comment.
			return showCommentButton ? comments.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the Comments entry.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReviewViewHolder holder;
			if (convertView == null) {
				holder = new ReviewViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.xt_review_list_item, null);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.img_delete_myreview);
				holder.headIcon = (CircleImageView) convertView
						.findViewById(R.id.img_review_head);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tv_review);
				holder.teacherTag = (ImageView) convertView
						.findViewById(R.id.img_teacher_tag);
				convertView.setTag(holder);
			} else {
				holder = (ReviewViewHolder) convertView.getTag();
			}

			// With reviewCount 3, the row at position 2 gets white text and the composition
			// background; every other row gets black text and the plain background.
			if (position == reviewCount - 1 && reviewCount > 0) {
				holder.contentText.setTextColor(Color.parseColor("#ffffff"));
				convertView.findViewById(R.id.review_item_bg)
						.setBackgroundResource(
								R.drawable.xt_composition_list_item_bg);
			} else {
				// Only non-highlighted rows hide the delete icon, so a highlighted row keeps
				// whatever visibility its recycled view had.
				holder.deleteIcon.setVisibility(View.INVISIBLE);
				holder.contentText.setTextColor(Color.parseColor("#000000"));
				convertView.findViewById(R.id.review_item_bg)
						.setBackgroundResource(
								R.drawable.xt_composition_list_item_onselect_bg);
			}

			// An identity of 1 marks a teacher's comment with the tag icon.
			if (comments.get(position).getIdentity() == 1) {
				holder.teacherTag.setVisibility(View.VISIBLE);
			} else {
				holder.teacherTag.setVisibility(View.GONE);
			}

			// Every row's avatar follows the logged-in student's gender, a value of 1 giving the
			// girl icon; with no student, a recycled row keeps its earlier icon.
			if (student != null) {
				holder.headIcon
						.setImageResource(student.getGender() == 1 ? R.drawable.xt_img_student_me_info_ico_girl
								: R.drawable.xt_img_student_me_info_ico_boy);
			}

			// The text reads "formatted name: content", then changes to "我: content" when the
			// comment's observer id equals the logged-in student's id.
			holder.contentText
					.setText(toHalfWidth(AppUtils.formatName(comments
							.get(position).getName())
							+ ": "
							+ comments.get(position).getContent()));
			if (student != null && comments.get(position).getObserver_user_id() == student
					.getStudent_id()) {
				holder.contentText.setText(toHalfWidth("我" + ": "
						+ comments.get(position).getContent()));

			}
			return convertView;
		}
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 提交评论
			case R.id.tv_send:
				AppUtils.trackClick(getApplicationContext());
				// A blank comment only shows a toast, and the request is never sent.
				if (AppUtils.isBlank(commentEdit.getText().toString())) {
					ToastUtils.showToast(getApplicationContext(),"内容为空！");
					return;
				}
				// Disabled to block repeat taps; the dialog's dismiss listener is what enables it
				// again.
				sendButton.setEnabled(false);
				try {
					// Needs a logged-in student, because the student id is read here; "c", -1 and
					// false are passed as given.
					classService.submitComment("c", praiseTarget+"",
					commentEdit.getText().toString(),
					student.getStudent_id(), RoleType.STUDENT, -1, false,
					new Listener<RequestParams, String>() {

						@Override
						public void onPreExecute() {

						}

						@Override
						public void onException(Exception e) {
						}

						@Override
						public void onComplete() {
						}

						@Override
						public void onSuccess(RequestParams params,
								String resultStr) {
							// On success the list is reloaded before the dialog closes; on failure
							// the dialog just closes, and onDismiss clears the typed text.
							clearAndReloadAfterSend();
							sendDialog.dismiss();
						}

						@Override
						public void onFail(RequestParams params,
								String resultStr) {
							sendDialog.dismiss();
						}

						@Override
						public void onCancel() {

						}
					});
				} catch (Exception e) {
				}
				break;
			// 评论
			case R.id.lv_recommend:
				AppUtils.trackClick(getApplicationContext());
				showSendDialog();
				break;
			// 点赞
			case R.id.lv_click:
				AppUtils.trackClick(getApplicationContext());
				// Only sends when logged in. The current praiseState goes with the request, and on
				// success togglePraise flips the state and count locally instead of fetching them
				// again.
				if (LoginChecker.isLoggedIn()) {
					Listener<RequestParams, String> listener = new Listener<RequestParams, String>() {

						@Override
						public void onPreExecute() {

						}

						@Override
						public void onException(Exception e) {
						}

						@Override
						public void onComplete() {
						}

						@Override
						public void onSuccess(RequestParams params,
								String resultStr) {
							// 点赞成功，刷新点赞信息
							togglePraise();
						}

						@Override
						public void onFail(RequestParams params,
								String resultStr) {

						}

						@Override
						public void onCancel() {

						}
					};
					try {
						classService.toggleLike("c", praiseTarget,
								praiseState, 2, studentId, listener);
					} catch (Exception e) {
					}
				}
				break;
			// 分享
			case R.id.xttopbarExtraImageButton:
				AppUtils.trackClick(getApplicationContext());
				try {
					// Shares the composition object in whatever state it has reached, along with a
					// studentName that may be null.
					shareManager.setContent(new ShareContentDialog(
							BrowseComposition.this, studentName != null ? studentName
									: null, composition, type));
					shareManager.show(v);
				} catch (Exception e) {
				}
				break;
			// 展开全文
			case R.id.tv_showall:
				AppUtils.trackClick(getApplicationContext());
				// Swaps the list and header for a scroll view showing the title and the full text
				// copied from compositionText.
				compositionLayout.setVisibility(View.GONE);
				allScrollView.setVisibility(View.VISIBLE);
				showAllButton.setVisibility(View.GONE);
				reviewList.setVisibility(View.GONE);
				goodLayout.setVisibility(View.GONE);
				allTitleText.setText(toHalfWidth(title == null ? "" : stripTitleMarks(title)));
				allTitleText.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
				allText.setText(toHalfWidth(compositionText.getText().toString()));
				allText.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
				break;
			default:
				break;
			}
		}
	}

	private void showSendDialog() {
		// Each call sets up a new content view, so the listeners below must be attached again to
		// the new commentEdit and sendButton.
		initSendDialog();
		commentEdit.setFocusableInTouchMode(true);
		sendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The first back press closes the dialog; repeats of a held key are not consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

					sendDialog.dismiss();
					return true;
				}
				return false;
			}
		});

		sendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every close resets the dialog: it hides the keyboard, clears the text and any
				// drawables, and enables sending again.
				hideKeyboard(commentEdit);
				commentEdit.setText("");
				commentEdit.setCompoundDrawables(null, null, null, null);
				sendButton.setEnabled(true);
			}
		});
		// Focus is requested right away, but the keyboard toggle waits 100 ms on a timer.
		showKeyboardDelayed();
		commentEdit.requestFocus();
		commentEdit.setFocusable(true);
		sendDialog.setCanceledOnTouchOutside(true);
		sendDialog.setCancelable(true);
		sendDialog.show();
	}

	/**
	 * Needs a non-null string. It first maps the ideographic space to ' ' and full-width
	 * characters 65281–65374 down by 65248 into 33–126 (65313 becomes 65), then applies
	 * normalizeBrackets.
	 */
	public static String toHalfWidth(String string) {
		char[] chars = string.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 12288)// 全角空格
			{
				chars[i] = ' ';
			} else if (chars[i] > 65280 && chars[i] < 65375) {
				chars[i] = (char) (chars[i] - 65248);
			}
		}
		return normalizeBrackets(new String(chars));
	}

	/**
	 * 
	 * @Title: initSendDialog
	 * @Description: 初始化输入框
	 */
	private void initSendDialog() {
		// A new content view is inflated on every call, but the Dialog itself is created once and
		// reused.
		View sendDialogView = getLayoutInflater().inflate(
				R.layout.xt_dialog_sendreview, null);
		if (sendDialog == null) {
			sendDialog = new Dialog(this, R.style.dialog);
		}
		Window window = sendDialog.getWindow();
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		WindowManager wm = getWindowManager();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The dialog spans the full display width and sits at the bottom of the screen.
		wl.width = wm.getDefaultDisplay().getWidth();
		sendDialog.setContentView(sendDialogView, wl);
		sendButton = (TextView) sendDialogView.findViewById(R.id.tv_send);
		sendButton.setOnClickListener(clickListener);
		commentEdit = (EditText) sendDialogView.findViewById(R.id.et_comment);
	}

	// 转化标点
	public static String normalizeBrackets(String str) {
		// replaceAll takes a regex, but these characters are literal there; "【春天】" becomes "[春天]".
		String s = str.replaceAll("【", "[");
		s = s.replaceAll("】", "]");
		s = s.replaceAll("！", "!");
		s = s.replaceAll("：", ":");
		// Deletes 『 and 』 outright, then trims the ends.
		Pattern pattern = Pattern.compile("[『』]");
		Matcher matcher = pattern.matcher(s);
		s = matcher.replaceAll("");
		return s.trim();
	}

	private void showKeyboardDelayed() {
		// The task runs on the Timer's own thread after 100 ms; toggleSoftInput flips the
		// keyboard, so it opens only if it was hidden.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

	public void hideKeyboard(View v) {
		// Skips the call when the window has no decor view yet.
		if (getWindow().peekDecorView() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private String stripTitleMarks(String string) {
		String t = string;
		// Removes every 《 and 》; strings without them come back unchanged.
		if (t.contains("《")) {
			t = t.replaceAll("《", "");
		}
		if (t.contains("》")) {
			t = t.replaceAll("》", "");
		}
		return t;
	}

	private void loadComments() {
		Listener<RequestParams, String> listener = new Listener<RequestParams, String>() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onSuccess(RequestParams params, String resultStr) {
				// 评论加载成功，刷新评论列表
				refreshComments();
			}
			
			@Override
			public void onFail(RequestParams params, String resultStr) {
				
			}
			
			@Override
			public void onException(Exception e) {
				
			}
			
			@Override
			public void onComplete() {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		};
		// The success handler only calls refreshComments, so the rows shown are whatever this list
		// holds at that time.
		classService.fetchComments(comments ,"c", praiseTarget, listener);
	}

	final void refreshComments() {// 加载评论成功，刷新评论列表
		adapter.notifyDataSetChanged();
		// The count label is the list size, so it counts the comments loaded rather than a server
		// total.
		commentCountText.setText("评论：(" + comments.size() + ")");
	}

	final void resetAndReload() {// 重置，清空，并从第一条开始请求数据
		// Clears the list, resets the highlight marker and loads again from the start.
		if (comments != null)
			comments.clear();
		reviewCount = 0;
		loadComments();
	}

	final void clearAndReloadAfterSend() {// 评论请求成功
		// Clears the list and notifies right away, so the ListView stops showing old rows before
		// the reload arrives.
		if (comments != null)
			comments.clear();
		adapter.notifyDataSetChanged();
		loadComments();
		sendDialog.dismiss();
	}

	// 点赞逻辑
	final void togglePraise() {
		// Count 5 and state 0 give "点赞 (6)" with state 1; tapping again gives "点赞 (5)" with state
		// 0.
		if (praiseState != 1) {
			praiseText.setText("点赞 (" + (++praiseCount) + ")");
			praiseState = 1;
			goodIcon.setImageResource(R.drawable.xt_img_composition_good_check);
		} else {
			praiseText.setText("点赞 (" + (--praiseCount) + ")");
			praiseState = 0;
			goodIcon.setImageResource(R.drawable.xt_img_composition_good_uncheck);
		}
	}

	// 初始化点赞
	final void initPraise() {
		// Runs after fetchComposition succeeds and takes the count and state from the composition
		// object.
		praiseCount = composition.getPraise_num();
		praiseState = composition.getPraise_statue();
		// Needs getPicture_url to be non-null; an empty server list leaves the intent's photos in
		// place.
		if (type.equals("_image") && !composition.getPicture_url().isEmpty()) {
			photoGrid.setPhotoPaths(composition.getPicture_url());
			photoGrid.refresh();
		}
		praiseText.setText("点赞 (" + praiseCount + ")");
		// Only the praised icon is set here; otherwise the icon from the layout stays.
		if (praiseState == 1) {
			goodIcon.setImageResource(R.drawable.xt_img_composition_good_check);
		}
	}

}
