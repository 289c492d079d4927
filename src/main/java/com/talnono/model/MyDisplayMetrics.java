/*
 * Plain public-field holder for screen sizes in pixels, plus density and scaled density.
 */
package com.talnono.model;

public class MyDisplayMetrics {
	
	/** 真实分辨率 */
	public int displayWidth;
	public int displayHeight;
	
	/** 屏幕显示尺寸 */
	public int widthPixels;
	public int heightPixels;
	
	public float density;
	public float scaledDensity;
	
	public MyDisplayMetrics() {
		super();
	}
}
