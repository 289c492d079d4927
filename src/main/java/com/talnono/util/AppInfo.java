/*
 * Static helpers and two shared flags for app-wide state. They read the version and compare
 * version strings, keep settings in one private preferences file, read the start of a text stream,
 * hide the keyboard, check phone formats and look for a running service. netWorkType is written by
 * callers outside this class, and downLoadImageOrNot turns it into the downloadImage flag. The
 * settings pair stores Booleans as booleans and everything else as text, so a value must be read
 * back with a default of the matching kind.
 */
package com.talnono.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;

/**
 * 应用信息与设置：版本号、设置存取、手机号校验等。
 */
public class AppInfo {

	/** 设置文件名（FXSApplication 也直接读取其中的 oldversion） */
	private static final String SETTING_NAME = "system_setting";

	/** 当前网络类型，见 PhoneInfo.getNetWorkType */
	public static int netWorkType = PhoneInfo.NETWORK_NONE;

	/** 是否从网络下载图片，由 downLoadImageOrNot 根据网络类型决定 */
	public static boolean downloadImage = true;

	/**
	 * 取得应用版本号（versionName）
	 */
	public static String getAppVersion(Context context) {
		// Any failure, such as the package not being found, yields an empty string instead of an
		// exception.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 比较两个版本号，按“.”分段逐段按数字比（"1.0.10" 新于 "1.0.9"），缺的段当 0，不是数字的段按文字比。
	 * a 比 b 旧时小于 0，相同为 0，新时大于 0
	 */
	public static int compareVersion(String a, String b) {
		// Split on a literal dot. A null argument throws here because no null check comes first.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A missing segment counts as "0", so "1.0" and "1.0.0" compare equal.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Segments made only of digits compare as BigInteger, so very long numbers cannot
			// overflow. Otherwise plain text order applies: "2a" against "10" is positive because
			// '2' sorts after '1'. Example: "1.0.10" against "1.0.9" matches on the first two
			// segments, then 10 > 9 gives a positive result.
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
			// The first differing segment decides, and later segments are not looked at.
			if (c != 0)
				return c;
		}
		return 0;
	}

	/**
	 * 保存设置，支持 String 与 Boolean
	 */
	public static void setSettingToSharedPreferences(Context context, String key, Object value) {
		// Every key shares the one private file, so keys must be unique across the whole app.
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE).edit();
		// Booleans are stored as booleans; any other object is stored as its toString text, so an
		// Integer 5 is stored as "5".
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, value == null ? null : value.toString());
		// 退出应用时紧接着 System.exit，所以同步写入
		editor.commit();
	}

	/**
	 * 读取设置，返回值的类型与默认值相同（String 或 Boolean）
	 */
	public static Object getSettingFromSharedPreferences(Context context, String key, Object defValue) {
		// Reads from the same file the setter writes to.
		SharedPreferences sp = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		// The kind of the default picks the getter. Reading a key saved as a boolean with a String
		// default, or the other way round, fails inside SharedPreferences.
		if (defValue instanceof Boolean)
			return sp.getBoolean(key, (Boolean) defValue);
		// A non-Boolean default returns text: a default of Integer 5 comes back as the String "5",
		// not as an Integer.
		return sp.getString(key, defValue == null ? null : defValue.toString());
	}

	/**
	 * 读取文本的前 lines 行，以换行连接
	 */
	public static String readTextFile(InputStream is, int lines) throws IOException {
		// The stream is decoded as UTF-8 whatever its real encoding is.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			// Stops after the requested number of lines or at end of stream, whichever comes
			// first. A count of 0 or less returns an empty string.
			for (int i = 0; i < lines && (line = reader.readLine()) != null; i++) {
				// A newline goes between lines only, so there is never a trailing newline.
				if (i > 0)
					sb.append('\n');
				sb.append(line);
			}
		} finally {
			// Closing the reader also closes the caller's stream, even when reading fails.
			reader.close();
		}
		return sb.toString();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftKeyboard(View view) {
		// Uses the view's window token, so the view must be attached to a window for the hide to
		// have any effect.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 是否为正确的手机号：1 开头的 11 位大陆手机号
	 */
	public static boolean isCorrectPhone(String phone) {
		// Example: "13900000011" matches; "12345678901" fails on its second digit; "1390000001",
		// with ten digits, fails on length. A null phone returns false.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 报备客户用：与 isCorrectPhone 相同，但中间四位可以用 * 隐藏，如 138****1234
	 */
	public static boolean isPartCorrectPhone(String phone) {
		// Example: "138****1234" and "13812341234" both pass. "138**341234" fails because the
		// middle group must be all four digits or all four asterisks.
		return phone != null && phone.matches("1[3-9]\\d(\\d{4}|\\*{4})\\d{4}");
	}

	/**
	 * 服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the full class name exactly, so a short or relative name never matches.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className))
				return true;
		}
		return false;
	}

	/**
	 * 根据网络类型决定是否下载网络图片：没有网络时不下载，只用缓存
	 */
	public static void downLoadImageOrNot() {
		// Reads only the static netWorkType, so that field must be updated, for example from
		// PhoneInfo.getNetWorkType, before this is called.
		downloadImage = netWorkType != PhoneInfo.NETWORK_NONE;
	}
}
