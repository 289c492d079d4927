/*
 * Base screen that every activity here extends, giving each one a shared network check, title-bar
 * helpers, a notice dialog, a progress dialog with a timeout, and a main-thread Handler. onCreate
 * checks the network before anything else. If the network is down it only offers the settings
 * dialog and skips the handler, the subclass init() and registration with the application. A
 * progress dialog starts a background countdown; when it ends it posts LOAD_OVER_TIME through the
 * Handler, and onTimeOut then closes the dialog. Subclasses send their own messages through the
 * sendMessage overloads and receive them in onHandleMessage.
 */
package com.talnono.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talnono.application.FXSApplication;
import com.talnono.bll.MoreBll;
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

/**
 * Subclasses must supply getContext(), which the dialogs and toasts use, and init(), which builds
 * the layout. init() runs only when the network check in onCreate passes.
 */
public abstract class BaseActivity extends Activity {
	
	/* NoticeDialogType 基础对话框提示框类型 */
	public final static int NOTICE_WARN = 0;
	/**
	 * The notice type is passed unchanged to CustomNoticeDialog, along with NOTICE_WARN.
	 */
	public final static int NOTICE_SUCCESS = 1;
	
	private static final String TAG = "BaseActivity";

	/**
	 * Created in initHandler during onCreate on the main thread, so messages sent from the timeout
	 * thread are handled on the UI thread. It stays null on the offline path of onCreate, so every
	 * sendMessage overload needs initHandler to have run first.
	 */
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private CustomNoticeDialog mNoticeDialog;
	private ExecutorService mExecutorService;
	/**
	 * The countdown task that is running now. It is replaced every time a progress dialog is
	 * shown.
	 */
	private OverTimeThread mOverTimeThread;

	/**
	 * Set by onTimeOut before it cancels the dialog, and read in onProgressDialogCancle, so a
	 * timeout closes the dialog without finishing the activity. Reset to false each time a
	 * countdown starts.
	 */
	private boolean isTimeOut = false; // 判断是否是由于连接超时而退出的进度对话框

	private boolean isClearMemoryCacheOnDestroy = true;
	/**
	 * A single listener shared by both notice-dialog buttons. Each showNoticeDialog call
	 * overwrites it, so the buttons always call the listener from the latest call.
	 */
	private OnDialogButtonClickListener onDialogButtonClickListener;
	private RelativeLayout onLeftButton;
	private RelativeLayout onRightButton;

	protected FXSApplication app;// 全局变量
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.app = (FXSApplication) getApplicationContext();
		initNetworkDialogListener();
		// When offline, onCreate returns right after the dialog. Portrait lock, handler, layout
		// and app.addActivity are all skipped, so the dialog is shown on a screen with no layout.
		if(!PhoneInfo.isNetworkAvailable(BaseActivity.this)){
    		showNoticeDialog(NOTICE_WARN, "网络设置", "网络未开启，是否进行设置", "去设置", this.getString(R.string.commom_cancle), networkDialogButtonClickListener);
    		return;
    	}else{
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏显示
    		initHandler();// 初始化Handler
    		init();	// 初始化界面布局
    		app.addActivity(this);
    	}
	}
	
	protected abstract Context getContext();

	/**
	 * 初始化Handler
	 */
	protected void initHandler() {
		// LOAD_OVER_TIME is taken by onTimeOut. Every other what code, including the default 0
		// from sendMessage(), goes to onHandleMessage.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// LOAD_OVER_TIME is the what code the timeout thread sends. Subclasses that pass it to
				// sendMessage will trigger onTimeOut instead of reaching onHandleMessage.
				case ActionResult.LOAD_OVER_TIME: // 超时消息
					onTimeOut();
					break;
				default:
					onHandleMessage(msg);
				}
			}
		};
	}

	/**
	 * 初始化界面布局,在这个方法里绑定你的界面布局<br>
	 * 并初始化各控件
	 */
	protected abstract void init();

	protected void onTimeOut() {
		// The flag must be set before cancel(), because cancel leads to onProgressDialogCancle,
		// and that method checks the flag to decide whether to finish the activity.
		isTimeOut = true;
		if (mProgressDialog != null) {
			hideProgressDialog();
			mProgressDialog.cancel();
		}
	}

	/**
	 * 基础对话框提示框响应
	 */
	public interface OnDialogButtonClickListener {
		/**
		 * 左边按钮响应
		 */
		public void onLeft();

		/**
		 * 右边按钮响应
		 */
		public void onRight();
	}
	
	/**
	 * 初始化NoticeDialog
	 *
	 */
	private void initNoticeDialog(int type, String title, String message,String leftBtn,String rightBtn) {
		// The button listeners read the onDialogButtonClickListener field when clicked, not when
		// created. This is why the same dialog can be reused for later calls that bring a
		// different listener.
		mNoticeDialog = new CustomNoticeDialog(this.getContext(), type,title, message, leftBtn, rightBtn);
		mNoticeDialog.setOnLeftBtnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onDialogButtonClickListener!=null){
					onDialogButtonClickListener.onLeft();
				}
			}
		});
		mNoticeDialog.setOnRightBtnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onDialogButtonClickListener!=null){
					onDialogButtonClickListener.onRight();
				}
			}
		});
	}
	
	/**
	 * 初始化ProgressDialog
	 * 
	 * @param message
	 */
	private void initProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(this.getContext());
		mProgressDialog.setCanceledOnTouchOutside(false);
		// A null or empty message both fall back to the shared loading text. This applies only
		// when the dialog is first created.
		if (message == null) {
			mProgressDialog.setMessage(this.getString(R.string.commom_loading));
		} else if (message.equals("")) {
			mProgressDialog.setMessage(this.getString(R.string.commom_loading));
		} else {
			mProgressDialog.setMessage(message);
		}
		// A dismiss stops the countdown, so a dialog hidden before the timeout never posts
		// LOAD_OVER_TIME.
		mProgressDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onProgressDialogDismiss();
			}
		});
		mProgressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressDialogCancle();
			}
		});
	}

	/**
	 * 启动超时处理线程
	 * 
	 * @param overTime
	 */
	private void StartOverTimeThread(int overTime) {
		// The flag is cleared and any earlier countdown stopped before a new one starts. This
		// stops an old countdown from firing against the new dialog.
		isTimeOut = false;
		stopOverTimeThread();
		// 0 uses the default length from Constants.OVER_TIME; a positive value is that many
		// seconds. A negative value returns without starting a countdown, and mOverTimeThread
		// keeps the stopped task.
		if (overTime > 0) {
			mOverTimeThread = new OverTimeThread(overTime);
		} else if (overTime == 0) {
			mOverTimeThread = new OverTimeThread();
		} else if (overTime < 0) {
			return;
		}
		// The task runs on a new cached pool, not through its own start(). Only shutdownNow on
		// that pool interrupts the thread that is actually sleeping.
		mExecutorService = Executors.newCachedThreadPool();
		mExecutorService.execute(mOverTimeThread);
	}

	/**
	 * 关闭超时处理线程
	 */
	private void stopOverTimeThread() {
		if (mOverTimeThread != null) {
			// stopThread ends the loop at its next check. shutdownNow below interrupts the pool
			// thread's sleep, and run() swallows that exception without posting the timeout.
			mOverTimeThread.interrupt();
			mOverTimeThread.stopThread();
		}
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
			mExecutorService = Executors.newCachedThreadPool();
		}
	}

	/**
	 * 检查网络状态处理
	 */
	protected OnDialogButtonClickListener networkDialogButtonClickListener;
	/**
	 * 初始化检查网络状态处理监听
	 */
	protected void initNetworkDialogListener(){
		// Left ("去设置") opens the wireless settings and finishes this screen straight away. Right
		// (cancel) just finishes it.
		networkDialogButtonClickListener = new OnDialogButtonClickListener() {			
			@Override
			public void onRight() {
				BaseActivity.this.finish();
			}
			
			@Override
			public void onLeft() {
				BaseActivity.this.startActivityForResult(
						new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 10);
				BaseActivity.this.finish();		
			}
		};
	}
	
	/**
	 * Toast提示框
	 * 
	 * @param msg
	 *            提示框内容
	 */
	protected void simpleShowToast(String msg) {
		// A short toast at the default position, made with the subclass context. The two methods
		// below centre the toast instead.
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Toast提示框
	 * 
	 * @param msg
	 *            提示框内容
	 */
	protected void toastCenterLongshow(String msg){
		// The shown toast uses the application context.
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	
	protected void toastCenterShortshow(String msg){
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	public void onTitleClick(View view) {

	}

	/**
	 * 左边按钮绑定点击事件
	 * 
	 * @param listener
	 */
	public void onLeftButtonClick(final OnTitleButtonClickListener listener) {
		// Needs a layout that contains Relative_bar_left; otherwise setOnClickListener throws. A
		// null listener makes the left button close the activity, whereas a null listener on the
		// right button does nothing.
		onLeftButton = (RelativeLayout) findViewById(R.id.Relative_bar_left);
		onLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onButtonClick();
				else {
					BaseActivity.this.finish();
				}
			}

		});
	}

	/**
	 * 右边按钮绑定点击事件
	 * 
	 * @param listener
	 */
	public void onRightButtonClick(final OnTitleButtonClickListener listener) {
		onRightButton = (RelativeLayout) findViewById(R.id.Relative_bar_right);
		onRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onButtonClick();
			}
		});
	}

	/**
	 * 设置标题文本
	 * 
	 * @param title
	 */
	protected void setTitleText(String title) {
		// Every title-bar setter below catches the NullPointerException that findViewById causes
		// when the layout has no title bar, and only logs it.
		try {
			TextView textView = (TextView) findViewById(R.id.TextView_bar_title);
			textView.setText(title);
			textView.setShadowLayer(1, 1, 1, Color.BLACK);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}

	}

	/**
	 * 设置标题文本(不带阴影)
	 * 
	 * @param title
	 */
	protected void setTitleTextNoShadow(String title) {
		try {
			TextView textView = (TextView) findViewById(R.id.TextView_bar_title);
			textView.setText(title);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}

	/**
	 * 设置左边按钮是否可见
	 * 
	 * @param visible
	 *            - 是否可见
	 */
	protected void setLeftButtonVisibility(boolean visible) {
		try {
			if (visible) {
				findViewById(R.id.Button_leftbutton)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.Relative_bar_left).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.Button_leftbutton)
						.setVisibility(View.GONE);
				findViewById(R.id.Relative_bar_left).setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}

	/**
	 * 设置左边按钮文本
	 * 
	 * @param text
	 */
	protected void setLeftButtonText(String text) {
		try {
			// Hides the left image but keeps its space (INVISIBLE), so the text keeps its place.
			// It also makes getBackButtonState return false.
			findViewById(R.id.Image_leftimg).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.Text_leftclick)).setText(text);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}

	/**
	 * 显示左上角城市按纽
	 * 
	 * @param visible
	 */
	protected void setLeftButtonCity(boolean visible) {
		// Passing false changes nothing; it does not restore the image or hide the city text.
		if (visible) {
			try {
				findViewById(R.id.Image_leftimg).setVisibility(View.GONE);
				findViewById(R.id.Image_leftimg2).setVisibility(View.VISIBLE);
				findViewById(R.id.txt_city).setVisibility(View.VISIBLE);
			} catch (NullPointerException e) {
				Log.i(TAG, "没有Title Bar");
			}
		}
	}

	/**
	 * 设置城市名称
	 * 
	 */
	protected void setLeftButtonCityText(String text) {
		try {
			findViewById(R.id.Image_leftimg).setVisibility(View.GONE);
			findViewById(R.id.Text_leftclick).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txt_city)).setText(text);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}

	/**
	 * 设置右边按钮图片
	 * 
	 * @param id
	 */
	protected void setRightButtonImage(int id) {
		try {
			findViewById(R.id.Text_righclick).setVisibility(View.INVISIBLE);
			// The right-side text is hidden and the image shown in its place. setRightButtonText
			// makes the text visible again but leaves the image as it is.
			getImageView(null, R.id.img_title_right_button_image).setVisibility(
					View.VISIBLE);
			getImageView(null, R.id.img_title_right_button_image)
					.setBackgroundResource(id);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}

	/**
	 * 设置右边按钮是否可见
	 * 
	 * @param visible
	 */
	protected void setRightButtonVisibility(boolean visible) {
		try {
			if (visible) {
				findViewById(R.id.Relative_bar_right).setVisibility(View.VISIBLE);
				findViewById(R.id.Text_righclick).setVisibility(View.VISIBLE);
			} else {
				// Hiding also hides the image set by setRightButtonImage, whereas showing brings
				// back only the container and the text.
				findViewById(R.id.Relative_bar_right).setVisibility(View.GONE);
				findViewById(R.id.Text_righclick).setVisibility(View.GONE);
				findViewById(R.id.img_title_right_button_image).setVisibility(
						View.GONE);
			}
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}

	/**
	 * 设置右边按钮文本
	 * 
	 * @param text
	 */
	protected void setRightButtonText(String text) {
		try {
			findViewById(R.id.Text_righclick).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.Text_righclick)).setText(text);
		} catch (NullPointerException e) {
			Log.i(TAG, "没有Title Bar");
		}
	}

	/**
	 * 设置右边按钮文本是否可点击
	 * 
	 * @param b
	 */
	protected void setRightButtonClickable(Boolean b) {
		// Unlike the setters above, this does not catch a missing view, so a layout without
		// Text_righclick throws here.
		findViewById(R.id.Text_righclick).setClickable(b);
	}

	/**
	 * 获取按钮
	 * 
	 * @param v
	 * @param id
	 * @return
	 */
	protected Button getButton(View v, int id) {
		Button button = null;
		// A missing id gives null from findViewById without throwing. A view of another type
		// throws ClassCastException, which is caught, so callers get null in both cases.
		try {
			if (v == null)
				button = (Button) findViewById(id);
			else
				button = (Button) v.findViewById(id);
		} catch (Exception e) {
			Log.i(TAG, "没有找到Button id=" + id);
			button = null;
		}
		return button;
	}

	/**
	 * 获取图片框
	 * 
	 * @param v
	 * @param id
	 * @return
	 */
	protected ImageView getImageView(View v, int id) {
		ImageView view = null;
		try {
			if (v == null)
				view = (ImageView) findViewById(id);
			else
				view = (ImageView) v.findViewById(id);
		} catch (Exception e) {
			Log.i(TAG, "没有找到ImageView id=" + id);
			view = null;
		}
		return view;
	}

	/**
	 * 设置View是否显示
	 * 
	 * @param id
	 * @param visible
	 *            是否显示
	 */
	protected void setViewVisible(int id, boolean visible) {
		try {
			if (visible)
				findViewById(id).setVisibility(View.VISIBLE);
			else
				findViewById(id).setVisibility(View.GONE);
		} catch (Exception e) {
			Log.i(TAG, "没有找到View id=" + id);
		}
	}

	/**
	 * 显示自定义通告提示框<br>
	 * 说明：本通告提示框只提供两个可处理事件，左边按钮和右边按钮。<br>
	 * 不需要显示的按钮就不用调用OnDialogButtonClickListener对应的方法<br>
	 * 没有调用OnDialogButtonClickListener对应的方法的按钮就可以不传text参数
	 * 
	 * @param type
	 *            提示框类型<br>
	 *            {@linkplain #NOTICE_WARN 警告}<br>
	 *            {@linkplain #NOTICE_SUCCESS 成功}<br>
	 * @param leftBtn
	 *            左边按钮文字<br>
	 *            {@linkplain OnDialogButtonClickListener#onLeft()
	 *            OnDialogButtonClickListener.onLeft()}<br>
	 * @param rightBtn
	 *            右边按钮文字<br>
	 *            {@linkplain OnDialogButtonClickListener#onRight()
	 *            OnDialogButtonClickListener.onRight()}<br>
	 * @param onDialogButtonClickListener
	 */
	protected void showNoticeDialog(int type, String title,
			String message, String leftBtn, String rightBtn,
			OnDialogButtonClickListener onDialogButtonClickListener) {
		// The dialog is built once and then updated in place. The listener is stored before the
		// dialog is shown, so a click always reaches this call's listener.
		this.onDialogButtonClickListener = onDialogButtonClickListener;
		if (mNoticeDialog == null) {
			this.initNoticeDialog(type, title, message, leftBtn, rightBtn);
		} else {
			mNoticeDialog.setType(type);
			mNoticeDialog.setTitle(title);
			mNoticeDialog.setNoticeText(message);
			mNoticeDialog.setLeftBtn(leftBtn);
			mNoticeDialog.setRightBtn(rightBtn);
		}
		// The dialog can be dismissed by back or an outside touch only when it has no buttons at
		// all. With any button the user must press one.
		if (leftBtn == null && rightBtn == null) {
			mNoticeDialog.setCancelable(true);
			mNoticeDialog.setCanceledOnTouchOutside(true);
		} else {
			mNoticeDialog.setCancelable(false);
			mNoticeDialog.setCanceledOnTouchOutside(false);
		}
		mNoticeDialog.show();
	}

	/**
	 * 隐藏通告提示框
	 */
	protected void dismissNoticeDialog() {
		if (mNoticeDialog != null) {
			mNoticeDialog.dismiss();
		}
	}

	/**
	 * 显示进度框<br>
	 * 默认超时为1分钟
	 * 
	 * @param message
	 *            显示内容
	 */
	protected void showProgressDialog(String message) {

		// Later calls with a null or empty message keep the text shown last. A dialog that is
		// already showing is left alone, but its countdown still restarts below.
		if (mProgressDialog == null) {
			initProgressDialog(message);
			mProgressDialog.show();
		} else if (!mProgressDialog.isShowing()) {
			if (message != null && !message.equals(""))
				mProgressDialog.setMessage(message);
			if (!isFinishing())
				mProgressDialog.show();
		}

		// StartOverTimeThread stops the old task as well; here the default countdown is always
		// started again.
		if (mOverTimeThread != null && mOverTimeThread.isAlive())
			stopOverTimeThread();
		StartOverTimeThread(0);

	}

	/**
	 * 显示进度框
	 * 
	 * @param message
	 *            显示内容
	 * @param overTime
	 *            超时时长 overTime小于0代表不设置超时
	 */
	protected void showProgressDialog(String message, int overTime) {
		// Same as above, but with a chosen countdown length; failures while showing are ignored.
		// It also skips the isFinishing check.
		try {
			if (mProgressDialog == null) {
				initProgressDialog(message);
				mProgressDialog.show();
			} else if (!mProgressDialog.isShowing()) {
				if (message != null && !message.equals(""))
					mProgressDialog.setMessage(message);
				mProgressDialog.show();
			}
		} catch (Exception e) {
		}
		if (mOverTimeThread != null && mOverTimeThread.isAlive())
			stopOverTimeThread();
		StartOverTimeThread(overTime);
	}

	/**
	 * 取消提示框
	 */
	protected void onProgressDialogCancle() {
		stopOverTimeThread();
		// A user cancel (back key, since outside touches are off) finishes the activity only when
		// the left back image is visible. A cancel caused by a timeout never does.
		if (getBackButtonState() && !isTimeOut)
			finish();
	}

	/**
	 * 隐藏进度框
	 */
	protected void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try{
				mProgressDialog.dismiss();
			}catch(Exception e){
			}

		}
	}

	protected void onProgressDialogDismiss() {
		stopOverTimeThread();
	}

	/**
	 * 获取是否有返回按钮
	 * 
	 * @return
	 */
	private boolean getBackButtonState() {
		// A missing Image_leftimg makes the lookup return null, and the NullPointerException is
		// caught, so the result is false.
		boolean state = false;
		try {
			ImageView button = getImageView(null, R.id.Image_leftimg);
			if (button.getVisibility() == View.VISIBLE)
				state = true;
			else
				state = false;
		} catch (Exception e) {
			Log.i(TAG, "getBackButtonState error");
		}
		return state;
	}

	/**
	 * 发送默认Message
	 */
	protected void sendMessage() {
		// Posts a message with what = 0, which the handler passes to onHandleMessage.
		mHandler.obtainMessage().sendToTarget();
	}

	/**
	 * 消息处理<br>
	 * 接收到发来的Message会在此处理<br>
	 * 默认处理Message为timeout时调用{@linkplain #onTimeOut()}
	 */
	protected void onHandleMessage(Message msg) {
	}

	/**
	 * Handler发送消息
	 * 
	 * @param what
	 *            消息标记
	 */
	protected void sendMessage(int what) {
		// obtainMessage binds the message to mHandler, so sendToTarget queues it for the main
		// thread even when called from a worker thread.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}

	/**
     *  Handler发送消息
     *  
     * @param what
     *            消息标记
     * @param object
     *            消息内容
     */
	protected void sendMessage(int what, Object object) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		msg.sendToTarget();
	}

	/**
	 * Handler发送消息
	 * 
	 * @param what
	 *            消息标记
	 * @param arg1
	 *            参数1
	 */
	protected void sendMessage(int what, int arg1) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.sendToTarget();
	}

	/**
	 * Handler发送消息
	 * 
	 * @param what
	 *            消息标记
	 * @param arg1
	 *            参数1
	 * @param object
	 *            消息内容
	 */
	protected void sendMessage(int what, int arg1, Object object) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = object;
		msg.sendToTarget();
	}

	/**
	 * Handler发送消息
	 * 
	 * @param what
	 *            消息标记
	 * @param arg1
	 *            参数1
	 * @param arg2
	 *            参数2
	 */
	protected void sendMessage(int what, int arg1, int arg2) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.sendToTarget();
	}

	/**
	 * Handler发送消息
	 * 
	 * @param what
	 *            消息标记
	 * @param arg1
	 *            参数1
	 * @param arg2
	 *            参数2
	 * @param object
	 *            消息内容
	 */
	protected void sendMessage(int what, int arg1, int arg2, Object object) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = object;
		msg.sendToTarget();
	}

	/**
	 * 超时线程
	 */
	private class OverTimeThread extends Thread {
		/**
		 * Counted in seconds, since run() sleeps 1000 ms per step. The no-argument constructor
		 * keeps this default.
		 */
		private int overTime = Constants.OVER_TIME;
		/**
		 * True means keep counting. stopThread sets it false to end the loop early.
		 */
		private boolean isStop = true;

		public OverTimeThread() {

		}

		public OverTimeThread(int overTime) {
			this.overTime = overTime;
		}

		public void stopThread() {
			isStop = false;
		}

		@Override
		public void run() {
			try {
				int i = 0;
				// Example: overTime 3 sleeps three times and exits with i = 3, and 3 >= 3 posts
				// the timeout. A stop after the first sleep leaves i = 1, so nothing is posted.
				for (; (i < overTime) && isStop; i++) {
					sleep(1000);
				}
				if (i >= overTime)
					sendMessage(ActionResult.LOAD_OVER_TIME);
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deregisters from the application and hides any progress dialog. It then clears the image
		// memory cache unless a subclass turned this off with setClearMemoryCacheOnDestroy(false).
		app.removeActivity(this);
		hideProgressDialog();
		if (isClearMemoryCacheOnDestroy) {
			try {
				// 清除内存缓存图片
				CustomImageLoader.deleteMemoryCache();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置Destory时是否清除内存缓存中的图片
	 */
	protected void setClearMemoryCacheOnDestroy(boolean b) {
		isClearMemoryCacheOnDestroy = b;
	}

	/**
	 * 背景变模糊
	 */
	protected void bgshow() {
		
		android.view.WindowManager.LayoutParams show = this.getWindow().getAttributes();
		// Half-transparent window with half dimming; bgdismiss sets these back to 1 and 0.
		show.alpha = 0.5f;
		show.dimAmount = 0.5f;
		this.getWindow().setAttributes(show);
	}

	/**
	 * 背景恢复
	 */
	protected void bgdismiss() {
		android.view.WindowManager.LayoutParams hide = this.getWindow().getAttributes();
		hide.alpha = 1f;
		hide.dimAmount = 0.0f;
		this.getWindow().setAttributes(hide);
	}




	
	/**
	 * 拨打电话
	 * 
	 * @param phoneNum
	 *            - 电话号码
	 * @param name
	 *            - 楼盘/售楼部名称
	 * @param content
	 *            - 弹出框文字内容
	 * @param newhouseID
	 *            - 楼盘ID，如果是售楼部，传0
	 */
	protected void makePhoneCall(final String phoneNum, final String name,
			String content, final String newhouseID) {
		this.showNoticeDialog(NOTICE_WARN, this.getString(R.string.commom_confirm),
				content, this.getString(R.string.commom_cancle),
				this.getString(R.string.commom_confirm),
				new OnDialogButtonClickListener() {

					@Override
					public void onRight() {
						// 记录用户拨打电话行为
						new Thread() {
							public void run() {
								String phone;
								try {
									// Uses the logged-in user's phone number, or else the device's
									// own line number. With no number, or if reading it fails, the
									// call is not recorded, but the dial below still happens.
									if (app.isLogined()) {
										phone = app.user.getTelephone();
									} else {
										TelephonyManager tm = (TelephonyManager) getContext().getSystemService(TELEPHONY_SERVICE);
										phone = tm.getLine1Number(); 
									}
									if (phone == null)
										return;
									if (phone.equals(""))
										return;
								} catch (Exception e) {
									System.out
											.println("保存失败");
									return;
								}

								try {
									// Records the caller and the dialled number, with "转" turned
									// into ",,". A house ID of "0" is sent as an empty string. Any
									// failure is ignored.
									new MoreBll(getContext())
											.AddTel400(
													phone,
													phoneNum
															.replace("转", ",,"),
													newhouseID.equals("0") ? ""
															: newhouseID);
								} catch (Exception e) {
								}
							}
						}.start();

						// A null or empty number falls back to a fixed number. A number containing
						// "400" loses its dashes, "转" becomes an encoded double comma and an
						// encoded '#' is added at the end. Example: "400-111-2222转33" becomes
						// "4001112222%2c%2c33%23".
						String phoneNo = phoneNum;
						if (phoneNo == null)
							phoneNo = "90000";
						else if (phoneNo.equals(""))
							phoneNo = "90000";
						else if (phoneNo.indexOf("400") > -1) {
							phoneNo = phoneNo.replaceAll("-", "").replace("转",
									"%2c%2c");
							phoneNo = phoneNo + "%23";
						}
						Uri uri = Uri.parse("tel:" + phoneNo);
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
						System.out.println("makePhoneCall" + name + "s phone is"
								+ phoneNo);
					}

					@Override
					public void onLeft() {

					}
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this.getContext());
		// The network check runs again on every resume, so the settings dialog reappears whenever
		// the user returns while offline.
		if(!PhoneInfo.isNetworkAvailable(BaseActivity.this)){
    		showNoticeDialog(NOTICE_WARN, "网络设置", "网络未开启，是否进行设置", "去设置", this.getString(R.string.commom_cancle), networkDialogButtonClickListener);
    	}
	}

	@Override
	protected void onPause() {
		StatService.onPause(this.getContext());
		super.onPause();
	}
	
}
