/*
 * Holds app-wide settings: a debug switch, the request time limit, the default city, the channel
 * asset name, the default screen size, the service and image addresses, the server return codes
 * and the local cache directory. uiWidth and uiHeight are mutable statics, unlike the other
 * values.
 */
package com.talnono.util;

import android.os.Environment;

import java.io.IOException;

/**
 * @描述：定义常量.
 */
public class Constants {

	/** 调试时为true,在正式发布或打包时为false. */
	public static final boolean DEBUG_OUTPUT = false;
	
	/** http请求过程时间 */
	public static final int OVER_TIME = 60;

	/** 默认城市名称 */
	public static final String CITY_NAME_DEFAULT = "南宁站";
	
	/**
	 * Kept as a String, not a number, so it can be placed directly into text such as a request.
	 */
	public static final String CITY_ID_DEFAULT = "1";
	
	/**
	 * UpdateVersionService reads this asset to choose the download channel.
	 */
	public static final String SETTING_TXT_NAME = "AppChannel.txt";
	
	/** 界面宽度 */
	public static int uiWidth = 480;

	/** 界面高度 */
	public static int uiHeight = 800;
	

	/** 应用协议地址 */
	public static final String URL_AGREEMENT = "http://m.realty-portal.example/fxs/Agreement.aspx";

	/** 存放应用中的地址实体类. */
	public class Urls {
		
		/** 接口地址. */
		public static final String INTERFACE_URL = "https://api.realty-portal.example/api/";
		
		/** 第一个接口目录. */
		public static final String FIRST_URL_ONE = "fxs/";

		/** 楼盘目录. */
		public static final String SECOND_URL_LOUPAN = "LouPan/";
		
		/** 推荐目录. */
		public static final String SECOND_URL_TUIJIAN = "TuiJian/";
		
		/** 经纪人.*/
		public static final String SECOND_URL_JINGJIREN = "JingJiRen/";
		
		/**发送内容的目录**/
		public static final String SECOND_URL_COMPANY = "Company/";
		
	}
	

	/** 返回代码. */
	public class RET {
		/** 成功. */
		public static final int SUCCESS = 0;
		/** 内部逻辑错误. */
		public static final int INSIDERROR = 3;
		/** 其他错误. */
		public static final int OTHERERROR = 4;
		/** 无具体数据. */
		public static final int NORECODE = 5;
	}

	
	/** 本地使用的目录名称. */
	public static final String LOCAL_PIC_DIRNAME = "local-pic";
	
	/**
	 * Returns the canonical external storage path with a hidden folder appended; if
	 * getCanonicalPath throws, it returns null, and string concatenation with that null, as in
	 * UpdateVersionService's "/talnono.apk" path, yields "null/talnono.apk".
	 */
	public static String getImageCacheDir() {
		String path = null;
		try {
			path = Environment.getExternalStorageDirectory().getCanonicalPath()
			+ "/" + ".talnono";
		} catch (IOException e) {
		}
		return path;
	}
	
	/** 存放图片的网络路径 */
	public static final String IMG_LOCATION = "http://image.realty-media.example/";
	
	/** 存放缩略图图片的网络路径 */
	public static final String IMG_THUMB_LOCATION = "http://appimage.realty-media.example/";
	
	/** 每页数量 */
	public static final int PAGE_SIZE = 10;
	
}
