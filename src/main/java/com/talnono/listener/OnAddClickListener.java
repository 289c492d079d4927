package com.talnono.listener;

public interface OnAddClickListener {
	/**
	 * All three values arrive as strings: the building's name and id, and the row position.
	 */
	public void onAddClick(String bname,String bid,String pos);
}
