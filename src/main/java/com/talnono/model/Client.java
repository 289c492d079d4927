/*
 * Client record that extends ClientItem with phone, visit, report and status fields, each a string
 * with plain accessors.
 */
package com.talnono.model;

public class Client extends ClientItem {
	private static final long serialVersionUID = 1L;
	private String phone;// 客户电话
	/**
	 * The dates are kept as unformatted strings, so no parsing or ordering between attendtime and
	 * reporttime is enforced here.
	 */
	private String attendtime;// 到访日期
	private String reporttime;// 报备时间
	private String providetime;// 报备
	private String customeStateInfo;// 客户状态

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAttendtime() {
		return attendtime;
	}

	public void setAttendtime(String attendtime) {
		this.attendtime = attendtime;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

	public String getProvidetime() {
		return providetime;
	}

	public void setProvidetime(String providetime) {
		this.providetime = providetime;
	}

	public String getCustomeStateInfo() {
		return customeStateInfo;
	}

	public void setCustomeStateInfo(String customeStateInfo) {
		this.customeStateInfo = customeStateInfo;
	}
}
