/*
 * Feeds a list whose row 0 is a profile header built from a User, while each later row shows one
 * ClientItem, so list positions sit one ahead of clientList indexes. setData, add and clear change
 * the data and call notifyDataSetChanged, after which getView rebuilds rows. The header is
 * inflated afresh on each call and never tagged; client rows keep their view holder as the tag and
 * are reused. The user's identity picks a two-column or three-column layout in both kinds of row.
 * Tapping the header's top area opens JoinFXSActivity unless the user state is "1".
 */
package com.talnono.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnono.activity.JoinFXSActivity;
import com.talnono.imageloader.CustomImageLoader;
import com.talnono.main.R;
import com.talnono.model.ClientItem;
import com.talnono.model.User;

import java.util.ArrayList;

/**
 * @Description:我的个人中心与自定义客户列表的数据适配器
 */
@SuppressLint("ResourceAsColor")
public class MyselfCustomListAdapter extends BaseAdapter
{
	private ArrayList<ClientItem> clientList;
	private Context mContext;

	private LayoutInflater inflater;
	private CustomImageLoader imageLoader;
	private User mUser;
	private int width;

	/**
	 * Shared across getView calls: it is replaced when a fresh view is built or taken from a
	 * reused row's tag, so it only describes the row being bound right now.
	 */
	private CustomListHolder customListHolder;

	private class CustomListHolder
	{
		private LinearLayout layout_up;
		private LinearLayout layout_mid;

		private TextView tv_username;
		private TextView tv_tips;
		private TextView tv_userphone;
		private TextView tv_company;
		private TextView tv_resolve;
		private TextView tv_settlement;
		private TextView tv_brokerage;
		private TextView tv_brokerageState;

		private TextView tv_customName;
		
		private ImageView img_photo;
	}

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param width
	 */
	public MyselfCustomListAdapter(Context context, int width)
	{
		mContext = context;
		clientList = new ArrayList<ClientItem>();
		inflater = LayoutInflater.from(mContext);
		
		// Stands in until setData supplies the real user; getView reads identity, state and
		// amounts from whichever user is held.
		mUser = new User();
		imageLoader = new CustomImageLoader();
		this.width = width;
	}

	/**
	 * 数据绑定
	 *
	 * @param clist
	 * @param mUser
	 */
	public void setData(ArrayList<ClientItem> clist, User mUser)
	{
		// Keeps the caller's list itself rather than a copy, so later add and clear calls change
		// that same list.
		this.clientList = clist;
		this.mUser = mUser;
		notifyDataSetChanged();
	}
	
	/**
	 * 追加数据
	 *
	 * @param clist
	 */
	public void add(ArrayList<ClientItem> clist)
	{
		this.clientList.addAll(clist);
		notifyDataSetChanged();
	}

	/**
	 * 数据清空
	 */
	public void clear()
	{
		this.clientList.clear();
		notifyDataSetChanged();
	}

	// 获得数据条数（含头部个人信息项）
	public int getCount()
	{
		// One extra for the header row, so an empty client list still yields one row.
		return clientList.size() + 1;
	}

	// 根据位置返回数据源
	public Object getItem(int position)
	{
		// Position 0 is the header and has no ClientItem; position n maps to clientList index n-1.
		if (position < 1)
		{
			return null;
		}
		else
		{
			return clientList.get(position - 1);
		}
	}

	public long getItemId(int position)
	{
		if (position < 1)
		{
			return 0;
		}
		else
		{
			// The client's cid string is parsed as an int, so a non-numeric cid throws
			// NumberFormatException.
			return Integer.parseInt(clientList.get(position - 1).getCid());
		}
	}

	/**
	 * @Description: 使用自定义布局
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A null view, or one without a tag such as the untagged header, cannot supply a holder.
		if (convertView == null || convertView.getTag() == null)
		{
			customListHolder = new CustomListHolder();
		}
		if (position == 0)
		{
			// The header is inflated on every call and left untagged, so it is never handed back
			// as a reusable client row.
			convertView = inflater.inflate(R.layout.i_myself_fragment_item, null);
			customListHolder.layout_up = (LinearLayout) convertView.findViewById(R.id.layout_up);
			customListHolder.layout_mid = (LinearLayout) convertView.findViewById(R.id.layout_mid);

			customListHolder.tv_username = (TextView) convertView.findViewById(R.id.txt_myself_name);
			customListHolder.tv_tips = (TextView) convertView.findViewById(R.id.txt_myself_tips);
			customListHolder.tv_userphone = (TextView) convertView.findViewById(R.id.txt_myself_phone);
			customListHolder.tv_company = (TextView) convertView.findViewById(R.id.txt_myself_company);
			customListHolder.tv_resolve = (TextView) convertView.findViewById(R.id.txt_myself_resolve);
			customListHolder.tv_settlement = (TextView) convertView.findViewById(R.id.txt_myself_settlement);

			customListHolder.img_photo = (ImageView) convertView.findViewById(R.id.cover_user_photo);

			// Identity "2" hides the middle column and halves the width, e.g. width 1080 gives 540
			// per column; any other identity gives three columns of 360.
			if (mUser.getIdentity().equals("2"))
			{
				int ivWidth = width / 2;
				customListHolder.layout_mid.setVisibility(View.GONE);
				convertView.findViewById(R.id.layout_2).setVisibility(View.GONE);
				convertView.findViewById(R.id.layout_1).getLayoutParams().width = ivWidth;
				convertView.findViewById(R.id.layout_3).getLayoutParams().width = ivWidth;
			}
			else
			{
				int ivWidth = width / 3;
				customListHolder.layout_mid.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layout_1).getLayoutParams().width = ivWidth;
				convertView.findViewById(R.id.layout_2).getLayoutParams().width = ivWidth;
				convertView.findViewById(R.id.layout_3).getLayoutParams().width = ivWidth;
			}

			// State "0" adds an under-review note after the name and "2" a rejected note; other
			// states leave it blank.
			String accounttips = "";
			if (mUser.getUserstate().equals("0"))
			{
				accounttips = "  [账号审核中]";
			}
			if (mUser.getUserstate().equals("2"))
			{
				accounttips = "  [账号审核不通过]";
			}
			
			customListHolder.tv_username.setText(mUser.getUsername());
			customListHolder.tv_tips.setText(accounttips);
			customListHolder.tv_userphone.setText(mUser.getTelephone());
			customListHolder.tv_company.setText(mUser.getCompany());
			// Settled and unsettled amounts are rounded to whole yuan by formateData before the
			// currency sign is added.
			customListHolder.tv_resolve.setText("¥"+ formateData(mUser.getJiesuan()));
			customListHolder.tv_settlement.setText("¥"+ formateData(mUser.getNot_jiesuan()));
			// The photo loads only when a non-empty URL is present; otherwise the layout's own
			// image stays.
			if(mUser.getPhoto() != null && !mUser.getPhoto().equals(""))
			{
				imageLoader.loadWebImage(mUser.getPhoto(), customListHolder.img_photo);
			}

			customListHolder.layout_up.setOnClickListener(new OnInfoButtonClickListener());
		}
		else
		{
			// 无可复用的客户项视图时重新创建
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = inflater.inflate(R.layout.i_mycustomitem_item, null);
				customListHolder.tv_customName = (TextView) convertView.findViewById(R.id.tv_customName);
				customListHolder.tv_brokerage = (TextView) convertView.findViewById(R.id.tv_brokerage);
				customListHolder.tv_brokerageState = (TextView) convertView.findViewById(R.id.tv_brokerageState);

				// Tagging the holder lets later calls reuse this view and its looked-up children
				// without inflating again.
				convertView.setTag(customListHolder);
				// Same column split as the header, but applied only when the row is first
				// inflated, so a reused row keeps the widths it was created with.
				if (mUser.getIdentity().equals("2"))
				{
					int ivWidth = width / 2;
					convertView.findViewById(R.id.layout_2).setVisibility(View.GONE);
					convertView.findViewById(R.id.layout_1).getLayoutParams().width = ivWidth;
					convertView.findViewById(R.id.layout_3).getLayoutParams().width = ivWidth;
				}
				else
				{
					int ivWidth = width / 3;
					convertView.findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.layout_1).getLayoutParams().width = ivWidth;
					convertView.findViewById(R.id.layout_2).getLayoutParams().width = ivWidth;
					convertView.findViewById(R.id.layout_3).getLayoutParams().width = ivWidth;
				}
			}
			else
			{
				customListHolder = (CustomListHolder) convertView.getTag();
			}
			ClientItem myCustomItem = clientList.get(position - 1);
			customListHolder.tv_customName.setText(myCustomItem.getName());
			customListHolder.tv_brokerage.setText("¥" + myCustomItem.getBrokerage());
			// Isprovide "0" shows unsettled in color comm_fz1; "1" shows settled in comm_fz2.
			customListHolder.tv_brokerageState.setText(myCustomItem.getIsprovide().equals("0") ? "未结算" : "已结算");
			if (myCustomItem.getIsprovide().equals("0"))
			{
				customListHolder.tv_brokerageState.setTextColor(mContext.getResources().getColor(R.color.comm_fz1));
			}
			else if (myCustomItem.getIsprovide().equals("1"))
			{
				customListHolder.tv_brokerageState.setTextColor(mContext.getResources().getColor(R.color.comm_fz2));
			}
		}
		return convertView;
	}

	/**
	 * Opens the join screen with the user passed as a serializable extra under "user"; a user in
	 * state "1" gets no action.
	 */
	private class OnInfoButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (!mUser.getUserstate().equals("1"))
			{
				Intent infoIntent = new Intent(mContext, JoinFXSActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", mUser);
				infoIntent.putExtras(bundle);
				mContext.startActivity(infoIntent);
			}
		}
	}

	/**
	 * Parses a decimal string and rounds half up, e.g. "12.5" becomes 13; null gives 0 and a
	 * non-numeric string throws NumberFormatException.
	 */
	private long formateData(String data)
	{
		long result = 0;
		if(data != null)
		{
			result = Math.round(Double.parseDouble(data));
		}
		return result;
	}
}
