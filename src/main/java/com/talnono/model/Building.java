/*
 * Full building record that extends BuildItem with pricing, property figures, contract terms and
 * contact fields, all through plain getters and setters with no checks. Only totalNumber and state
 * are ints. Every other field, prices and areas included, is a string, so callers must parse any
 * numbers themselves. Being a BuildItem subclass it is Serializable, with its own
 * serialVersionUID.
 */
package com.talnono.model;

public class Building extends BuildItem{
	/**
	 * This ID is separate from BuildItem's and is compared when a Building is deserialized, so
	 * changing it makes older serialized Building data unreadable.
	 */
	private static final long serialVersionUID = -761967195291873898L;
	private String busLine;
	private String decorate;
	private String propertyManagementFee;
	private String totalArea;
	private String plotRatio;
	private String greenRate;
	/**
	 * As an int this defaults to 0 when never set, while the string fields default to null.
	 */
	private int totalNumber;
	private String buildingType;
	private String developer;
	private String cutOffTime;
	/**
	 * This is kept apart from the inherited cooperationTime_end; both are unchecked strings.
	 */
	private String cooperationTime;
	private String commissionSettlement;
	private String encourage;
	private String trends;
	private String phone;
	private String favourable;
	/**
	 * price sits beside priceMin and priceMax, and nothing here keeps them consistent or checks
	 * that the minimum is not above the maximum.
	 */
	private String price;
	private String priceMin;
	private String priceMax;
	/**
	 * The unit is held apart from the three price strings, so any display has to combine them.
	 */
	private String priceUnit;
	/**
	 * Defaults to 0 when unset; this class assigns no meaning to particular values.
	 */
	private int state;
	private String httpPath;
	/**
	 * These are separate from the inherited buildname and bid, and nothing here copies values
	 * between the two pairs.
	 */
	private String newhouseName;// 楼盘名称
	private String newhouseId;// 楼盘id

	public String getPrice() {
		return price;
	}


	public void setPrice(String price) {
		this.price = price;
	}


	public String getFavourable() {
		return favourable;
	}


	public void setFavourable(String favourable) {
		this.favourable = favourable;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public String getTrends() {
		return trends;
	}


	public void setTrends(String trends) {
		this.trends = trends;
	}


	public String getEncourage() {
		return encourage;
	}


	public void setEncourage(String encourage) {
		this.encourage = encourage;
	}


	public String getCommissionSettlement() {
		return commissionSettlement;
	}


	public void setCommissionSettlement(String commissionSettlement) {
		this.commissionSettlement = commissionSettlement;
	}


	public String getCooperationTime() {
		return cooperationTime;
	}


	public void setCooperationTime(String cooperationTime) {
		this.cooperationTime = cooperationTime;
	}


	public String getCutOffTime() {
		return cutOffTime;
	}


	public void setCutOffTime(String cutOffTime) {
		this.cutOffTime = cutOffTime;
	}


	public String getDeveloper() {
		return developer;
	}


	public void setDeveloper(String developer) {
		this.developer = developer;
	}


	public String getBuildingType() {
		return buildingType;
	}


	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}


	public int getTotalNumber() {
		return totalNumber;
	}


	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}


	public String getGreenRate() {
		return greenRate;
	}


	public void setGreenRate(String greenRate) {
		this.greenRate = greenRate;
	}


	public String getPlotRatio() {
		return plotRatio;
	}


	public void setPlotRatio(String plotRatio) {
		this.plotRatio = plotRatio;
	}


	public String getTotalArea() {
		return totalArea;
	}


	public void setTotalArea(String totalArea) {
		this.totalArea = totalArea;
	}


	public String getPropertyManagementFee() {
		return propertyManagementFee;
	}


	public void setPropertyManagementFee(String propertyManagementFee) {
		this.propertyManagementFee = propertyManagementFee;
	}


	public String getDecorate() {
		return decorate;
	}


	public void setDecorate(String decorate) {
		this.decorate = decorate;
	}


	public String getBusLine() {
		return busLine;
	}


	public void setBusLine(String busLine) {
		this.busLine = busLine;
	}


	public String getPriceMax() {
		return priceMax;
	}


	public void setPriceMax(String priceMax) {
		this.priceMax = priceMax;
	}


	public String getPriceMin() {
		return priceMin;
	}


	public void setPriceMin(String priceMin) {
		this.priceMin = priceMin;
	}


	public String getPriceUnit() {
		return priceUnit;
	}


	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}


	public int getState() {
		return state;
	}


	public void setState(int state) {
		this.state = state;
	}


	public String getHttpPath() {
		return httpPath;
	}


	public void setHttpPath(String httpPath) {
		this.httpPath = httpPath;
	}


	public String getNewhouseName() {
		return newhouseName;
	}


	public void setNewhouseName(String newhouseName) {
		this.newhouseName = newhouseName;
	}


	public String getNewhouseId() {
		return newhouseId;
	}


	public void setNewhouseId(String newhouseId) {
		this.newhouseId = newhouseId;
	}
}
