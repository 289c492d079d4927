/*
 * Serializable record of the signed-in broker or company staff member, filled from login and
 * profile answers and read by the screens and the network layer. HttpUrlConnectionUtil.post reads
 * token from this object and sends it as a request header whenever it is non-empty. String fields
 * start as empty text so that equals calls on them do not fail. The exceptions are jiesuan and
 * not_jiesuan, which stay null until they are fetched. The AccountTest checks expect userstate "3"
 * for an account that has not joined yet and identity "3" after a company-type submission.
 */
package com.talnono.model;

import java.io.Serializable;

/**
 * 用户（经纪人/公司员工）。字符串初始为空串，调用处会直接对它们调用 equals。
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Session token; an empty value means no token header is sent with requests.
	 */
	private String token = "";
	/**
	 * Kept in memory with the other fields and also serialized with the object.
	 */
	private String password = "";
	/**
	 * Login account name; in the tests this equals the phone number used to register.
	 */
	private String passport = "";
	/**
	 * Server-side user id as text, for example "1001" for the seeded test account.
	 */
	private String passportId = "";
	/**
	 * Bound phone; the join form counts it as unbound while it is empty.
	 */
	private String telephone = "";
	/** 经纪人状态：0 审核中，1 已认证，2 未通过 */
	private String userstate = "";
	/** 身份：3 为公司账号 */
	private String identity = "";
	/** 是否记住密码 */
	private boolean remember;
	private String username = "";
	private String company = "";
	/**
	 * Company id as text, for example "2" for the company the test picks.
	 */
	private String companyId = "";
	private String photo = "";
	private String sex = "";
	/** 证件照片 */
	private String idpic1 = "";
	private String idpic2 = "";
	/** 成交量（已结算 / 未结算）：取到之前为 null，显示为 0 */
	private String jiesuan;
	private String not_jiesuan;
	/** 有效客户量 */
	private String customerNumber = "";

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassport() {
		return passport;
	}
	public void setPassport(String passport) {
		this.passport = passport;
	}
	public String getPassportId() {
		return passportId;
	}
	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getUserstate() {
		return userstate;
	}
	public void setUserstate(String userstate) {
		this.userstate = userstate;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public boolean isRemember() {
		return remember;
	}
	public void setRemember(boolean remember) {
		this.remember = remember;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getIdpic1() {
		return idpic1;
	}
	public void setIdpic1(String idpic1) {
		this.idpic1 = idpic1;
	}
	public String getIdpic2() {
		return idpic2;
	}
	public void setIdpic2(String idpic2) {
		this.idpic2 = idpic2;
	}
	public String getJiesuan() {
		return jiesuan;
	}
	public void setJiesuan(String jiesuan) {
		this.jiesuan = jiesuan;
	}
	public String getNot_jiesuan() {
		return not_jiesuan;
	}
	public void setNot_jiesuan(String not_jiesuan) {
		this.not_jiesuan = not_jiesuan;
	}
	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
}
