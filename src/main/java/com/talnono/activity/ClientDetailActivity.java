/*
 * Shows one client's details, loaded in the background by cid and passport id. init binds the
 * views and reads the intent; a missing passportid falls back to the logged-in user's.
 * GetClientDetailTask then calls ClientBll and fills the text views on the UI thread. If the
 * loaded client has no cid, a toast is shown and the screen closes. The state info row stays
 * hidden unless the client has non-empty custom state info.
 */
package com.talnono.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnono.bll.ClientBll;
import com.talnono.main.R;
import com.talnono.model.Client;
import com.talnono.util.ActionResult;

/**************************************
 *查看客户详情
 */
@SuppressLint("NewApi")
public class ClientDetailActivity extends BaseActivity {
	private TextView txt_name,txt_phone,txt_house,txt_attendtime,txt_reporttime,txt_state,txt_brokerage;
	private TextView txt_isprovide,txt_providetime,txt_stateInfo;
	private LinearLayout layout_stateInfo;
	
	/**
	 * Written by the background task and read in onPostExecute after it completes.
	 */
	private Client client;
	private String cid,passportId;
	
	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	protected void init() {
		setContentView(R.layout.m_clientdetail_layout);
		setRightButtonVisibility(false);
		setTitleTextNoShadow("客户详情");
		onLeftButtonClick(null);
		initView();
		initData();
		
		// Started after initData, since the task reads cid and passportId.
		showProgressDialog("正在加载...");
		new GetClientDetailTask().execute("");
	}
	
	/**
	 * @methods: 初始化参数
	 */
	private void initData(){
		cid = getIntent().getExtras().getString("cid","");
		passportId = getIntent().getExtras().getString("passportid","");
		if(passportId.equals("")){
			passportId = app.user.getPassportId();
		}
	}
	
	/**
	 * @methods: 初始化视图
	 */
	private void initView(){
		txt_name = (TextView)findViewById(R.id.txt_client_name);
		txt_phone = (TextView)findViewById(R.id.txt_client_phone);
		txt_house = (TextView)findViewById(R.id.txt_client_buildname);
		txt_attendtime = (TextView)findViewById(R.id.txt_cilent_attendtime);
		txt_reporttime = (TextView)findViewById(R.id.txt_cilent_reporttime);
		txt_state = (TextView)findViewById(R.id.txt_cilent_state);
		txt_brokerage = (TextView)findViewById(R.id.txt_cilent_brokerage);
		txt_isprovide = (TextView)findViewById(R.id.txt_cilent_isprovide);
		txt_providetime = (TextView)findViewById(R.id.txt_cilent_providetime);
		txt_stateInfo = (TextView)findViewById(R.id.txt_cilent_stateinfo);
		layout_stateInfo = (LinearLayout)findViewById(R.id.SateInfo_View);
	}
	
	private class GetClientDetailTask extends AsyncTask<String, Integer, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			ClientBll cBll = new ClientBll(getContext());
			// Success is judged only by a non-null cid on the returned client, so the detail call
			// must return an object even when loading fails.
			client = cBll.getClientDetail(cid, passportId, app.user.getIdentity());
			return client.getCid() != null ? ActionResult.SUCCESS : ActionResult.FAILED;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if(result == ActionResult.SUCCESS){
				txt_name.setText(client.getName());
				txt_phone.setText(client.getPhone());
				txt_house.setText(client.getBuildname());
				txt_attendtime.setText(client.getAttendtime());
				txt_reporttime.setText(client.getReporttime());
				txt_state.setText(client.getState());
				txt_brokerage.setText(client.getBrokerage());
				txt_isprovide.setText(client.getIsprovide());
				txt_providetime.setText(client.getProvidetime());
				// Custom state info must be non-null here, since its length is read before the row
				// is shown.
				if(client.getCustomeStateInfo().length() != 0){
					layout_stateInfo.setVisibility(View.VISIBLE);
					txt_stateInfo.setText(client.getCustomeStateInfo());
				}
			}else{
				simpleShowToast("加载失败，请重新获取");
				finish();
			}
		}
		
	}
}
