/*
 * Shows the clients for the employee passed in the launching intent, loading them on a background
 * thread and handing results to the UI through messages. init sets up the list and adapter, then
 * loadData stops any earlier load and starts a LoadListRunnable. That runnable fills resList
 * through ClientBll and posts a result code. onHandleMessage then copies resList into clientList,
 * which the adapter shows, or shows a toast instead. resList and totalCount are written by the
 * worker and read when the message is handled.
 */
package com.talnono.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.talnono.adapter.EmployeeDetailAdapter;
import com.talnono.bll.ClientBll;
import com.talnono.main.R;
import com.talnono.model.ClientItem;
import com.talnono.model.ResultCode;
import com.talnono.model.User;
import com.talnono.util.ActionResult;
import com.talnono.util.PhoneInfo;
import com.talnono.view.CustomListView2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmployeeDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int LOAD_FIRST_PAGE = 0;
	private static final int LOAD_NEXT_PAGE = 1;
	
	/**
	 * resList is filled by the worker; clientList is the adapter's data and is refilled from
	 * resList on SUCCESS.
	 */
	private ArrayList<ClientItem> resList,clientList;
	private LoadListRunnable mLoadListRunnable;
	private ExecutorService mExecutorService_loadList;
	private ResultCode rescode = new ResultCode();
	private CustomListView2 list1;
	private User mUser;
	private EmployeeDetailAdapter detailAdapter;
	private int width,totalCount,startIndex;
	
	@Override
	protected Context getContext() {
		return this;
	}
	
	@Override
	protected void init() {
		setContentView(R.layout.m_empdetail_layout);
		
		setTitleTextNoShadow("员工详情");
		onLeftButtonClick(null);
		setRightButtonVisibility(false);
		
		// initView must run first because initData attaches the adapter to list1, which initView
		// looks up.
		initView();
		initData();
		
		showProgressDialog("加载数据。。。");
		loadData();
	}
	
	private void initData() {
		// mUser comes from the "user" extra; the worker and onItemClick both call getPassportId on
		// it.
		mUser = (User) getIntent().getSerializableExtra("user");
		
		width = PhoneInfo.getScreenWidth(getContext());
		clientList = new ArrayList<ClientItem>();
		detailAdapter = new EmployeeDetailAdapter(getContext(),width,mUser);
		list1.setAdapter(detailAdapter);
		list1.setOnItemClickListener(this);
		
		detailAdapter.setData(clientList);
	}

	private void initView(){
		list1 = (CustomListView2) findViewById(R.id.listView1);
		list1.setPullRefreshEnable(false);
		list1.setPullLoadEnable(false);
	}
	
	private void loadData() {
		// Stopping first marks any running load as dropped and shuts down its executor, so a stale
		// worker posts no result over the new one.
		stopLoadList();
		startLoadList(1);
	}

	/**
	 * Each load gets a fresh pool, which the next stopLoadList shuts down; the parameter shadows
	 * the field startIndex.
	 */
	private void startLoadList(int startIndex) {
		mExecutorService_loadList = Executors.newCachedThreadPool();
		mLoadListRunnable = new LoadListRunnable(startIndex);
		mExecutorService_loadList.execute(mLoadListRunnable);
	}

	private void stopLoadList() {
		if (null != mLoadListRunnable) {
			mLoadListRunnable.drop();
			mLoadListRunnable = null;
		}
		if (null != mExecutorService_loadList) {
			mExecutorService_loadList.shutdownNow();
			mExecutorService_loadList = null;
		}
	}

	/**
	 * isDrop is passed by value, so the check uses the flag as it was read when the call was made.
	 */
	private void sendMessage(int what, int arg1, boolean isDrop) {
		if (!isDrop) {
			sendMessage(what, arg1);
		}
	}

	private class LoadListRunnable implements Runnable {
		private int loadType;
		private int startIndex;
		private boolean isDrop;

		public LoadListRunnable(int startIndex) {
			this.startIndex = startIndex;
			// startIndex 1 means the first page; loadType travels as arg1 of the result message.
			if (this.startIndex == 1) {
				loadType = LOAD_FIRST_PAGE;
			} else {
				loadType = LOAD_NEXT_PAGE;
			}
			this.isDrop = false;
		}

		public void drop() {
			this.isDrop = true;
		}

		@Override
		public void run() {
			if (!isDrop) {
				if (null == resList) {
					resList = new ArrayList<ClientItem>();
				}
				// Clearing keeps items from an earlier run from carrying over.
				resList.clear();
				// Once a result carries error code "444", later loads skip the server call and set
				// the total to -1, which ends as NO_AUTHORITY.
				if(!rescode.getErrorcode().equals("444")){
					// Asks for up to 1000 clients from startIndex in one call, filling resList in
					// place; the returned total picks the message.
					rescode = new ClientBll(getContext()).getClientList(startIndex,1000, "",mUser.getPassportId(),app.user.getIdentity(),"1", resList);
					totalCount = rescode.getTotal();
				}else{
					totalCount = -1;
				}
				
				// The message code picks the outcome: 0 clients gives NO_DATA, a negative total gives
				// NO_AUTHORITY, anything else gives SUCCESS.
				if (totalCount == 0) {
					sendMessage(ActionResult.NO_DATA, loadType, isDrop);
				}else if(totalCount < 0) {
					sendMessage(ActionResult.NO_AUTHORITY, loadType, isDrop);
				}else {
					sendMessage(ActionResult.SUCCESS, loadType, isDrop);
				}
			}
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// The dialog is hidden for every message, including codes the switch ignores.
		hideProgressDialog();
		switch (msg.what) {
		case ActionResult.SUCCESS:
			clientList.clear();
			clientList.addAll(resList);
			detailAdapter.setData(clientList);
			break;
		case ActionResult.NO_DATA:
			simpleShowToast("没有审核通过的客户");
			break;
		case ActionResult.NO_AUTHORITY:
			simpleShowToast("该账号在别处登录，请重新登录");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions 0 and 1 are ignored and the rest offset by two, so a tap at position 2 opens
		// clientList item 0.
		if(position > 1){
			Intent intent = new Intent(getContext(),ClientDetailActivity.class);
			intent.putExtra("cid", clientList.get(position-2).getCid());
			intent.putExtra("passportid", mUser.getPassportId());
			startActivity(intent);
		}
	}
}
