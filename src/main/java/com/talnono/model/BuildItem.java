/*
 * Serializable holder for a building listing's core fields. Every field is a string with a plain
 * getter and setter and no validation, and Building extends it, so both classes share these
 * fields.
 */
package com.talnono.model;

import java.io.Serializable;

public class BuildItem implements Serializable{
	/**
	 * Java serialization checks this ID when reading, so changing it makes data written earlier
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 8860859392478728792L;
	private String bid;
	private String brokerage;
	private String img;
	private String buildname;
	private String areaaddress;
	/**
	 * The time fields are raw strings, so no date format or ordering is enforced on them.
	 */
	private String cooperationTime_end;
	private String aheadOfTime;
	private String effectiveTime;
	private String filingRules;
	
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getBrokerage() {
		return brokerage;
	}
	public void setBrokerage(String brokerage) {
		this.brokerage = brokerage;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getBuildname() {
		return buildname;
	}
	public void setBuildname(String buildname) {
		this.buildname = buildname;
	}
	
	public String getAreaaddress() {
		return areaaddress;
	}
	public void setAreaaddress(String areaaddress) {
		this.areaaddress = areaaddress;
	}
	public String getCooperationTime_end() {
		return cooperationTime_end;
	}
	public void setCooperationTime_end(String cooperationTime_end) {
		this.cooperationTime_end = cooperationTime_end;
	}
	public String getAheadOfTime() {
		return aheadOfTime;
	}
	public void setAheadOfTime(String aheadOfTime) {
		this.aheadOfTime = aheadOfTime;
	}
	public String getEffectiveTime() {
		return effectiveTime;
	}
	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
	public String getFilingRules() {
		return filingRules;
	}
	public void setFilingRules(String filingRules) {
		this.filingRules = filingRules;
	}
}
