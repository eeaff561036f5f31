/*
 * Lists the user's lottery wins. After the views are set up, it requests the award record for the
 * locally stored user and attaches RecordAdapter only once the reply arrives. A loading dialog
 * covers the request and is dismissed on success or failure. Each row shows the prize name and
 * pick date, with a contact note only for physical prizes.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.AwardRecord;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.net.RequestParams;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.db.UserDao;

public class WinningDetailsActivity extends SignLotteryBaseActivity{
	
	private ListView recordList;
	/**
	 * Set only in onSuccess; RecordAdapter reads it, so the adapter must not be attached before a
	 * reply arrives.
	 */
	private AwardRecord awardRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_winning_details);
		super.onCreate(savedInstanceState);
		initViews();
		loadRecords();
	}
	
	private void initViews(){
		recordList = (ListView)findViewById(R.id.lv_winning_details);
		TextView titleBarText = (TextView) findViewById(R.id.tv_page_title);
		titleBarText.setText(getResources().getString(R.string.sign_lottery_details));
		findViewById(R.id.btn_back_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void loadRecords() {
		UserDao userDB = new UserDao(
				getApplicationContext());
		User user = userDB.getUser();
		DialogUtils.showLoading(getApplicationContext());
		// Adapter attachment and loading dismissal both happen in the callbacks. On failure the
		// list simply stays empty.
		new NetRequest2(getApplicationContext(), this).request(
				1,
				ApiUrls.AWARD_RECORD,
				RequestParams.byUserId(user.getUserId()),
				AwardRecord.class, new JsonCallback<AwardRecord>() {

					@Override
					public void onSuccess(AwardRecord result) {
						awardRecord = result;
						recordList.setAdapter(new RecordAdapter());
						DialogUtils.dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, String respMessage) {
						DialogUtils.dismissLoading();
					}
				});
	}
	
	class RecordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Row count comes straight from the server record list.
			return awardRecord.getRecord().size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are not used by this list, so they return fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a new row is inflated only when no view is passed in, and a
			// reused row gets its ViewHolder back from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_winning_details_item, null);
				holder.detailsView = (TextView)convertView.findViewById(R.id.tv_bonus_details);
				holder.dateView = (TextView)convertView.findViewById(R.id.tv_bonus_date);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_bonus_name);
				holder.dividerView = convertView.findViewById(R.id.v_divider);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The note is set on every row but stays visible only for "_physical" prizes; other
			// rows hide it with GONE, so it takes no space.
			holder.detailsView.setText("(客服会与您联系)");
			holder.nameView.setText(awardRecord.getRecord().get(position).getAward_name());
			if (awardRecord.getRecord().get(position).getAward_type()
					.equals("_physical")) {
				holder.detailsView.setVisibility(View.VISIBLE);
			} else {
				holder.detailsView.setVisibility(View.GONE);
			}
			holder.dateView.setText(awardRecord.getRecord().get(position).getPick_date());
			
			// The divider is drawn with a software layer on every bind.
			holder.dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public TextView nameView,dateView,detailsView;
		public View dividerView;
	}

	@Override
	protected String getPageTitle() {
		return null;
	}
}
