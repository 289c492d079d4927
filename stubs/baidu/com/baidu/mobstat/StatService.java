package com.baidu.mobstat;

import android.content.Context;

import java.util.logging.Logger;

/**
 * 替身：代替百度移动统计 SDK 的 com.baidu.mobstat.StatService（没有仓库提供它）。
 * 只有应用调用的三个方法：记下渠道，记录页面的进入和离开；不发送任何数据。
 */
public class StatService {

	private static final Logger LOG = Logger.getLogger("StatService");
	private static volatile String appChannel;

	public static void setAppChannel(String channel) {
		appChannel = channel;
		LOG.fine("channel " + channel);
	}

	/**
	 * Only logs; the Baidu SDK records the page visit for statistics.
	 */
	public static void onResume(Context context) {
		LOG.fine("resume " + context.getClass().getName() + " channel " + appChannel);
	}

	public static void onPause(Context context) {
		LOG.fine("pause " + context.getClass().getName());
	}
}
