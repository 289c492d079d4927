/*
 * Click listener that carries a mark object, set at construction or later; its onClick is empty,
 * so subclasses supply behaviour.
 */
package com.talnono.listener;

import android.view.View;

public class MarkOnClickListener implements View.OnClickListener{
	public Object mark;

	public MarkOnClickListener() {
		super();
	}
	
	public MarkOnClickListener(Object mark) {
		super();
		this.mark = mark;
	}

	/**
	 * Takes an int, so the mark is stored boxed as an Integer and getMark returns it as Object.
	 */
	public void setMark(int mark) {
		this.mark = mark;
	}
	
	public Object getMark() {
		return mark;
	}

	@Override
	public void onClick(View v) {
		
	}

}
