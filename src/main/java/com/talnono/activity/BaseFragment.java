/*
 * Base for fragments that share a progress dialog with a timeout countdown, one reusable
 * two-button notice dialog, title-bar helpers and a Handler for messages. onCreate stores the
 * application object, builds the network-settings listener and the Handler, then calls the
 * subclass's initFragment. Showing the progress dialog starts an OverTimeThread on an executor. If
 * it counts to its limit it posts LOAD_OVER_TIME, which the Handler routes to onTimeOut, while
 * every other message goes to onHandleMessage. Dismissing or cancelling the dialog stops the
 * countdown, and onResume asks the user to open network settings when no network is available.
 */
package com.talnono.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talnono.application.FXSApplication;
import com.talnono.imageloader.CustomImageLoader;
import com.talnono.listener.OnTitleButtonClickListener;
import com.talnono.log.Log;
import com.talnono.main.R;
import com.talnono.util.ActionResult;
import com.talnono.util.Constants;
import com.talnono.util.PhoneInfo;
import com.talnono.view.CustomNoticeDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseFragment extends Fragment {
	/**
	 * Log tag used by the title-bar helpers when the given view has no title bar.
	 */
	private static final String TAG = "FragmentActivity";
	
	
	/**
	 * 进度条Dialog
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * 弹出框Dialog
	 */
	private CustomNoticeDialog mNoticeDialog;
	/**
	 * 处理消息
	 */
	private Handler mHandler; 
	/**
	 * The countdown currently running, replaced each time a countdown starts; stopOverTimeThread
	 * sets its stop flag.
	 */
	private OverTimeThread mOverTimeThread;
	/**
	 * Pool that runs the countdown. stopOverTimeThread shuts it down and replaces it with a fresh
	 * pool.
	 */
	private ExecutorService mExecutorService;
		
	/**
	 * 是否已超时
	 */
	private boolean isTimeOut=false;
	/**
	 * 是否清空缓存在资源被释放的时候，默认清空
	 */
	private boolean isClearMemoryCacheOnDestroy = true;
 
	
	
	/**
	 * Built in onCreate and used by showNetStateTips: left opens wireless settings, right exits
	 * the app.
	 */
	protected OnDialogButtonClickListener networkDialogButtonClickListener;//网络设置监听
	/**
	 * Listener for the shared notice dialog. Each showNoticeDialog call replaces it, so the button
	 * wrappers always forward to the latest caller's listener.
	 */
	private OnDialogButtonClickListener onDialogButtonClickListener;
	public static final int NOTICE_WARN=0;
	public static final int NOTICE_SUCCESS=1;
	
	/**
	 * 这个是使用最多的左按键点击
	 */
	private RelativeLayout onLeftButton;
	/**
	 * 这个是使用最多的右按键点击
	 */
	private RelativeLayout onRightButton;
	
	/**
	 * Taken from the activity's application context in onCreate, so it is null until then.
	 */
	protected FXSApplication app;
	
	public BaseFragment() {
		super();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // getActivity() is used here, so the fragment must already be attached when onCreate
		 // runs.
		 app = (FXSApplication) getActivity().getApplicationContext();
		// These run before initFragment, so a subclass can already send messages or show the
		// network prompt from its own setup.
		initNetworkDialogListener();
		 initHandler();
		 initFragment();
	}
	
	

	protected void SaveView(View mView) { // 将view从其父容器中移除，以便在onCreateView中重复使用
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
	}
	
	
	/**
	 * 显示网络状态提示
	 */
	protected void showNetStateTips(){
		showNoticeDialog(NOTICE_WARN, "网络设置", "网络未开启，是否进行设置", "去设置",getString(R.string.commom_cancle), networkDialogButtonClickListener);
	}
	
	/**
	 * 初始化
	 */
	protected abstract void initFragment();
	
	
	
	
	/**
	 * 初始化Handller
	 */
	protected void initHandler() {
		// Created on the thread that runs onCreate, so messages from worker threads, including the
		// timeout, are handled on that thread's looper.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// LOAD_OVER_TIME is reserved for the timeout sent by OverTimeThread. A subclass message
				// using that what would run onTimeOut and never reach onHandleMessage.
				case ActionResult.LOAD_OVER_TIME: // 超时消息
					onTimeOut();
					break;

				default:
					onHandleMessage(msg);
					break;
				}
			}
		};
	}
	
	/**
	 * 超时处理
	 */
	protected void onTimeOut(){
		// hideProgressDialog fires the dismiss listener, which stops the countdown, and cancel
		// then fires the cancel listener, which stops it again.
		isTimeOut=true;
		if (mProgressDialog!=null) {		
			hideProgressDialog();
			mProgressDialog.cancel();
		}
		
	}
	/**
	 * 初始化NoticeDialog
	 * @param type 有两个值，0为黄色警告提示框，1为绿色成功提示框
	 * @param title 标题
	 * @param message 提示信息
	 * @param leftbtnString 左按钮文字
	 * @param rightbtnString 右按钮文字
	 */
	private void  initNoticeDialog(int type,String title,String message,String leftbtnString,String rightbtnString){
		// Built once; later showNoticeDialog calls reuse this instance and only change its texts
		// and type.
		mNoticeDialog =	new CustomNoticeDialog(getContext(), type, title, message, leftbtnString, rightbtnString);
		mNoticeDialog.setOnLeftBtnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null listener makes the button a no-op, without throwing.
				if (onDialogButtonClickListener!=null) {
					onDialogButtonClickListener.onLeft();
				}
			}
		});
		mNoticeDialog.setOnRightBtnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onDialogButtonClickListener!=null) {
					onDialogButtonClickListener.onRight();
				}
			}
		});

	}
	/**
	 * 初始化进度条对话框
	 * @param progressstring 提示文字
	 */
	private void initProgressDialog(String progressstring) {
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Both null and the empty string fall back to the common loading text.
		if (progressstring==null) {
			mProgressDialog.setMessage(getString(R.string.commom_loading));
		}else if (progressstring.equals("")) {
			mProgressDialog.setMessage(getString(R.string.commom_loading));
		} else {
			mProgressDialog.setMessage(progressstring);
		}

		// Any dismiss, whether by hideProgressDialog, a timeout or cancel, stops the countdown
		// through onProgressDialogDismiss.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				onProgressDialogDismiss();
			}
		});
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressDialogCancle();
			}
		});
	}

	/**
	 * 显示Toast
	 * @param msg 提示信息
	 */
	protected void simpleShowToast(String msg){
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	

	/**
	 * 开始倒计时
	 */
	private void StartOverTimeThread(int overTime){
		// Clears the timeout flag and stops any earlier countdown before the new one starts, so at
		// most one countdown is kept in mOverTimeThread.
		isTimeOut=false;
		stopOverTimeThread();
		// overTime 0 picks the default Constants.OVER_TIME, and a negative value returns after the
		// old countdown was stopped, leaving none running.
		if (overTime>0) {
			mOverTimeThread = new OverTimeThread(overTime);
		}else if (overTime==0) {
			mOverTimeThread = new OverTimeThread();
		}else if (overTime<0) {
			//如果小于0，则不设置超时时间
			return;
		}
		mExecutorService = Executors.newCachedThreadPool();
		// The Thread object is used only as a Runnable here, so a pool thread runs its run method.
		mExecutorService.execute(mOverTimeThread);
	}
	
	/**
	 * 停止倒计时
	 */
	private void stopOverTimeThread() {
		if (mOverTimeThread!=null) {
			// stopThread clears the loop flag, so the loop ends within one 1 s sleep. shutdownNow
			// below interrupts the pool thread, and the sleep then throws, which run swallows
			// without sending a message.
			mOverTimeThread.interrupt();
			mOverTimeThread.stopThread();
		}
		if (mExecutorService!=null) {
			mExecutorService.shutdownNow();
			mExecutorService=Executors.newCachedThreadPool();
		}
	}
	
	/**
	 * 倒计时超时线程
	 */
	private class OverTimeThread extends Thread{
		/**
		 * Counted in seconds, since run sleeps 1000 ms per step.
		 */
		private int overTime = Constants.OVER_TIME;//默认超时时间为60s
		private boolean isStop = true;
		
		
		/**
		 * 超时时间，单位是秒
		 * @param overTime 超时时间
		 */
		public OverTimeThread(int overTime) {
			super();
			this.overTime = overTime;
			this.isStop=true;
		}

		public OverTimeThread() {
			super();
			this.overTime = Constants.OVER_TIME;
			this.isStop=true;
		}
		
		public void stopThread(){
			this.isStop=false;
		}

		@Override
		public void run() {
			try {
				int i = 0;
				// isStop stays true while counting, and stopThread sets it false. For example,
				// overTime 5 means five 1 s sleeps, i reaches 5, and LOAD_OVER_TIME is sent about 5 s
				// after start.
				while (i<overTime&&isStop) {
					//要注意这里的sleep是Thread里的方法
					sleep(1000);
					i++;
				}
				// Reached only when the loop counted fully. If stopThread ended it early, i is
				// below overTime and nothing is sent.
				if (i>=overTime) {
					sendMessage(ActionResult.LOAD_OVER_TIME);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/************************************************************************************
	 * 网络错误设置监听，通用
	 */
	
	/**
	 * 初始化网络设置监听
	 */
	protected void initNetworkDialogListener(){
		networkDialogButtonClickListener = new OnDialogButtonClickListener() {
			
			@Override
			public void onRight() {
				// The right button carries the cancel text in showNetStateTips. Declining network
				// settings exits the whole app through app.exitAll.
				app.exitAll();
			}
			
			@Override
			public void onLeft() {
				// Request code 10 is what this fragment's onActivityResult would see when the user
				// returns from settings.
				startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS),10);
			}
		};
	}
	
	
	
	
	/***********************************************************************************************/ 
	
	
	
	/**
	 * 注册左按钮回调
	 */
	
	public void onLeftButtonClick(View mView,final OnTitleButtonClickListener mOnTitleButtonClickListener){
		// mView must contain Relative_bar_left, otherwise the cast result is null and
		// setOnClickListener throws.
		onLeftButton = (RelativeLayout) mView.findViewById(R.id.Relative_bar_left);
		onLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTitleButtonClickListener!=null) {
					mOnTitleButtonClickListener.onButtonClick();
				}
			}
		});
	}
	
	/**
	 * 注册右按钮回调
	 */
	public void onRightButtonClick(View mView,final OnTitleButtonClickListener mOnTitleButtonClickListener){
         // mView must contain Relative_bar_right, since there is no null check before setting the
         // listener.
         onRightButton= (RelativeLayout) mView.findViewById(R.id.Relative_bar_right);
            onRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnTitleButtonClickListener!=null) {
					mOnTitleButtonClickListener.onButtonClick();
				}
			}
		});
	}
	
	/**
	 * 设置标题文字
	 * @param mView
	 * @param title 标题
	 */
	protected void setTitleText(View mView, String title) {
		try {
			 // findViewById returns null when the layout has no title bar, so the
			 // NullPointerException below is the expected no-title-bar case.
			 TextView txtName =  (TextView)mView.findViewById(R.id.TextView_bar_title);
			 txtName.setText(title);
			 txtName.setShadowLayer(1,1,1, android.graphics.Color.BLACK);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}
	
	/**
	 * 设置标题文字（无阴影）
	 * @param mView
	 * @param title
	 */
	protected void setTitleTextNoShadow(View mView, String title) {
		try {
			 TextView txtName =  (TextView)mView.findViewById(R.id.TextView_bar_title);
			 txtName.setText(title);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}
	
	
	
	/**
	 * 设置左按钮显示属性
	 * @param mView
	 * @param visible
	 */
	protected void setLeftButtonVisibility(View mView, boolean visible) {
		try {
			if (visible) {
				// Visibility is applied to both the button and its enclosing layout so they never
				// disagree.
				mView.findViewById(R.id.Button_leftbutton).setVisibility(
						View.VISIBLE);
				mView.findViewById(R.id.Relative_bar_left).setVisibility(View.VISIBLE);
			} else {
				mView.findViewById(R.id.Button_leftbutton).setVisibility(
						View.GONE);
				mView.findViewById(R.id.Relative_bar_left).setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}
	
	
	/**
	 * 设置左按钮文字
	 * @param mView
	 * @param text 标题
	 */
	protected void setLeftButtonText(View mView, String text) {
		try {
			// Text replaces the image: the image goes INVISIBLE, keeping its space, and the text
			// view shows the given string.
			mView.findViewById(R.id.Image_leftimg).setVisibility(
					View.INVISIBLE);
			mView.findViewById(R.id.Text_leftclick).setVisibility(
					View.VISIBLE);

			((TextView) mView.findViewById(R.id.Text_leftclick))
					.setText(text);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}
	
	/**
	 * 设置右按钮图片
	 * @param mView
	 * @param id
	 */
	protected void setRightButtonImage(View mView,int id){
		try {
			// An image replaces the text here, and the id is set as the image view's background
			// resource.
			mView.findViewById(R.id.Text_righclick).setVisibility(
					View.INVISIBLE);
			mView.findViewById(R.id.img_title_right_button_image).setVisibility(
					View.VISIBLE);
			
			mView.findViewById(R.id.img_title_right_button_image).setBackgroundResource(id);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}
	
	/**
	 * 设置右按钮显示属性
	 * @param mView
	 * @param visible
	 */
	protected void setRightButtonVisibility(View mView,
			boolean visible) {
		try {
			if (visible) {
				mView.findViewById(R.id.Relative_bar_right).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.Text_righclick)
						.setVisibility(View.VISIBLE);			
			} else {
				mView.findViewById(R.id.Relative_bar_right).setVisibility(View.GONE);
				mView.findViewById(R.id.Text_righclick)
					.setVisibility(View.GONE);
				// Hiding also hides the right image, while showing restores only the text, not the
				// image.
				mView.findViewById(R.id.img_title_right_button_image).setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}
	
	/**
	 * 设置右按钮文字
	 * @param mView
	 * @param text
	 */
	protected void setRightButtonText(View mView, String text) {
		try {
			mView.findViewById(R.id.Text_righclick)
					.setVisibility(View.VISIBLE);
			((TextView) mView.findViewById(R.id.Text_righclick))
					.setText(text);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}
	
	/**
	 * 设置右按钮是否可点击
	 * @param mView
	 * @param b
	 */
	protected void setRightButtonClickable(View mView, Boolean b) {
		// No try block here, so mView must contain Text_righclick or this throws.
		mView.findViewById(R.id.Text_righclick)
				.setClickable(b);
	}
	
	/**
	 * 设置左按钮显示为城市
	 * @param mView
	 * @param visible
	 */
	protected void setLeftButtonCity(View mView, boolean visible) {
		// Passing false does nothing; it does not undo an earlier true.
		if (visible) {
			try {
				mView.findViewById(R.id.Image_leftimg).setVisibility(
						View.GONE);
				mView.findViewById(R.id.Image_leftimg2).setVisibility(
						View.VISIBLE);
				mView.findViewById(R.id.txt_city).setVisibility(
						View.VISIBLE);
			} catch (NullPointerException e) {
				Log.i(TAG, "没有Title Bar");
			}
		}
	}
	
	/**
	 * 设置左按钮的城市名称
	 * @param mView
	 * @param text
	 */
	protected void setLeftButtonCityText(View mView, String text) {
		try {
			mView.findViewById(R.id.Image_leftimg).setVisibility(
					View.GONE);
			mView.findViewById(R.id.Text_leftclick).setVisibility(
					View.GONE);
			((TextView) mView.findViewById(R.id.txt_city))
					.setText(text);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}
	
	/**
	 * 显示弹出提示框
	 * @param type 有两个值，0为黄色警告提示框，1为绿色成功提示框
	 * @param title
	 * @param message
	 * @param leftbtnString
	 * @param rightbtnString
	 * @param onDialogButtonClickListener
	 */
	protected void showNoticeDialog(int type,String title,String message,String leftbtnString,String rightbtnString,OnDialogButtonClickListener onDialogButtonClickListener){	
		// Replaced before the dialog shows, so clicks on a reused dialog go to this listener and
		// not to an earlier one.
		this.onDialogButtonClickListener = onDialogButtonClickListener;
		if (mNoticeDialog==null) {
			initNoticeDialog(type,title, message, leftbtnString, rightbtnString);
		}else {
			mNoticeDialog.setType(type);
			mNoticeDialog.setTitle(title);
			mNoticeDialog.setNoticeText(message);
			mNoticeDialog.setLeftBtn(leftbtnString);
			mNoticeDialog.setRightBtn(rightbtnString);
		}
		
		// A dialog with no buttons can be closed by back or an outside touch. With any button text
		// the user must press a button.
		if (leftbtnString==null&&rightbtnString==null) {
			mNoticeDialog.setCancelable(true);
			mNoticeDialog.setCanceledOnTouchOutside(true);
		}else {
			mNoticeDialog.setCancelable(false);
			mNoticeDialog.setCanceledOnTouchOutside(false);
		}
		
		
		mNoticeDialog.show();
	}
	
	/**
	 * 隐藏弹窗提示
	 */
	protected void dismissNoticeDialog(){
		if (mNoticeDialog!=null) {
			mNoticeDialog.dismiss();
		}
	}
	

	/**
	 * 显示进度条对话框
	 */
	protected void showProgressDialog(String progressstring) {
		// Only the first call uses the given text in initProgressDialog. Later calls change the
		// message only when the dialog is hidden and the text is non-empty, so an already showing
		// dialog keeps its message.
		if (mProgressDialog == null) {
			initProgressDialog(progressstring);
			
			mProgressDialog.show();
		} else {
			if (!mProgressDialog.isShowing()) {
				if (progressstring != null && !progressstring.equals("")) {
					mProgressDialog.setMessage(progressstring);
				}
				mProgressDialog.show();
			}
		}
		
		if (mOverTimeThread!=null&&mOverTimeThread.isAlive()) {
			stopOverTimeThread();
		}
		// 0 selects the default timeout, and StartOverTimeThread itself stops any earlier
		// countdown before starting.
		StartOverTimeThread(0);
	}
	
	/**
	 * Same as the one-argument form but with a caller-chosen timeout in seconds, where a negative
	 * value disables the timeout, and failures while showing the dialog are swallowed.
	 */
	protected void showProgressDialog(String progressstring,int overTime) {
		try {
			if (mProgressDialog == null) {
				initProgressDialog(progressstring);
				
				mProgressDialog.show();
			} else {
				if (!mProgressDialog.isShowing()) {
					if (progressstring != null && !progressstring.equals("")) {
						mProgressDialog.setMessage(progressstring);
					}
					mProgressDialog.show();
				}
			}
		} catch (Exception e) {
		}
		if (mOverTimeThread!=null&&mOverTimeThread.isAlive()) {
			stopOverTimeThread();
		}
		StartOverTimeThread(overTime);
		
	}
	
	/**
	 * 当progressdialog被取消时运行
	 */
	protected void onProgressDialogCancle() {
		// Both cancel and dismiss hooks stop the countdown, and subclasses that override them
		// should call super to keep that.
		stopOverTimeThread();
	}
	
	/**
	 * 隐藏进度条对话框
	 */
	protected void hideProgressDialog() {
		// The isShowing check skips a dismiss, and so the dismiss listener, when the dialog is
		// already hidden.
		if (mProgressDialog != null &&mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * 当ProgressDialog dismiss被执行时
	 */
	protected void onProgressDialogDismiss() {
		stopOverTimeThread();
	}
	
	/**
	 * 发送一个空的消息
	 */
	protected void sendMessage(){
		// Every sendMessage overload goes through mHandler, so it needs onCreate to have run
		// first. It can be called from any thread, and handling happens on the Handler's thread.
		mHandler.obtainMessage().sendToTarget();
	}
	
	/**
	 * 发送一个只带有what的消息
	 * @param what
	 */
	protected void sendMessage(int what){
		Message msg = mHandler.obtainMessage();
		msg.what=what;
		msg.sendToTarget();
	}
	
	/**
	 * 发送一个带有what和Object的消息
	 * @param what
	 * @param object
	 */
	protected void sendMessage(int what,Object object){
		Message msg = mHandler.obtainMessage();
		msg.what=what;
		msg.obj=object;
		msg.sendToTarget();
	}
	
	protected void sendMessage(int what,int arg1){
		Message msg = mHandler.obtainMessage();
		msg.what=what;
		msg.arg1=arg1;
		msg.sendToTarget();
	}
	
	protected void sendMessage(int what,int arg1,Object object){
		Message msg = mHandler.obtainMessage();
		msg.what=what;
		msg.arg1=arg1;
		msg.obj=object;
		msg.sendToTarget();
	}
	
	protected void sendMessage(int what,int arg1,int arg2){
		Message msg = mHandler.obtainMessage();
		msg.what=what;
		msg.arg1=arg1;
		msg.arg2=arg2;
		msg.sendToTarget();
	}
	
	protected void sendMessage(int what,int arg1,int arg2,Object object){
		Message msg = mHandler.obtainMessage();
		msg.what=what;
		msg.arg1=arg1;
		msg.arg2=arg2;
		msg.obj=object;
		msg.sendToTarget();
	}
	

	/**
	 * 消息的钩子，用来处理子类发送的消息，基类只解析基类的消息
	 * @param msg
	 */
	protected void onHandleMessage(Message msg){
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 关掉还开着的进度框和提示框，停掉倒计时，超时不会再落到已销毁的界面上
		hideProgressDialog();
		dismissNoticeDialog();
		stopOverTimeThread();
		// deleteMemoryCache is a static call, so it is not limited to this fragment's images.
		// Subclasses can opt out via setClearMemoryCacheOnDestroy(false).
		if (isClearMemoryCacheOnDestroy) {
			try {
				CustomImageLoader.deleteMemoryCache();
				System.gc();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Supplies the context for the dialogs and toasts created here, chosen by the subclass.
	 */
	protected abstract Context getContext() ;
	
	
	/**
	 * 设置是否在销毁的时候清空内存缓存，默认为清理
	 * 
	 */
	protected void setClearMemoryCacheOnDestroy(boolean b){
		isClearMemoryCacheOnDestroy = b;
	}
	
	/**
	 * 显示没有数据的提示信息
	 */
	protected void showError_dataNull(){
		Toast.makeText(getContext(), getString(R.string.commom_data_null), Toast.LENGTH_SHORT).show();
	}
	/**
	 * 没网络提示请重试
	 */
	protected void showError_netSlowAndTryAgain(){
		Toast.makeText(getContext(), getString(R.string.commom_data_net_slow), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 取消或确认接口
	 */
	protected interface OnDialogButtonClickListener{
		/**
		 * 左按键按下回调
		 */
		public abstract void onLeft();
		/**
		 * 右按键按下回调
		 */
		public abstract void onRight();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause in onPause so each visible period is reported.
		StatService.onResume(getContext());
		
		// The notice dialog appears on every resume while the network is down, not only the first.
		if(!PhoneInfo.isNetworkAvailable(getActivity())){
			showNetStateTips();
		}
	}
	
	@Override
	public void onPause() {
		StatService.onPause(getContext());
		super.onPause();
	}

}
