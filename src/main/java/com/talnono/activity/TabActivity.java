/*
 * Main screen that hosts three tab fragments under a RadioGroup; tabs 1 and 2 need login. setTab
 * is the one switch point: it redirects to login when needed, records app.tabIndex and checks the
 * matching radio button. In one transaction it adds or shows the chosen fragment by tag and hides
 * the others. onCreate registers the logout receiver and starts the app's network receiver.
 * onDestroy undoes both and clears the static instance only if it still points here. Back asks
 * before calling app.exitAll.
 */
package com.talnono.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.talnono.application.FXSApplication;
import com.talnono.main.R;
import com.talnono.view.CustomNoticeDialog;

/**
 * 主界面：楼盘、客户、我的三个标签
 */
public class TabActivity extends FragmentActivity {

	private static TabActivity instance;

	/** 各标签的 Fragment 标记，ClientAddActivity 按 "ClientTab" 查找客户列表 */
	private static final String[] TAGS = { "BuildingTab", "ClientTab", "MyselfTab" };

	private FXSApplication app;
	private RadioGroup tab_radiogroup;
	private CustomNoticeDialog exitDialog;

	/** 收到 FXSApplication.gotoLoginActivity() 的广播后打开登录界面 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only opens LoginActivity; the current tab is left as it is.
			startActivity(new Intent(TabActivity.this, LoginActivity.class));
		}
	};

	public static TabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		app = (FXSApplication) getApplicationContext();
		app.addActivity(this);
		setContentView(R.layout.m_fragment_tab);
		tab_radiogroup = (RadioGroup) findViewById(R.id.tab_radiogroup);
		registerReceiver(logoutReceiver, new IntentFilter("android.intent.action.LOGOUT_BROADCAST_FXS"));
		app.startNetChangeReceiver();
		setTab(getIntent().getIntExtra("index", 0));
	}

	/**
	 * 底部标签点击
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_button1:
			setTab(0);
			break;
		case R.id.tab_button2:
			setTab(1);
			break;
		case R.id.tab_button3:
			setTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换标签，客户和我的需要登录，未登录时打开登录界面并留在当前标签
	 * 
	 * @param index
	 *            0 楼盘，1 客户，2 我的
	 */
	public void setTab(int index) {
		// Example: tapping tab 2 while logged out opens login and falls back to app.tabIndex, or
		// to 0 if that tab also needs login.
		if (index != 0 && !app.isLogined()) {
			startActivity(new Intent(this, LoginActivity.class));
			index = app.tabIndex;
			if (index != 0 && !app.isLogined())
				index = 0;
		}
		app.tabIndex = index;
		// Relies on the RadioGroup children being in tab order, so child index equals tab index.
		tab_radiogroup.check(tab_radiogroup.getChildAt(index).getId());

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			if (i == index) {
				// Fragments are created on first show and afterwards only hidden and shown, so
				// each keeps its state across switches.
				if (f == null)
					ft.add(R.id.realtabcontent, newTab(i), TAGS[i]);
				else
					ft.show(f);
			} else if (f != null) {
				ft.hide(f);
			}
		}
		// commitAllowingStateLoss does not throw if state was already saved;
		// executePendingTransactions applies the change at once so the fragment exists when setTab
		// returns.
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 1:
			return new ClientFragment();
		case 2:
			return new MyselfFragment();
		default:
			// Index 0 and any unknown index give the building tab.
			return new BuildingFragment();
		}
	}

	/**
	 * 返回键询问是否退出应用
	 */
	@Override
	public void onBackPressed() {
		// The dialog is built on the first back press and reused after that.
		if (exitDialog == null) {
			exitDialog = new CustomNoticeDialog(this, BaseActivity.NOTICE_WARN, "提示", getString(R.string.commom_exit_app),
					getString(R.string.commom_cancle), getString(R.string.commom_confirm));
			exitDialog.setOnRightBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.exitAll();
				}
			});
		}
		exitDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logoutReceiver);
		app.stopNetChangeReceiver();
		app.removeActivity(this);
		if (instance == this)
			instance = null;
	}
}
