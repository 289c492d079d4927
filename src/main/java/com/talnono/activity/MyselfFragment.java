/*
 * Shows the logged-in agent's own information as a row above the approved clients, in a
 * pull-to-refresh list. The layout is inflated once and reused. Loading starts from onResume while
 * visible, from onHiddenChanged when the tab is shown, and from pull refresh. Each load stops the
 * previous one, then runs a fresh LoadListRunnable on a new executor, and results come back
 * through sendMessage carrying the runnable that produced them. onHandleMessage ignores messages
 * from any runnable other than mLoadListRunnable and copies the loaded list into clientList on
 * success. Error code 444 logs the user out and opens login.
 */
package com.talnono.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talnono.adapter.MyselfCustomListAdapter;
import com.talnono.bll.ClientBll;
import com.talnono.bll.UserBll;
import com.talnono.listener.ListViewListener;
import com.talnono.listener.OnTitleButtonClickListener;
import com.talnono.main.R;
import com.talnono.model.ClientItem;
import com.talnono.model.ResultCode;
import com.talnono.util.ActionResult;
import com.talnono.util.Constants;
import com.talnono.util.PhoneInfo;
import com.talnono.view.CustomListView2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>类说明：
 * 我的Fragment：经纪人自己的信息和审核通过的客户
 * </p>
 *
 */
public class MyselfFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Cached root view; non-null means initView and initData have run, which loadIfLogined checks
	 * before loading.
	 */
	private View layoutView;

	private ExecutorService mExecutorService_loadList;
	private LoadListRunnable mLoadListRunnable;

	private CustomListView2 list1;
	private MyselfCustomListAdapter listAdapter;
	private ArrayList<ClientItem> clientList;

	/**
	 * Screen width read once in initFragment and handed to the adapter.
	 */
	private int width;

	@Override
	protected Context getContext() {
		return getActivity();
	}

	@Override
	protected void initFragment() {
		width = PhoneInfo.getScreenWidth(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 布局只创建一次，数据在onResume和切换到本标签时加载
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.m_fragment_myself, null);
			initView();
			initData();
		}

		SaveView(layoutView);
		return layoutView;
	}

	/**
	 * 初始化组建
	 */
	private void initView() {
		// 设置头部
		setTitleTextNoShadow(layoutView, "我的");
		setLeftButtonVisibility(layoutView, false);
		setRightButtonText(layoutView, "更多");

		list1 = (CustomListView2) layoutView.findViewById(R.id.list1);
		// Only pull-to-refresh is used; load-more stays off because one request fetches all
		// clients.
		list1.setPullRefreshEnable(true);
		list1.setPullLoadEnable(false);
		list1.setOnItemClickListener(this);

		initOnClick();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		clientList = new ArrayList<ClientItem>();
		listAdapter = new MyselfCustomListAdapter(getContext(), width);
		list1.setAdapter(listAdapter);
		// Binding the empty list at once lets the personal row show app.user before any load
		// finishes.
		listAdapter.setData(clientList, app.user);

		//改变listview头部图标
		list1.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.c_progress_circle));
		list1.getHeaderView().setBackgroundColor(
				this.getResources().getColor(R.color.comm_BG));
		list1.getHeaderView().setTextColor(
				this.getResources().getColor(R.color.comm_bj));
	}

	/**
	 * 初始化事件
	 */
	private void initOnClick() {
		//右边更多点击事件
		onRightButtonClick(layoutView, new OnTitleButtonClickListener() {
			@Override
			public void onButtonClick() {
				startActivity(new Intent(getContext(), MyselfMoreActivity.class));
			}
		});

		//下拉刷新
		list1.setOnListViewListener(new ListViewListener() {
			@Override
			public void onRefresh() {
				loadData();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * 已登录时加载个人信息和客户
	 */
	private void loadIfLogined() {
		// Returns quietly when the view is not built, the user is logged out or there is no
		// network, so no progress dialog is shown.
		if (layoutView == null || !app.isLogined() || !PhoneInfo.isNetworkAvailable(getContext())) {
			return;
		}
		showProgressDialog("正在加载。。。");
		loadData();
	}

	/**
	 * Pull refresh calls this directly, skipping the login and network checks and the dialog of
	 * loadIfLogined.
	 */
	private void loadData() {
		// 新的加载开始前丢弃正在进行的加载，旧结果不再发送
		stopLoadList();
		startLoadList();
	}

	private void startLoadList() {
		// A new pool per load, so the shutdownNow on the previous pool cannot touch this run.
		mExecutorService_loadList = Executors.newCachedThreadPool();
		mLoadListRunnable = new LoadListRunnable();
		mExecutorService_loadList.execute(mLoadListRunnable);
	}

	private void stopLoadList() {
		if (mLoadListRunnable != null) {
			// shutdownNow only interrupts the worker thread, so the drop flag is what keeps a late
			// result from being sent.
			mLoadListRunnable.drop();
			mLoadListRunnable = null;
		}
		if (mExecutorService_loadList != null) {
			mExecutorService_loadList.shutdownNow();
			mExecutorService_loadList = null;
		}
	}

	/**
	 * 先取经纪人信息填入app.user，再取审核通过的客户（sType "1"）到这次加载自己的list
	 */
	private class LoadListRunnable implements Runnable {
		/**
		 * volatile because drop is called on the main thread while run reads the flag on the pool
		 * thread.
		 */
		private volatile boolean isDrop;
		/**
		 * Each load fills its own list, so a dropped load never touches clientList, which the
		 * adapter reads on the main thread.
		 */
		private ArrayList<ClientItem> list = new ArrayList<ClientItem>();

		public void drop() {
			this.isDrop = true;
		}

		@Override
		public void run() {
			if (isDrop) return;

			ResultCode rescode = new UserBll(getContext()).getJJRInfo(app.user.getPassportId());
			// 444 is checked before ret so it takes its own branch rather than falling into
			// NET_ERROR.
			if (rescode.getErrorcode().equals("444")) {
				// 账号在别处登录
				sendMessage(444, this, isDrop);
				return;
			}
			if (rescode.getRet() != Constants.RET.SUCCESS) {
				sendMessage(ActionResult.NET_ERROR, this, isDrop);
				return;
			}

			// 一次取完全部客户
			rescode = new ClientBll(getContext()).getClientList(1, 1000, "", app.user.getPassportId(), app.user.getIdentity(), "1", list);
			// total picks the outcome: 0 is NO_DATA, a negative value is NET_ERROR, and e.g. 5 is
			// SUCCESS.
			int total = rescode.getTotal();
			if (rescode.getErrorcode().equals("444")) {
				sendMessage(444, this, isDrop);
			} else if (total == 0) {
				sendMessage(ActionResult.NO_DATA, this, isDrop);
			} else if (total < 0) {
				sendMessage(ActionResult.NET_ERROR, this, isDrop);
			} else {
				sendMessage(ActionResult.SUCCESS, this, isDrop);
			}
		}
	}

	//发送消息，带上发出它的加载
	private void sendMessage(int what, LoadListRunnable run, boolean isDrop) {
		// The flag is read when the call is made, so a load dropped during its request sends
		// nothing after that point.
		if (!isDrop) {
			sendMessage(what, run);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// 只认当前这次加载的结果：已被新加载替换的那次发来的消息不处理
		if (msg.obj != mLoadListRunnable)
			return;

		// The dialog and refresh header are reset only for the current load's result.
		hideProgressDialog();
		list1.stopRefresh();

		switch (msg.what) {
		case ActionResult.SUCCESS:
			// 在主线程把这次加载的list复制到clientList，适配器只持有clientList
			clientList.clear();
			clientList.addAll(((LoadListRunnable) msg.obj).list);
			listAdapter.setData(clientList, app.user);
			break;
		case ActionResult.NO_DATA:
			// 只显示个人信息
			clientList.clear();
			listAdapter.setData(clientList, app.user);
			simpleShowToast("没有审核通过的客户");
			break;
		// Clears the clients, logs out and goes to the login screen.
		case 444:
			simpleShowToast("该账号在别处登录，请重新登录");
			clientList.clear();
			listAdapter.setData(clientList, app.user);
			app.logout();
			app.gotoLoginActivity();
			break;
		case ActionResult.NET_ERROR:
			// 加载错误，头部仍显示已有的信息
			listAdapter.setData(clientList, app.user);
			showError_netSlowAndTryAgain();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 位置0是下拉刷新头，位置1是个人信息，位置2起是客户
		if (position > 1) {
			Intent intent = new Intent(getContext(), ClientDetailActivity.class);
			// Subtracts the two leading rows, e.g. position 2 opens clientList entry 0.
			intent.putExtra("cid", clientList.get(position - 2).getCid());
			intent.putExtra("passportid", app.user.getPassportId());
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从其他界面返回（登录、修改资料、客户详情）时刷新
		if (!isHidden()) {
			loadIfLogined();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 切换到本标签时刷新
		if (!hidden) {
			loadIfLogined();
		}
	}

	@Override
	public void onDestroy() {
		// Marks any running load dropped and shuts its pool down before the fragment goes away.
		stopLoadList();
		super.onDestroy();
	}
}
