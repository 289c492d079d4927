package com.talnono.listener;

public interface OnDetailClickListener {
	/**
	 * Receives the url of the detail to open.
	 */
	public void onDetailClick(String url);
}
