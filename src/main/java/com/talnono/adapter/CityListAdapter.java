/*
 * Lists cities by name for a picker screen. Tapping a row stores its name and id in shared
 * preferences, sets RESULT_OK on the hosting activity and finishes it, so the context given must
 * be an Activity for the click cast to work. Rows reuse a holder kept in each view's tag, and the
 * click handler reads that same holder to show the row's red line and tick before the screen
 * closes.
 */
package com.talnono.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnono.main.R;
import com.talnono.model.IDandNAME;
import com.talnono.util.AppInfo;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<IDandNAME> cities;
	private CityListHolder holder;

	public CityListAdapter(Context context) {
		this.mContext = context;
		this.cities = new ArrayList<IDandNAME>();
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * The old list is emptied before the new reference is kept, so passing the list already held
	 * leaves the adapter empty.
	 */
	public void setDataList(ArrayList<IDandNAME> list) {
		cities.clear();
		this.cities = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the city's id string parsed as an int.
		return Integer.parseInt(cities.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IDandNAME item = cities.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.i_citylist_item, null);
			holder = new CityListHolder();
			holder.redline = (ImageView) convertView
					.findViewById(R.id.redline_color);
			holder.tickred = (ImageView) convertView
					.findViewById(R.id.img_tick);
			holder.tv_cityname = (TextView) convertView
					.findViewById(R.id.tv_cityname);
			holder.citylayout_oncheck = (RelativeLayout) convertView
					.findViewById(R.id.citylayout_oncheck);
			convertView.setTag(holder);
		} else {
			holder = (CityListHolder) convertView.getTag();
		}
		holder.tv_cityname.setText(item.getName());
		// A fresh listener on each bind captures this view and its current item, so a recycled row
		// selects the city it now shows.
		holder.citylayout_oncheck.setOnClickListener(new layoutListeners(
				convertView, item));
		return convertView;
	}

	class layoutListeners implements View.OnClickListener {
		private CityListHolder holder;
		private View convertView;
		private IDandNAME item;

		public layoutListeners(View convertView, IDandNAME item) {
			this.convertView = convertView;
			this.item = item;
			// The holder comes from the tag set when the row was inflated, so it refers to this
			// row's own widgets.
			holder = (CityListHolder) convertView.getTag();
		}

		@Override
		public void onClick(View v) {
			holder.citylayout_oncheck.setClickable(true);
			holder.redline.setVisibility(View.VISIBLE);
			holder.tickred.setVisibility(View.VISIBLE);
			// The name and id are written under "cityName" and "cityId" before the result is set
			// and the activity finishes.
			AppInfo.setSettingToSharedPreferences(mContext, "cityName",
					item.getName());
			AppInfo.setSettingToSharedPreferences(mContext, "cityId",
					item.getId());
			((Activity) mContext)
					.setResult(android.app.Activity.RESULT_OK);

			((Activity) mContext).finish();
		}
	}

	private class CityListHolder {
		private TextView tv_cityname;
		private ImageView redline, tickred;
		private RelativeLayout citylayout_oncheck;
	}
}
