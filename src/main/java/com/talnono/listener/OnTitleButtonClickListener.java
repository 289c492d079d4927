/*
 * Declares one no-argument callback, onButtonClick, for a title button.
 */
package com.talnono.listener;

public interface OnTitleButtonClickListener {
	public void onButtonClick();
}
