/*
 * Plain holder for a city's numeric id and its name; it has accessors only and no other logic.
 */
package com.talnono.model;

/**
 * 城市（站点）。
 */
public class City {
	/**
	 * Numeric id, unlike IDandNAME, which keeps ids as strings.
	 */
	private int cityId;
	private String cityName;

	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
