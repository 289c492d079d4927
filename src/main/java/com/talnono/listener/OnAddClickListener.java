package com.talnono.listener;

public interface OnAddClickListener {
	/**
	 * All three values arrive as strings; ishistory is not parsed here.
	 */
	public void onAddClick(String usercode,String buildid,String ishistory);
}
