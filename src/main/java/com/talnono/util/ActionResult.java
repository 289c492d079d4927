/*
 * Holds integer result codes that components use to report the outcome of loading, network and
 * upload work; the final class contains only constants.
 */
package com.talnono.util;

/**
 * @ClassName: ActionResult
 * @Description: 处理结果信息
 */
public final class ActionResult {
	/**
	 * Error codes are negative, such as DATA_ERROR -107 and NET_ERROR -106, and sit apart from the
	 * positive status codes; all values in the class are distinct.
	 */
	public static final int DATA_ERROR = -107;
	/** 成功 */
	public static final int SUCCESS = 99;
	/** 失败 */
	public static final int FAILED = 100;
	/** 网络链接失败 */
	public static final int NETWORK_ERROR = 102;
	/** 无数据 */
	public static final int NO_DATA = 105;
	
	public static final int GET_DETAIL_SUCCESS = 107;
	public static final int NET_ERROR = -106;
	public static final int NO_DATA_ERROR = 115;
	/** 超时 */
	public static final int LOAD_OVER_TIME = 117;
	/** 文件已存在 */
	public static final int IS_EXIST = 203;
	
	/** 上传成功 */
	public static final int UPLOAD_SUCCESS = 120;
	
	/** 上传成功（文字和图片）**/
	public static final int UPLOAD_SUCCESS_ALL = 119;
	
	/** 上传失败**/
	public static final int UPLOAD_FAILED = 121;
	
	public static final int UPLOAD_IMAGE_SUCCESS = 123;
	
	public static final int UPLOAD_IMAGE_FAILED = 124;
	
	public static final int UPLOAD_FINISH = 125;
	/** 无权限 **/
	public static final int NO_AUTHORITY = 127;
	
	/** 上传过程中未完成**/
	public static final int UPLOAD_IMAGE_NOT_FINISH = 126;
	
	public static final int FINISH = 202;
}
