/*
 * Lists employees with their name, telephone and number of reported customers. setData keeps the
 * caller's list, add and clear change that list, and each notifies the ListView so visible rows
 * rebind. Rows are inflated once, and their three text views are cached in a holder kept as the
 * view's tag, which recycled rows read back instead of looking up the views again.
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
import com.talnono.model.User;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class EmployeeListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<User> userList;
	private UserListHolder userListHolder;

	public EmployeeListAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		userList = new ArrayList<User>();
	}

	/**
	 * 设置数据 <br>
	 * 
	 * @param data
	 */
	public void setData(ArrayList<User> data) {

		// Stores the given reference, so later add and clear calls act on the caller's list.
		this.userList = data;
		notifyDataSetChanged();
	}

	/**
	 * 追加数据 <br>
	 * 
	 * @param appendData
	 */
	public void add(ArrayList<User> appendData) {

		this.userList.addAll(appendData);
		notifyDataSetChanged();
	}

	/**
	 * 清除数据 <br>
	 * 
	 */
	public void clear() {

		this.userList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 数据条数 <br>
	 * 
	 */
	@Override
	public int getCount() {

		return userList.size();
	}

	/** 获取当前条目数据 <br> */
	@Override
	public Object getItem(int position) {

		return userList.get(position);
	}

	/** 获取id <br> */
	@Override
	public long getItemId(int position) {

		// The row id is the user's passportId parsed as an int; a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(userList.get(position).getPassportId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User item = userList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.i_employeeitem_item, null);
			userListHolder = new UserListHolder();
			userListHolder.name = (TextView) convertView
					.findViewById(R.id.txt_client_clientname);
			userListHolder.tel = (TextView) convertView
					.findViewById(R.id.txt_client_buildname);
			userListHolder.customNum = (TextView) convertView
					.findViewById(R.id.txt_client_state);
			convertView.setTag(userListHolder);
		} else {
			// A recycled row reuses the holder from its tag, so the holder field only refers to
			// the row bound in this call.
			userListHolder = (UserListHolder) convertView.getTag();
		}
		userListHolder.name.setText(item.getUsername());
		userListHolder.tel.setText(item.getTelephone());
		// The count is wrapped in text, so a count of 5 shows 报备：5人.
		userListHolder.customNum.setText("报备：" + item.getCustomerNumber()
				+ "人");
		return convertView;
	}

	/** 列表ui控件储存 **/
	private class UserListHolder {
		private TextView name, tel, customNum;
	}
}
