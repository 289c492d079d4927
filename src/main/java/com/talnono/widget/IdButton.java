/*
 * Button that passes an integer mark to its MarkOnClickListener, so one listener shared by list
 * rows can tell which row was clicked. Whether the listener or the mark is set first, the mark
 * reaches the listener once both are present.
 */
package com.talnono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.talnono.listener.MarkOnClickListener;

/**
 * 带标记的按钮：setMarkId 设置它的 MarkOnClickListener 的标记，点击时监听器就知道是哪一行。
 */
public class IdButton extends Button {

	private MarkOnClickListener markListener;
	private Integer markId;

	public IdButton(Context context) {
		super(context);
	}

	public IdButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// A plain OnClickListener clears the remembered mark listener, so a later setMarkId no
		// longer goes anywhere.
		markListener = l instanceof MarkOnClickListener ? (MarkOnClickListener) l : null;
		// Covers the case where setMarkId came before the listener.
		if (markListener != null && markId != null)
			markListener.setMark(markId);
	}

	public void setMarkId(int id) {
		// Kept so that a listener set later still receives the mark.
		markId = id;
		if (markListener != null)
			markListener.setMark(id);
	}
}
