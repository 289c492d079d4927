/*
 * On each network-change broadcast, stores the current network type in AppInfo.netWorkType and
 * then has AppInfo.downLoadImageOrNot update whether images may be downloaded.
 */
package com.talnono.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnono.util.AppInfo;
import com.talnono.util.PhoneInfo;

/**
 * 网络状态改变广播：更新当前网络类型和是否下载网络图片的决定。
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppInfo.netWorkType = PhoneInfo.getNetWorkType(context);
		AppInfo.downLoadImageOrNot();
	}
}
