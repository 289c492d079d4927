/*
 * Screen for binding a phone number in two steps on a background worker: requesting a verification
 * code, then submitting the phone and code. Each click starts a BindingRunnable whose branch is
 * picked by isGettingVerify. It stores the server reply in rescode and sends SUCCESS or FAILED
 * with arg1 1 for the code request or 2 for the binding. onHandleMessage hides the progress
 * dialog, starts a 60 s resend countdown on a code success, and on a binding success saves the
 * number to preferences and the user object and finishes with RESULT_OK.
 */
package com.talnono.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnono.bll.LoginModelBll;
import com.talnono.main.R;
import com.talnono.model.ResultCode;
import com.talnono.util.ActionResult;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BindingPhoneActivity extends BaseActivity {

	/** 手机号输入框 */
	private EditText edt_phone;
	/** 验证码输入框*/
	private EditText edt_code;
	/** 获取验证码按钮 */
	private Button btn_getcode;

	/** 判断是否在倒计时中，防止多次点击重新获取验证码 */
	private boolean isCountDown = false;

	private BindingRunnable mBindingRunnable;
	private ExecutorService mExecutorService;
	/**
	 * Chooses the worker's branch: true requests a verification code, false submits the binding.
	 * It must be set before the worker is started.
	 */
	public boolean isGettingVerify = false;
	/**
	 * Captured on the main thread at submit time so the worker and the success handler use the
	 * same values.
	 */
	private String phone;
	private String code;
	
	/**
	 * The worker replaces this before it sends SUCCESS or FAILED, and onHandleMessage reads it
	 * after receiving that message.
	 */
	private ResultCode rescode = new ResultCode();
	
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_bindingphone_layout);
		
		setTitleTextNoShadow("绑定手机");
		// Called with null, leaving the default left-button behaviour to BaseActivity.
		onLeftButtonClick(null);
		setRightButtonVisibility(false);
		
		
		
		initView();
	}

	private void initView() {

		edt_phone = (EditText) findViewById(R.id.edt_regist_phone);
		edt_code = (EditText) findViewById(R.id.edt_regist_code);
		btn_getcode = (Button) findViewById(R.id.btn_regist_getcode);

		edt_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Exactly 11 characters enables the code field and, unless a countdown is running,
				// the get-code button. Any other length disables both.
				if (s.length() == 11) {
					edt_code.setEnabled(true);
					if (!isCountDown) {
						btn_getcode.setEnabled(true);
					} else {
						btn_getcode.setEnabled(false);
					}

				} else {
					edt_code.setEnabled(false);
					btn_getcode.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist_getcode: {
			
			// The number is validated here, but the worker reads the field again when it runs.
			if(AppInfo.isCorrectPhone(edt_phone.getText().toString().trim())){
				showProgressDialog("正在加载，请耐心等待...");
				
				isGettingVerify = true;
				
				// A new pool is made for each request; the worker sends its result through the
				// base-class Handler.
				mExecutorService = Executors.newCachedThreadPool();
				mBindingRunnable = new BindingRunnable();
				mExecutorService.execute(mBindingRunnable);
			}else{
				simpleShowToast("请输入正确的手机号码");
			}
			break;
		}
		case R.id.layout_submit: {
			phone = edt_phone.getText().toString().trim();
			code = edt_code.getText().toString().trim();
			if (!AppInfo.isCorrectPhone(phone)) {
				simpleShowToast("请输入正确的手机号码");
				break;
			}
			
			if(code.length()==0){
				simpleShowToast("验证码不能为空");
				break;
			}
			
			//提交手机绑定
			showProgressDialog("正在加载，请耐心等待...");
			
			// Cleared so the worker takes the binding branch with the phone and code captured
			// above.
			isGettingVerify=false;
			
			mExecutorService = Executors.newCachedThreadPool();
			mBindingRunnable = new BindingRunnable();
			mExecutorService.execute(mBindingRunnable);
			
			
			
			break;
		}

		default:
			break;
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Hidden first for every message routed here, whatever its what value.
		hideProgressDialog();
		switch (msg.what) {
		// what SUCCESS means success and FAILED means failure. arg1 1 is the code request and 2 is
		// the binding.
		case ActionResult.SUCCESS: // 请求成功
			switch (msg.arg1) {
			case 1:
				setVerifyCountDown();
				break;
				
			case 2:
				simpleShowToast(rescode.getMsg());
				//保存新绑定的手机号
				AppInfo.setSettingToSharedPreferences(getContext(), app.TELEPHONE, phone);
				app.user.setTelephone(phone);
				
				
				Intent in=new Intent();
				setResult(RESULT_OK, in);
				finish();
				break;

			default:
				break;
			}
			break;

		case ActionResult.FAILED: // 请求失败
			switch (msg.arg1) {
			case 1:
				simpleShowToast(rescode.getMsg());
				break;
				
			case 2:
				simpleShowToast(rescode.getMsg());
				break;

			default:
				break;
			}
			break;
			
		default:
			break;
		}
	}
	
	
	private void setVerifyCountDown() {
		simpleShowToast(rescode.getMsg());
		
		// Runs on the shared pool rather than the default serial executor, so other AsyncTasks do
		// not delay the countdown.
		new GetVerifyCountDown().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	
		isCountDown = true;
	}

	class GetVerifyCountDown extends AsyncTask<String, String, Integer> {

		/**
		 * Seconds left. With 60 the button shows 60, 59, … 1, one per second, then about 60 s
		 * later shows the retry text and is enabled again.
		 */
		int count = 60;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			btn_getcode.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(String... params) {

			while (count > 0) {
				try {
					publishProgress(count + "");
					Thread.sleep(1000);
					count--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Written from the background thread once the loop finishes, just before onPostExecute
			// runs.
			isCountDown = false;

			return 0;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			btn_getcode.setText(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			btn_getcode.setText("再次获取验证码");
			btn_getcode.setEnabled(true);
			
			isGettingVerify=false;
			
			edt_phone.setEnabled(true);
		}
	}
	
	
	private class BindingRunnable implements Runnable{

		@Override
		public void run() {
			
			if (isGettingVerify) {
				// Reads the phone field directly from this worker thread, unlike the binding
				// branch, which uses the captured phone and code.
				rescode =  new LoginModelBll(getContext()).getBindingVerifyCode(edt_phone.getText().toString().trim());
				isGettingVerify=false;
				// rescode is assigned before the message is sent, so onHandleMessage reads this
				// reply.
				if (rescode.getRet()==Constants.RET.SUCCESS) {
					//验证码
					sendMessage(ActionResult.SUCCESS,1);
				}else {
					sendMessage(ActionResult.FAILED,1);
				}
			}else {
				rescode = new LoginModelBll(getContext()).bindingPhone(phone,code);
				if (rescode.getRet()==Constants.RET.SUCCESS) {
					//绑定成功
					sendMessage(ActionResult.SUCCESS,2);
				}else {
					sendMessage(ActionResult.FAILED,2);
				}
			}
		}
		
	}

	
	
}
