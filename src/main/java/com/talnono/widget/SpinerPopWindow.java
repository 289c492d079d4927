/*
 * Popup window that lists strings through a NormalSpinerAdapter and reports the chosen position to
 * an IOnItemSelectListener. The constructor inflates the list layout once and wires item clicks to
 * this window. refreshData replaces the items and the highlighted index. showAsDropDown refreshes
 * the adapter before showing. A click dismisses the window, records the selection and then tells
 * the listener.
 */
package com.talnono.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talnono.adapter.AbstractSpinerAdapter;
import com.talnono.adapter.NormalSpinerAdapter;
import com.talnono.main.R;

import java.util.List;

/**
 * 下拉选择窗口：点一项就报告它的序号并关闭。
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	/**
	 * @param type 调用方的标识，各处的下拉窗口外观相同
	 */
	public SpinerPopWindow(Context context, int type) {
		// type is accepted but not used, so every caller gets the same window.
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.c_spiner_window_area_layout, null);
		setContentView(view);
		// Wraps its content, so the popup is as wide as the list's longest item.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so the popup takes key input and a touch outside it
		// closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background, so only the layout's own drawing is visible.
		setBackgroundDrawable(new ColorDrawable(0));
		ListView listView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new NormalSpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// 列表可能在 refreshData 之后被调用方改过
		mAdapter.notifyDataSetChanged();
		super.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismissed before the callback, so the listener sees the window already closed.
		dismiss();
		// The highlight moves to the clicked row, and the next showing starts from it.
		mAdapter.setSelectItem(pos);
		// The position is an index into the list given to refreshData.
		if (mItemSelectListener != null)
			mItemSelectListener.onItemClick(pos);
	}
}
