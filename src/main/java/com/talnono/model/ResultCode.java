/*
 * A default of -1 in ret and total, with empty text, lets a caller tell "nothing was parsed" apart
 * from a real answer.
 */
package com.talnono.model;

/**
 * 接口返回结果：ret 返回码，msg 信息，total 记录总数，errorcode 异常码。
 * 新建的对象表示“没有回答”：ret、total 为 -1，msg、errorcode 为空串。
 */
public class ResultCode {
	/**
	 * -1 until a response sets it, so callers must compare with the expected success code rather
	 * than test for non-zero.
	 */
	private int ret = -1;
	private String msg = "";
	private int total = -1;
	private String errorcode = "";

	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getErrorcode() {
		return errorcode;
	}
	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}
}
