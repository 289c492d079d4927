/*
 * Splash screen that stays up for at least two seconds, then opens either first setup or the tab
 * screen and finishes. init starts three workers: an AsyncTask that sleeps in checkTimeOut and
 * then picks the next screen, a thread that posts a cycling dot string every 333 ms, and a
 * 30-second timer thread that posts message 999. onHandleMessage shows a network warning dialog
 * for 999 and otherwise sets the label text.
 */
package com.talnono.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.TextView;

import com.talnono.activity.BaseActivity;
import com.talnono.activity.FirstSetupActivity;
import com.talnono.activity.TabActivity;
import com.talnono.util.AppInfo;

public class MainActivity extends BaseActivity {
	private long startTime;
	private long endTime;
	private TextView textView;
	/**
	 * Set by checkTimeOut on the background thread once the minimum delay has passed, and read by
	 * the dot thread and the handler.
	 */
	private boolean getDataOver=false;
	
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_logo_layout);
		textView =(TextView) findViewById(R.id.textView1);
		startTime = System.currentTimeMillis();
		
		new GotoHomeTask().execute("");
		new CountDownThread().start();
		new TimeOutThread().start();
	}
	
	class GotoHomeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				checkTimeOut();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A first install and a new version both go to first setup; only the new-version case
			// stores the current version as oldversion.
			if (app.isFirstSetup() || app.isVersionNew()) {
				if(app.isVersionNew()){
					AppInfo.setSettingToSharedPreferences(getApplicationContext(),"oldversion", app.appVersion);
				}
				startActivity(new Intent(getContext(), FirstSetupActivity.class));
			}  else {
				Intent intent = new Intent(getContext(), TabActivity.class);
				intent.putExtra("index", 0);
				startActivity(intent);
			}
			finish();
		}
	}
	
	class CountDownThread extends Thread{

		@Override
		public void run() {
			int i=1;
			String m = "";
			// Each pass sleeps 333 ms and moves i from 1 to 2 to 3 and back to 1, showing "..",
			// "..." and "." in turn. Because of the OR, the loop ends only once the activity is
			// finishing and the delay is done.
			while (!isFinishing()||!getDataOver) {
				try {
					Thread.sleep(333);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				switch (i) {
				case 1:
					m="..";
					i=2;
					break;
				case 2:
					m="...";
					i=3;
					break;
				case 3:
					m=".";
					i=1;
					break;
				}
				sendMessage(0, m);
			}
		}
	}
	
	class TimeOutThread extends Thread{

		/**
		 * Thirty one-second sleeps, so if the activity is still open after about 30 seconds,
		 * message 999 is posted.
		 */
		int i=30;
		@Override
		public void run() {
			super.run();
			try {
				while (!isFinishing()&&i>0) {
					i--;
					Thread.sleep(1000);
				}
				if(!isFinishing()){
					sendMessage(999);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if(msg.what==999){
			showNoticeDialog(NOTICE_WARN, "提示", "您的网络异常，请保持网络畅通后重试", "取消", "确定", new OnDialogButtonClickListener() {
				@Override
				public void onRight() {
					finish();
				}
				@Override
				public void onLeft() {
					finish();
				}
			});
		}else{
			if(!(isFinishing()&&getDataOver)){
				textView.setText((String) msg.obj);
			}
		}
	}
	
	// keeps the logo screen up for at least two seconds
	private void checkTimeOut() {
		endTime = System.currentTimeMillis();
		long time = endTime - startTime;
		if (time < 2000L) {
			try {
				Thread.sleep(2000L - time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		getDataOver=true;
	}
}
