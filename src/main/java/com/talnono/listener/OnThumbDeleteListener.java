/*
 * Declares one callback that receives the position of an image to delete.
 */
package com.talnono.listener;

/**
 * 单图删除
 *
 */
public interface OnThumbDeleteListener {
	public void onThumbDelete(int position);
}
