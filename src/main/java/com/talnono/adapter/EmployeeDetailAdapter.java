/*
 * Shows one user's profile as a header row at position 0, followed by one row per client with
 * name, brokerage and settlement status. Because the header takes index 0, getCount adds one, and
 * getItem and getItemId shift the position down by one, returning null and 0 for the header. The
 * header is inflated anew on every bind and never tagged, while client rows are inflated once and
 * tagged with a holder. getView uses that tag to tell a reusable client row from a header or an
 * empty slot. Both layouts split the given width into three equal columns.
 */
package com.talnono.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnono.imageloader.CustomImageLoader;
import com.talnono.main.R;
import com.talnono.model.ClientItem;
import com.talnono.model.User;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class EmployeeDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ClientItem> clientList;
	private User mUser;
	private LayoutInflater inflater;
	private CustomListHolder customListHolder;
	private CustomImageLoader imageLoader;
	private int width;

	public EmployeeDetailAdapter(Context context, int w, User user) {
		this.mContext = context;
		this.clientList = new ArrayList<ClientItem>();
		this.inflater = LayoutInflater.from(mContext);
		this.imageLoader = new CustomImageLoader();
		this.width = w;
		// The given user may be null. A null user makes the header throw when it is bound.
		this.mUser = user;
	}

	public void setData(ArrayList<ClientItem> data) {
		this.clientList = data;
		notifyDataSetChanged();
	}

	public void add(ArrayList<ClientItem> appendData) {
		this.clientList.addAll(appendData);
		notifyDataSetChanged();
	}

	public void clear() {
		this.clientList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row for the header: three clients give four rows.
		return clientList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and has no backing item.
		return position >= 1 ? clientList.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		// Client rows use the cid parsed as an int; the header's id is 0.
		return position >= 1 ? Integer.parseInt(clientList.get(position - 1)
				.getCid()) : 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made when no view is given or the given one has no holder (a recycled
		// header), so a holder already tagged on another row is never repointed.
		if (convertView == null || convertView.getTag() == null) {
			customListHolder = new CustomListHolder();
		}
		// Position 0 inflates a fresh header instead of reusing convertView, and its views live in
		// the holder fields only for this bind.
		if (position == 0) {
			convertView = inflater.inflate(R.layout.i_myself_fragment_item,
					null);
			customListHolder.layout_up = (LinearLayout) convertView
					.findViewById(R.id.layout_up);
			customListHolder.layout_mid = (LinearLayout) convertView
					.findViewById(R.id.layout_mid);
			customListHolder.tv_username = (TextView) convertView
					.findViewById(R.id.txt_myself_name);
			customListHolder.tv_tips = (TextView) convertView
					.findViewById(R.id.txt_myself_tips);
			customListHolder.tv_userphone = (TextView) convertView
					.findViewById(R.id.txt_myself_phone);
			customListHolder.tv_company = (TextView) convertView
					.findViewById(R.id.txt_myself_company);
			customListHolder.tv_resolve = (TextView) convertView
					.findViewById(R.id.txt_myself_resolve);
			customListHolder.tv_settlement = (TextView) convertView
					.findViewById(R.id.txt_myself_settlement);
			customListHolder.img_photo = (ImageView) convertView
					.findViewById(R.id.cover_user_photo);

			// Each of the three columns gets a third of the width in integer math: 1080 gives 360
			// each, while 1000 gives 333 each with 1 pixel left over.
			int w = width / 3;
			customListHolder.layout_mid.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_2)
					.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.layout_1)
					.getLayoutParams().width = w;
			convertView.findViewById(R.id.layout_2)
					.getLayoutParams().width = w;
			convertView.findViewById(R.id.layout_3)
					.getLayoutParams().width = w;

			// The tip stays empty unless userstate is "0" or "2"; both checks need a non-null
			// userstate.
			String accounttips = "";
			if (mUser.getUserstate().equals("0")) {
				accounttips = "  [账号审核中]";
			}
			if (mUser.getUserstate().equals("2")) {
				accounttips = "  [账号审核不通过]";
			}

			customListHolder.tv_username.setText(mUser.getUsername());
			customListHolder.tv_tips.setText(accounttips);
			customListHolder.tv_userphone.setText(mUser.getTelephone());
			customListHolder.tv_company.setText(mUser.getCompany());
			// Settled and unsettled amounts are rounded to whole units by formateData, so "12.5"
			// shows ¥13 and a null amount shows ¥0.
			customListHolder.tv_resolve.setText("¥"
					+ formateData(mUser.getJiesuan()));
			customListHolder.tv_settlement.setText("¥"
					+ formateData(mUser.getNot_jiesuan()));
			// The photo is loaded only for a non-empty value; otherwise the freshly inflated
			// header keeps its layout's image.
			if (mUser.getPhoto() != null && !mUser.getPhoto().equals("")) {
				imageLoader.loadWebImage(mUser.getPhoto(),
						customListHolder.img_photo);
			}
		} else {
			// Only client rows are ever tagged, so a tagged view can be rebound as a client row as
			// it is.
			if (convertView != null && convertView.getTag() != null) {
				customListHolder = (CustomListHolder) convertView.getTag();
			} else {
				// This branch runs only for a missing or untagged view, which is exactly when a
				// new holder was created at the top of getView.
				convertView = inflater.inflate(R.layout.i_mycustomitem_item,
						null);
				customListHolder.tv_customName = (TextView) convertView
						.findViewById(R.id.tv_customName);
				customListHolder.tv_brokerage = (TextView) convertView
						.findViewById(R.id.tv_brokerage);
				customListHolder.tv_brokerageState = (TextView) convertView
						.findViewById(R.id.tv_brokerageState);
				convertView.setTag(customListHolder);
				int w = width / 3;
				convertView.findViewById(R.id.layout_2)
						.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layout_1)
						.getLayoutParams().width = w;
				convertView.findViewById(R.id.layout_2)
						.getLayoutParams().width = w;
				convertView.findViewById(R.id.layout_3)
						.getLayoutParams().width = w;
			}
			// The client index is one less than the row position because of the header.
			ClientItem myCustomItem = clientList.get(position - 1);
			customListHolder.tv_customName.setText(myCustomItem.getName());
			customListHolder.tv_brokerage.setText("¥"
					+ myCustomItem.getBrokerage());
			// "0" shows 未结算 and any other value shows 已结算. The text color is set only for "0" and
			// "1", so other values keep the color the recycled view had.
			customListHolder.tv_brokerageState.setText(myCustomItem
					.getIsprovide().equals("0") ? "未结算" : "已结算");
			if (myCustomItem.getIsprovide().equals("0")) {
				customListHolder.tv_brokerageState.setTextColor(mContext
						.getResources().getColor(R.color.comm_fz1));
			} else if (myCustomItem.getIsprovide().equals("1")) {
				customListHolder.tv_brokerageState.setTextColor(mContext
						.getResources().getColor(R.color.comm_fz2));
			}
		}
		return convertView;
	}

	private class CustomListHolder {
		private LinearLayout layout_up, layout_mid;
		private TextView tv_username, tv_tips, tv_userphone, tv_company,
				tv_resolve, tv_settlement;
		private ImageView img_photo;

		private TextView tv_customName, tv_brokerage, tv_brokerageState;
	}

	/**
	 * Rounds a numeric string to the nearest whole number and gives 0 for null; a non-numeric
	 * string throws NumberFormatException.
	 */
	private long formateData(String data) {
		return data != null ? Math.round(Double.parseDouble(data)) : 0;
	}

}
