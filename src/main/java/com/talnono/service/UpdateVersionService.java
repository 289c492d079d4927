/*
 * Downloads an app update package on a background thread, shows its progress in a custom
 * notification, then opens the system package installer on the saved file. onCreate builds the
 * notification and the target path, and onStart launches a thread that runs downloadRunnable. That
 * thread never touches the notification itself; it posts integer codes through sendMessage to
 * handler, which runs the matching notification method on the thread that created the service. The
 * fields maxlen, total and time are shared by both threads, and onDestroy sets isCancle to stop
 * the copy loop.
 */
package com.talnono.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import com.talnono.activity.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.talnono.activity.CancleUpdate;
import com.talnono.bll.MoreBll;
import com.talnono.log.Log;
import com.talnono.main.R;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: UpdateVersionService
 * @Description: 更新apk版本service
 */
@SuppressLint("HandlerLeak")
public class UpdateVersionService extends Service {
	private final String TAG = "UpdateVersionService";
	String fileFullPathString = "";
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Binder updateBinder = null;
	/**
	 * Marked volatile so the download thread sees the value that onDestroy sets on the other
	 * thread.
	 */
	private volatile boolean isCancle = false;
	/**
	 * These codes travel in Message.arg1 and are dispatched by handler.
	 */
	public static final int NOTIFY_MESSAGE = 10;
	public static final int NOTIFY_PROGRESS = 12;
	public static final int INSTALL = 13;
	public static final int FAILED = 14;
	public static final int UPDATE_IS_EXISTS = 15;
	public static final int NOTICE_ID = 1002;
	/**
	 * Filled from getContentLength, so it is -1 when the server sends no length.
	 */
	private int maxlen = 0;
	/**
	 * Running byte count that the download thread adds to and refreshProgress reads.
	 */
	private int total = 0;
	/**
	 * Time of the last progress post, used to limit progress messages to about one every 500 ms.
	 */
	private long time = 0;
	/**
	 * Makes a tap on the notification open CancleUpdate, and shows "0%" only when a length is
	 * known.
	 */
	private void startDownload() {
		Intent intent = new Intent(this, CancleUpdate.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.contentIntent = contentIntent;
		notification.contentView.setTextViewText(R.id.titleText, getText(R.string.update_notification_title) + (maxlen > 0 ? "0%" : ""));
		
		Log.d(TAG, "max:" + maxlen);
		time = System.currentTimeMillis();
		// 服务器没给长度（maxlen 为 -1）时进度条不定
		notification.contentView.setProgressBar(R.id.updateBar, maxlen, 0, maxlen <= 0);
		notificationManager.notify(NOTICE_ID, notification);
	}
	
	private void refreshProgress() {
		// The cast to float avoids integer division: total 512000 and maxlen 2048000 give 0.25 ×
		// 100 = 25.
		int percent = (int) (((float)total / maxlen) * 100);
		Log.d(TAG, "当前下载:" + total);
		Log.d(TAG, "下载百分比:" + percent);
		// 不知道总长度时不显示百分比
		notification.contentView.setTextViewText(R.id.titleText, "" + getText(R.string.update_notification_title) + (maxlen > 0 ? percent + "%" : ""));
		notification.contentView.setProgressBar(R.id.updateBar, maxlen, total, maxlen <= 0);
		notificationManager.notify(NOTICE_ID, notification);
	}
	
	/**
	 * Swaps in the finished icon and replaces the custom view with standard text whose tap intent
	 * is an empty Intent.
	 */
	private void downLoadFailed() {
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.setLatestEventInfo(getApplicationContext(), "房产经纪助手", "下载失败，请重试。",
				PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0));
		notificationManager.notify(NOTICE_ID, notification);
		stopSelf();
	}
	
	private void complete() {
		File file = new  File(fileFullPathString); 
		PendingIntent contentIntent = null;
		// Tapping the notification opens the installer only if the file exists; otherwise the tap
		// intent is empty.
		if (file.exists()) {
			Intent intent = new Intent(); 
			intent.setAction(Intent.ACTION_VIEW);  
			Uri uri = Uri.fromFile(file);  
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		} else {
			contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
		}
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.setLatestEventInfo(getApplicationContext(), "房产经纪助手", "下载完成,点击可进行安装更新", contentIntent);
		notificationManager.notify(NOTICE_ID, notification);
		// startInstall also cancels NOTICE_ID, so the completion notice is removed once the
		// installer is launched.
		startInstall(file);
		stopSelf();
	}
	
	private void startInstall(File file) {
		Intent intent = new Intent(); 
		intent.setAction(Intent.ACTION_VIEW);  
		Uri uri = Uri.fromFile(file);  
		intent.setDataAndType(uri,"application/vnd.android.package-archive");
		// NEW_TASK is needed because a Service context has no activity task to start into.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		notificationManager.cancel(NOTICE_ID);
		stopSelf();
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the service, and all notification updates run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on arg1 rather than what; unmatched codes are ignored.
			switch (msg.arg1) {
			case NOTIFY_MESSAGE:
				Log.d(TAG, "开始下载");
				startDownload();
				break;
			case NOTIFY_PROGRESS:
				Log.d(TAG, "刷新进度条：每隔0.5秒");
				refreshProgress();
				break;
			case INSTALL:
				Log.d(TAG, "下载完成");
				complete();
				break;
			case FAILED:
				Log.d(TAG, "下载失败");
				downLoadFailed();
				break;
			// A matching cached file skips the download and goes straight to the installer.
			case UPDATE_IS_EXISTS:
				Log.d(TAG, "文件已存在");
				File file = new  File(fileFullPathString); 
				startInstall(file);
				break;
			}
		}
	};
	
	private Runnable downloadRunnable = new Runnable() {
		public void run() {
			InputStream is = null;
			OutputStream os = null;
			HttpURLConnection httpURLConnection = null;
			String channelPath = "";
			AssetManager am = getAssets();
			try { 
				MoreBll mBll = new MoreBll(getApplicationContext());
				// Resolves the URL from the channel text in the asset file; an IOException from
				// reading it falls back to the update_app_url resource.
				channelPath = mBll.channelPath(AppInfo.readTextFile(am.open(Constants.SETTING_TXT_NAME),4).trim());
		     } catch (IOException e) {
		    	  channelPath = getResources().getString(R.string.update_app_url);
		     }
			
			Log.d(TAG,"下载路径：" + channelPath);
			try {
				createFolder();
				File file = new File(fileFullPathString);
				URL url = new URL(channelPath);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(20000);
			    // Read before the file check so that both the reuse test and startDownload have
			    // the length.
			    maxlen = httpURLConnection.getContentLength();
			    
			    if (file.exists()) {
			    	// The cached file is reused only when its size equals the server length (for
			    	// example both 2048000); any other size is downloaded again and overwritten.
			    	if (maxlen == file.length()) {
			    		httpURLConnection.disconnect();
			    		sendMessage(UPDATE_IS_EXISTS);
						return;
			    	} else {
			    		/* Log输出 */
						Log.i(TAG, file.length() + "");
			    	}
			    } 
		    	// Posted after maxlen is set, so startDownload can choose between a percent and an
		    	// indeterminate bar.
		    	sendMessage(NOTIFY_MESSAGE);
			    is = httpURLConnection.getInputStream();						
				os = new FileOutputStream(file);
							
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] bytes = new byte[1024];
				int len = 0;
									
				// isCancle is checked after each read, so cancelling stops at the next 1024-byte
				// chunk and that chunk is not written.
				while ((len = bis.read(bytes)) != -1 && !isCancle) {
					os.write(bytes, 0, len);
					total += len;

					if (System.currentTimeMillis() - time > 500) {
						time = System.currentTimeMillis();
						sendMessage(NOTIFY_PROGRESS);
					}
				}
								
				os.close();			 
				bis.close(); 
				is.close();
				httpURLConnection.disconnect();
					
				// When cancelled, returns without INSTALL and leaves the partial file in place.
				if (isCancle) {
					return;
				}
				sendMessage(INSTALL);
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(FAILED);
			} finally {
				// 出错时也关掉文件和输入流
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
		}
	};
	
	/**
	 * mkdirs also creates any missing parent folders; exceptions are swallowed.
	 */
	public static void createFolder() {
		File dirFile = new File(Constants.getImageCacheDir());
		try {
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		} catch (Exception e) {}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return updateBinder;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Starts with the system download icon and a ticker text, and later gets the custom
		// layout.
		notification = new Notification(android.R.drawable.stat_sys_download, "更新下载中", System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.m_update_notificaton);
		notification.contentView = contentView;

		Intent intent = new Intent(this, TabActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.contentIntent = contentIntent;
		notificationManager.notify(NOTICE_ID, notification);
		// The same path is used both to check for a cached download and as the write target.
		fileFullPathString = Constants.getImageCacheDir() + "/talnono.apk";
		isCancle = false;
	}
	
	@Override
	public void onDestroy() {
		// Only sets the flag; the download thread is not interrupted and exits at its next loop
		// check.
		isCancle = true;
		super.onDestroy();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		// Each start request launches a separate download thread.
		new Thread(downloadRunnable).start();
	}
	
	private void sendMessage(int s) {
		// obtainMessage reuses a pooled Message that is already targeted at handler.
		Message msg = handler.obtainMessage();
		msg.arg1 = s;
		handler.sendMessage(msg);
	}

}
