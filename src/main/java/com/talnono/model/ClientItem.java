/*
 * Serializable row for one client in a list; every field is kept as text. The class only stores
 * values through its accessors and does no parsing or checking.
 */
package com.talnono.model;

import java.io.Serializable;

/**
 * 客户列表里的一条客户：编号、姓名、意向楼盘、状态、佣金、是否结算、所属经纪人通行证ID。
 */
public class ClientItem implements Serializable {
	/**
	 * A fixed version id keeps the serialized form stable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private String cid;
	private String name;
	private String buildname;
	private String state;
	/**
	 * Commission is kept as the text it arrived as. Nothing here converts it to a number, so any
	 * arithmetic has to parse it first.
	 */
	private String brokerage;
	/**
	 * Settlement flag as text; this class does not define which values mean settled.
	 */
	private String isprovide;
	private String passportid;

	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBuildname() {
		return buildname;
	}
	public void setBuildname(String buildname) {
		this.buildname = buildname;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getBrokerage() {
		return brokerage;
	}
	public void setBrokerage(String brokerage) {
		this.brokerage = brokerage;
	}
	public String getIsprovide() {
		return isprovide;
	}
	public void setIsprovide(String isprovide) {
		this.isprovide = isprovide;
	}
	public void setPassportid(String passportid) {
		this.passportid = passportid;
	}
}
