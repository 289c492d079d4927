/*
 * Feeds a ListView with building rows, each showing a rounded brokerage figure, the area, the name
 * and a web image sized from a width given at construction. setData replaces the list reference,
 * add appends to that list and clear empties it, and each then notifies the list so getView
 * rebinds the visible rows. Clicks on the add area go to the add listener with the building name,
 * bid and row position. Clicks on the image or the name go to the detail listener with the row
 * position. The add area is hidden when the stored "identity" setting is "3".
 */
package com.talnono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnono.imageloader.CustomImageLoader;
import com.talnono.listener.OnAddClickListener;
import com.talnono.listener.OnDetailClickListener;
import com.talnono.main.R;
import com.talnono.model.BuildItem;
import com.talnono.util.AppInfo;

import java.util.ArrayList;

public class BuildingListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<BuildItem> buildList;
	private BuildListHolder buildListHolder;
	private OnAddClickListener addClickListener;
	private OnDetailClickListener detailClickListener;
	private CustomImageLoader imageLoader;
	/**
	 * Width given by the caller; each row's image area is sized from it in getView.
	 */
	private int width;

	public BuildingListAdapter(Context context,
			OnDetailClickListener detailClickListener,
			OnAddClickListener addClickListener, int mwidth) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		buildList = new ArrayList<BuildItem>();
		this.detailClickListener = detailClickListener;
		this.addClickListener = addClickListener;
		this.imageLoader = new CustomImageLoader();
		this.width = mwidth;
	}

	/**
	 * 设置数据 <br>
	 * 
	 * @param data
	 */
	public void setData(ArrayList<BuildItem> data) {

		// Keeps the caller's list itself, not a copy, so later add and clear calls change that
		// same list.
		this.buildList = data;
		notifyDataSetChanged();
	}

	/**
	 * 追加数据 <br>
	 * 
	 * @param appendData
	 */
	public void add(ArrayList<BuildItem> appendData) {

		// Appends to whatever list is currently held, which after setData is the caller's list.
		this.buildList.addAll(appendData);
		notifyDataSetChanged();
	}

	/**
	 * 清除数据 <br>
	 * 
	 */
	public void clear() {

		this.buildList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 数据条数 <br>
	 * 
	 */
	@Override
	public int getCount() {

		return buildList.size();
	}

	/** 获取当前条目数据 <br> */
	@Override
	public Object getItem(int position) {

		return buildList.get(position);
	}

	/** 获取id <br> */
	@Override
	public long getItemId(int position) {

		// The row id is the building's bid string parsed as an int; a non-numeric bid throws
		// NumberFormatException.
		return Integer.parseInt(buildList.get(position).getBid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuildItem item = buildList.get(position);
		// Only a new row inflates the layout and looks up its views. A recycled row takes the
		// holder stored in its tag, and the holder field only points at the row being bound in
		// this call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.i_builditem_item, null);
			buildListHolder = new BuildListHolder();
			buildListHolder.brokerage = (TextView) convertView
					.findViewById(R.id.txt_builditem_brokerage);
			buildListHolder.layout_add = (RelativeLayout) convertView
					.findViewById(R.id.Add_View);
			buildListHolder.img = (ImageView) convertView
					.findViewById(R.id.img_builditem_img);
			buildListHolder.layout_img = (RelativeLayout) convertView
					.findViewById(R.id.Img_View);
			buildListHolder.areaTextView = (TextView) convertView
					.findViewById(R.id.txt_builditem_area);
			buildListHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.txt_builditem_buildname);
			convertView.setTag(buildListHolder);
		} else {
			buildListHolder = (BuildListHolder) convertView.getTag();
		}
		// The brokerage string is parsed and rounded: "1499.6" shows 最高1500元/套, while anything
		// that rounds to 0, such as "0.4", shows -- in place of the number.
		buildListHolder.brokerage
				.setText("最高"
						+ (Math.round(Double.parseDouble(item.getBrokerage())) == 0 ? "--"
								: Math.round(Double.parseDouble(item
										.getBrokerage()))) + "元/套");
		buildListHolder.areaTextView.setText("[" + item.getAreaaddress() + "]");
		buildListHolder.nameTextView.setText(item.getBuildname());

		// The image area is 30 narrower than the width, and its height is width*5/11 in integer
		// math; a width of 1080 gives 1050 by 490.
		buildListHolder.layout_img.getLayoutParams()
				.width = width - 30;
		buildListHolder.layout_img.getLayoutParams().height = width * 5 / 11;

		imageLoader.loadWebImage(item.getImg(), buildListHolder.img);

		// The setting is read on every bind and defaults to "1" when unset. For any identity but
		// "3", a new listener with this row's name, bid and position replaces the old one, so a
		// recycled view reports its current item.
		if (AppInfo.getSettingFromSharedPreferences(mContext, "identity", "1")
				.equals("3")) {
			buildListHolder.layout_add.setVisibility(View.GONE);
		} else {
			buildListHolder.layout_add.setOnClickListener(new addButtonListener(
					item.getBuildname(), item.getBid(), position + ""));
		}
		// The image and the name each get their own listener carrying the position as a string.
		buildListHolder.img.setOnClickListener(new detailButtonListener(position
				+ ""));
		buildListHolder.nameTextView
				.setOnClickListener(new detailButtonListener(position + ""));
		return convertView;
	}

	/** 列表ui控件储存 **/
	private class BuildListHolder {
		private RelativeLayout layout_img, layout_add;
		private TextView brokerage, areaTextView, nameTextView;
		private ImageView img;
	}

	/**
	 * Captures one row's values at bind time; onClick does nothing when no add listener was given.
	 */
	class addButtonListener implements View.OnClickListener {
		private String name, id, pos;

		public addButtonListener(String bname, String bid, String position) {
			this.name = bname;
			this.id = bid;
			this.pos = position;
		}

		@Override
		public void onClick(View v) {
			if (addClickListener != null) {
				addClickListener.onAddClick(name, id, pos);
			}
		}
	}

	/**
	 * Holds only the row position as a string, which the receiver must map back to the data
	 * itself.
	 */
	class detailButtonListener implements View.OnClickListener {
		private String pos;

		public detailButtonListener(String position) {
			this.pos = position;
		}

		@Override
		public void onClick(View v) {
			if (detailClickListener != null) {
				detailClickListener.onDetailClick(pos);
			}
		}
	}
}
