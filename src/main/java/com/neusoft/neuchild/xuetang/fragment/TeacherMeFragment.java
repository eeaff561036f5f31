/*
 * Builds the teacher's personal page: the name, the avatar, and three rows for changing the name,
 * the album and saved moments. On a pad the rows act as tabs of a split pane: the chosen row is
 * highlighted with its arrow hidden, and the right pane is replaced with the matching fragment. On
 * a phone, each row starts its own activity instead. currentTab stops the row already chosen from
 * reopening and is reset in onPause. The shown name is kept current by re-reading the login
 * teacher on resume and by a local broadcast receiver that is active between onResume and onPause.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.activity.AvatarViewActivity;
import com.neusoft.neuchild.xuetang.activity.CollectionMomentActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherChangeNameActivity;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;

public class TeacherMeFragment extends SplitPaneFragment {
	private LinearLayout changeNameLayout;
	private LinearLayout albumLayout;
	private LinearLayout collectionLayout;
	private TextView nameView;
	private CircleImageView avatarView;
	private ImageView collectionArrow;
	private ImageView albumArrow;
	private ImageView changeNameArrow;
	private TeacherInfo teacher;
	private XtUserDataControl userDataControl;
	private MeClickListener clickListener;
	// 0..2 are the tabs; 3 means no tab is selected
	private int currentTab = 3;
	/**
	 * Created in initListeners, registered in onResume and unregistered in onPause, so name
	 * broadcasts are received only while the page is resumed.
	 */
	private NameChangeReceiver nameReceiver;
	/**
	 * Pad row highlighting: the selected row uses dividerColor and the others use whiteColor.
	 */
	private int dividerColor;
	private int whiteColor;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.xt_fragment_teacher_me, container,
				false);
		return view;
	}

	@Override
	public void findViews(View view) {
		avatarView = (CircleImageView) view
				.findViewById(R.id.teachermeAvatarView);
		changeNameLayout = (LinearLayout) view
				.findViewById(R.id.ll_teacher_change_name);
		albumLayout = (LinearLayout) view.findViewById(R.id.ll_teacher_album);
		collectionLayout = (LinearLayout) view
				.findViewById(R.id.ll_teacher_collection);
		nameView = (TextView) view.findViewById(R.id.tv_teacher_name);
		collectionArrow = (ImageView) view
				.findViewById(R.id.img_go_teacherCollection);
		albumArrow = (ImageView) view.findViewById(R.id.img_go_teacherAlbum);
		changeNameArrow = (ImageView) view
				.findViewById(R.id.img_go_teacherChangeName);
		dividerColor = getResources().getColor(
				R.color.xt_album_teacher_divider_pad);
		whiteColor = getResources().getColor(R.color.white);

	}

	@Override
	public void initViews(View view) {
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		XtUtils.initAvatarView(getActivity(), avatarView);
		// Order matters here. showMeTab highlights the change-name row on a pad, then
		// initListeners reads the login teacher, sets the name and wires the clicks. After that,
		// the delayed call fills the right pane with NameChangeFragment.
		showMeTab();
		initListeners();
		refreshNameDelayed();
	}

	@Override
	public void onResume() {
		try {
            // The login teacher is re-read on each resume so the name and avatar pick up changes
            // made elsewhere. A null teacher leaves the views as they are.
            userDataControl = new XtUserDataControl(
                    getActivity().getApplicationContext());
            teacher = userDataControl.getLoginTeacher();
            if (teacher != null) {
                nameView.setText(teacher.getName());
                ImageLoader.getInstance().displayImage(teacher.getIco(), avatarView, ImageLoader.ImageType.XT_AVATAR_TEACHER);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("xt_action_teacher_changename");
            // Registration uses the nameReceiver created in initListeners. Exceptions in this
            // block are swallowed, so super.onResume still runs.
            localBroadcastManager.registerReceiver(nameReceiver, filter);
        }catch (Exception e){}
		super.onResume();
	}

	@Override
	public void onPause() {
		localBroadcastManager.unregisterReceiver(nameReceiver);
		// After a pause, 3 means no row counts as current, so the next click on any row reopens
		// it, even the one still highlighted.
		currentTab = 3;
		super.onPause();
	}

	@Override
	public String getPageName() {
		return "教师端我的模块";
	}

	private void openCollection() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The Intent is used only on a phone; on a pad, the right pane is replaced using the class
		// name given as a string.
		bundle.putSerializable("xt_intent_role_type", RoleType.TEACHER);
		if (DeviceUtils.isPad(getActivity())) {
			collectionArrow.setVisibility(View.GONE);
			changeNameArrow.setVisibility(View.VISIBLE);
			albumArrow.setVisibility(View.VISIBLE);
			changeNameLayout.setBackgroundColor(whiteColor);
			collectionLayout.setBackgroundColor(dividerColor);
			albumLayout.setBackgroundColor(whiteColor);
			getCallback().replaceFragment(
					"com.neusoft.neuchild.xuetang.fragment.CollectionMomentFragment",
					bundle);
		} else {
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CollectionMomentActivity.class);
			startActivity(intent);
		}
	}

	private void openAlbum() {
		if (DeviceUtils.isPad(getActivity())) {
			collectionArrow.setVisibility(View.VISIBLE);
			changeNameArrow.setVisibility(View.VISIBLE);
			albumArrow.setVisibility(View.GONE);
			changeNameLayout.setBackgroundColor(whiteColor);
			collectionLayout.setBackgroundColor(whiteColor);
			albumLayout.setBackgroundColor(dividerColor);
			Bundle bundle = new Bundle();
			bundle.putSerializable("xt_intent_role_type", RoleType.TEACHER);
			getCallback().replaceFragment(AlbumFragment.class.getName(),
					bundle);
		} else {
			Intent intent = new Intent(getActivity(), AlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("xt_intent_role_type", RoleType.TEACHER);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void openChangeName() {
		if (DeviceUtils.isPad(getActivity())) {
			collectionArrow.setVisibility(View.VISIBLE);
			changeNameArrow.setVisibility(View.GONE);
			albumArrow.setVisibility(View.VISIBLE);
			changeNameLayout.setBackgroundColor(dividerColor);
			collectionLayout.setBackgroundColor(whiteColor);
			albumLayout.setBackgroundColor(whiteColor);
			Bundle bundle = new Bundle();
			bundle.putString("xt_intent_name", nameView.getText().toString());
			getCallback().replaceFragment(NameChangeFragment.class.getName(),
					bundle);
		} else {
			Intent intent = new Intent(getActivity(),
					TeacherChangeNameActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("xt_intent_name", nameView.getText().toString());
			// The phone path puts a Bundle, not a String, under the name key, and the name sits
			// inside that Bundle under the same key.
			intent.putExtra("xt_intent_name", bundle);
			startActivity(intent);
		}
	}

	class MeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DeviceUtils.hideSoftKeyboard(getActivity());
			switch (v.getId()) {
			case R.id.ll_teacher_change_name:
				// Tab indexes are 0 for change name, 1 for album and 2 for collection. A click on
				// the row matching currentTab does nothing, so a repeat click is ignored until
				// another row is chosen or the page pauses.
				if (isTabChanged(0)) {
					currentTab = 0;
					openChangeName();
				}
				break;
			case R.id.ll_teacher_collection:
				if (isTabChanged(2)) {
					currentTab = 2;
					openCollection();
				}
				break;
			// The avatar is not a tab: it leaves currentTab unchanged and opens the avatar
			// activity on both pad and phone.
			case R.id.teachermeAvatarView:
				Intent intent = new Intent(getActivity(),
						AvatarViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("xt_intent_role_type", RoleType.TEACHER);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.ll_teacher_album:
				if (isTabChanged(1)) {
					currentTab = 1;
					openAlbum();
				}
				break;
			}

		}

	}

	class NameChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The new name is taken from the broadcast's xt_intent_name extra.
			String name = intent.getStringExtra("xt_intent_name");
			nameView.setText(name);
		}

	}

	/**
	 * The initial pad state matches openChangeName's styling: the change-name row is highlighted
	 * with its arrow hidden, and the other rows are white with arrows. currentTab stays 3, so a
	 * first click on change name still opens it.
	 */
	private void showMeTab() {
		if (DeviceUtils.isPad(getActivity())) {
			changeNameLayout.setBackgroundColor(dividerColor);
			collectionLayout.setBackgroundColor(whiteColor);
			albumLayout.setBackgroundColor(whiteColor);
			collectionArrow.setVisibility(View.VISIBLE);
			changeNameArrow.setVisibility(View.GONE);
			albumArrow.setVisibility(View.VISIBLE);
			if (getTitleBar() != null) {
				getTitleBar().setTitle(
						getResources().getString(R.string.xt_me));
			}
		}
	}

	private void refreshNameDelayed() {
		// new Handler() binds to the calling thread's looper. The runnable reads nameView 100 ms
		// later, when it runs, so it passes the name already set by initListeners.
		Handler hander = new Handler();
		hander.postDelayed(new Runnable() {

			@Override
			public void run() {
				// On a phone the runnable does nothing.
				if (DeviceUtils.isPad(getActivity())) {
					Bundle bundle = new Bundle();
					bundle.putString("xt_intent_name", nameView.getText()
							.toString());
					getCallback().replaceFragment(
							NameChangeFragment.class.getName(), bundle);
				}
			}
		}, 100);
	}

	private void initListeners() {
		nameReceiver = new NameChangeReceiver();
		clickListener = new MeClickListener();
		userDataControl = new XtUserDataControl(getActivity()
				.getApplicationContext());

		teacher = userDataControl.getLoginTeacher();

		nameView.setText(teacher.getName());
		changeNameLayout.setOnClickListener(clickListener);
		albumLayout.setOnClickListener(clickListener);
		collectionLayout.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);
	}

	private boolean isTabChanged(int newTab) {
		// Returns true when newTab differs from currentTab, so while currentTab is 3 every row
		// counts as changed.
		return currentTab != newTab;
	}
}
