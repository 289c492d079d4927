package com.talnono.log;

import com.talnono.util.Constants;

/**
 * 日志：只在 Constants.DEBUG_OUTPUT 为 true 时交给 android.util.Log 输出。
 */
public class Log {

	public static void d(String tag, String msg) {
		// When the flag is off, messages are dropped rather than buffered.
		if (Constants.DEBUG_OUTPUT)
			android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (Constants.DEBUG_OUTPUT)
			android.util.Log.i(tag, msg);
	}
}
