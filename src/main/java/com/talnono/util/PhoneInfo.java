/*
 * Thin wrappers over system services: connectivity state and type, and screen width. Both network
 * methods go through getActiveNetwork and count a network only when it is connected.
 */
package com.talnono.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 手机信息：网络状态、屏幕宽度。
 */
public class PhoneInfo {

	/** 当前没有网络时 getNetWorkType 的返回值 */
	public static final int NETWORK_NONE = -1;

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that exists but is not connected, for example while connecting, counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：ConnectivityManager.TYPE_WIFI、TYPE_MOBILE 等，没有网络时为 NETWORK_NONE
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// The type comes from the same check, so this returns NETWORK_NONE exactly when
		// isNetworkAvailable is false.
		return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Treats a missing connectivity service like having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
