package com.talnono.listener;

public interface OnDetailClickListener {
	/**
	 * Receives the row position of the detail to open, as a string.
	 */
	public void onDetailClick(String position);
}
