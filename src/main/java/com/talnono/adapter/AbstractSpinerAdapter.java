/*
 * Base adapter for dropdown options. It shows each item's String.valueOf text in one TextView and
 * colours the selected row differently. refreshData swaps in the caller's list, or an empty one
 * for null. setSelectItem records the selected index and redraws.
 */
package com.talnono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnono.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选项的适配器，每行显示数据的 toString()，选中的一行用醒目的颜色。
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/**
	 * 选项点击回调，pos 为选项的序号
	 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	/**
	 * Selected index; a value outside the list highlights no row.
	 */
	private int mSelectItem;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 设置数据与选中项；保留列表本身，调用方之后改动列表再刷新即可
	 */
	public void refreshData(List<T> objects, int selIndex) {
		// The caller's list is kept, not copied, so later changes to it appear on the next
		// notifyDataSetChanged.
		mObjects = objects == null ? new ArrayList<T>() : objects;
		setSelectItem(selIndex);
	}

	public void setSelectItem(int selIndex) {
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A row handed back by the list is reused; a new one is inflated only when none is given.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.c_spiner_item_layout, parent, false);
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		// String.valueOf shows "null" for a null item instead of throwing.
		textView.setText(String.valueOf(getItem(pos)));
		textView.setTextColor(mContext.getResources().getColor(pos == mSelectItem ? R.color.comm_fz1 : R.color.comm_fz2));
		return convertView;
	}
}
