/*
 * Shows client rows with the client name, the building name and a status badge whose text, color
 * and frame come from the client's state code. setData keeps the caller's list, add and clear
 * change that list, and each notifies the list to rebind. getView inflates a row once, caches its
 * three text views in a holder stored as the view's tag, and passes the state code to setColor for
 * the badge.
 */
package com.talnono.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnono.main.R;
import com.talnono.model.ClientItem;

import java.util.ArrayList;

/**
 * View.setBackground(Drawable) needs API level 16, and the lint check for calls newer than the
 * minimum level is suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class ClientListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<ClientItem> clientList;
	private ClientListHolder clientListHolder;

	public ClientListAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		clientList = new ArrayList<ClientItem>();
	}

	/**
	 * 设置数据 <br>
	 * 
	 * @param data
	 */
	public void setData(ArrayList<ClientItem> data) {

		this.clientList = data;
		notifyDataSetChanged();
	}

	/**
	 * 追加数据 <br>
	 * 
	 * @param appendData
	 */
	public void add(ArrayList<ClientItem> appendData) {

		this.clientList.addAll(appendData);
		notifyDataSetChanged();
	}

	/**
	 * 清除数据 <br>
	 * 
	 */
	public void clear() {

		this.clientList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 数据条数 <br>
	 * 
	 */
	@Override
	public int getCount() {

		return clientList.size();
	}

	/** 获取当前条目数据 <br> */
	@Override
	public Object getItem(int position) {

		return clientList.get(position);
	}

	/** 获取id <br> */
	@Override
	public long getItemId(int position) {

		// The row id is the client's cid string parsed as an int; a non-numeric cid throws
		// NumberFormatException.
		return Integer.parseInt(clientList.get(position).getCid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClientItem item = clientList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.i_clientitem_item, null);
			clientListHolder = new ClientListHolder();
			clientListHolder.clientname = (TextView) convertView
					.findViewById(R.id.txt_client_clientname);
			clientListHolder.buildname = (TextView) convertView
					.findViewById(R.id.txt_client_buildname);
			clientListHolder.stateTextView = (TextView) convertView
					.findViewById(R.id.txt_client_state);
			convertView.setTag(clientListHolder);
		} else {
			clientListHolder = (ClientListHolder) convertView.getTag();
		}
		clientListHolder.clientname.setText(item.getName());
		clientListHolder.buildname.setText(item.getBuildname());
		// The badge is set on every bind because the view may be recycled from a row in another
		// state.
		setColor(clientListHolder.stateTextView, item.getState());
		return convertView;
	}

	@SuppressLint("NewApi")
	private void setColor(TextView view, String state) {
		// The state is matched exactly against "0" to "5", and a null state throws here. Any other
		// code changes nothing, so the text, color and background stay as they were. States "1"
		// and "4" use the same color and frame and differ only in their text.
		if (state.equals("0")) {
			view.setText("审核中");
			view.setTextColor(mContext.getResources().getColor(
					R.color.comm_fz3));
			view.setBackground(mContext.getResources().getDrawable(
					R.drawable.shape_green_frame_white_fill_line));
		} else if (state.equals("1")) {
			view.setText("不通过");
			view.setTextColor(mContext.getResources().getColor(
					R.color.comm_bor));
			view.setBackground(mContext.getResources().getDrawable(
					R.drawable.shape_gray_frame_white_fill_line));
		} else if (state.equals("2")) {
			view.setText("报备成功");
			view.setTextColor(mContext.getResources().getColor(R.color.comm_bj));
			view.setBackground(mContext.getResources().getDrawable(
					R.drawable.shape_orange_frame_white_fill_line));
		} else if (state.equals("3")) {
			view.setText("已成交");
			view.setTextColor(mContext.getResources().getColor(
					R.color.comm_fz2));
			view.setBackground(mContext.getResources().getDrawable(
					R.drawable.shape_red_frame_white_fill_line));
		} else if (state.equals("4")) {
			view.setText("报备过期");
			view.setTextColor(mContext.getResources().getColor(
					R.color.comm_bor));
			view.setBackground(mContext.getResources().getDrawable(
					R.drawable.shape_gray_frame_white_fill_line));
		} else if (state.equals("5")) {
			view.setText("非首次进场");
			view.setTextColor(mContext.getResources().getColor(
					R.color.comm_fz1));
			view.setBackground(mContext.getResources().getDrawable(
					R.drawable.shape_blue_frame_white_fill_line));
		}
	}

	/** 列表ui控件储存 **/
	private class ClientListHolder {
		private TextView clientname, buildname, stateTextView;
	}
}
