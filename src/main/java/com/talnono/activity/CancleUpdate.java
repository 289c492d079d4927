/*
 * Asks the user to confirm cancelling the update download; confirming stops the update service and
 * removes its notification, and either choice closes the screen.
 */
package com.talnono.activity;

import android.app.NotificationManager;
import android.content.Context;

import com.talnono.main.R;
import com.talnono.service.UpdateVersionService;

public class CancleUpdate extends BaseActivity {

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_cancleupdate);
		showNoticeDialog(NOTICE_WARN, "提示", "确定取消下载更新么？", "确定", "取消",
				new OnDialogButtonClickListener() {

					@Override
					public void onRight() {
						// Declining only closes the screen, and the download keeps running.
						finish();
					}
					
					@Override
					public void onLeft() {
						stopService(app.updateIntent);
						NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Removes the update notification after stopping the download service.
						notifManager.cancel(UpdateVersionService.NOTICE_ID);
						finish();
					}

				});
		
	}

}
