/*
 * Backs a grid of upload thumbnails: data holds the images, and showData copies it with a null
 * slot appended while fewer than maxCount images exist, which getView turns into an add tile.
 * Mutators change only data, and the overridden notifyDataSetChanged rebuilds showData before
 * refreshing, so changes appear only after it is called. Thumbnail frames report deletes through
 * OnThumbDeleteListener, and the add tile reports taps through OnThumbAddListener. Images with
 * from 0 load from disc and all others from the web.
 */
package com.talnono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talnono.imageloader.CustomImageLoader;
import com.talnono.listener.MarkOnClickListener;
import com.talnono.listener.OnThumbDeleteListener;
import com.talnono.main.R;
import com.talnono.model.Image;
import com.talnono.widget.IdButton;

import java.util.ArrayList;

public class UploadPicAdapter extends BaseAdapter
{
	private ArrayList<Image> data = new ArrayList<Image>();
	/**
	 * Rows actually displayed; getCount and getView read this list, not data.
	 */
	private ArrayList<Image> showData = new ArrayList<Image>();
	private LayoutInflater inflater;
	private CustomImageLoader netImageLoader;
	private CustomImageLoader localImageLoader;
	private int maxCount;
	private OnThumbAddListener mOnThumbAddListener;
	private OnThumbDeleteListener mOnThumbDeleteListener;
	
	public UploadPicAdapter(Context context, int maxCount, OnThumbAddListener thumbAddListener, OnThumbDeleteListener thumbDeleteListener)
	{
		inflater = LayoutInflater.from(context);
		this.maxCount = maxCount;
		this.mOnThumbDeleteListener = thumbDeleteListener;
		this.mOnThumbAddListener = thumbAddListener;
		this.netImageLoader = new CustomImageLoader();
		this.localImageLoader = new CustomImageLoader();
		// Starts with no images, so the grid shows just the add tile when maxCount is above zero.
		makeShowData();
	}
	  
	public void setData(ArrayList<Image> data)
	{ 
		// Adopts the caller's list, so later add, remove and clear calls change it in place.
		this.data = data;
	}
	
	public ArrayList<Image> getData()
	{
		return data; 
	}
	
	public void addData(Image object)
	{
		data.add(object);
	}
	
	public void addData(ArrayList<Image> object)
	{
		data.addAll(object);
	}
	
	// 未达到最大数量时在末尾追加一个添加按钮（null）
	private void makeShowData()
	{
		showData.clear();
		showData.addAll(data);
		// E.g. maxCount 3 with 2 images gives 3 rows, the last being the add tile; with 3 images
		// there is no add tile.
		if (showData.size() < maxCount) showData.add(null);
	}
	
	public Image remove(int position)
	{
		return data.remove(position);
	}
	
	public void remove(Image object)
	{
		data.remove(object); 
	}
	
	public void clear()
	{
		data.clear();	
	}
	
	public int getDataCount()
	{
		return data.size();
	}
	
	/**
	 * Joins ids of web images (from 1) with commas and drops the trailing comma, e.g. ids 5 and 8
	 * give "5,8"; returns an empty string when there are none.
	 */
	public String getWebImageIds()
	{
		String ids = "";
		for (int i=0; i<data.size(); i++) 
		{
			if (data.get(i).getFrom() == 1)
				ids += data.get(i).getId()+",";
		}
		if (ids.length() > 0)
		{
			ids = ids.substring(0, ids.length()-1);
		}
		
		return ids;
	}
	
	/**
	 * Collects the images with from 0, the ones loaded from disc; returns an empty list when none
	 * match.
	 */
	public ArrayList<Image> getLocalData()
	{
		ArrayList<Image> local = new ArrayList<Image>();
		if(data.size() > 0)
		{
			for(Image image : data)
			{
				if(image.getFrom() == 0)
				{
					local.add(image);
				}
			}
			return local;
		}
		else
		{
			return local;
		}
	}
	
	@Override
	public int getCount()
	{
		return showData.size();
	}

	@Override
	public Image getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	public void notifyDataSetChanged()
	{
		makeShowData();
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Image object = showData.get(position);
		if (object != null)
		{
			if (convertView == null)
			{
				convertView  = createNormalView(position, object);
				
			}
			else
			{
				// Only thumbnail frames contain the button, so an add tile handed back for reuse
				// is replaced with a new frame.
				IdButton button = getButton(convertView, R.id.Button);
				if (button == null)
				{
					convertView = createNormalView(position, object);
				}
				else
				{
					// Updates the button's mark to this position, since the frame may have been
					// created for another row.
					button.setMarkId(position);
					ImageView imageView = (ImageView)convertView.findViewById(R.id.ImageView);
					loadImage(object, imageView);
				}
			}
		}
		else
		{
			// The add tile is inflated anew on each call rather than reused.
			convertView = createAddView();
		}
		return  convertView;
	}
	
	private View createAddView()
	{
		View convertView = inflater.inflate(R.layout.i_thumbimage_add_item, null);
		View addview = convertView.findViewById(R.id.ImageView);
		addview.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(mOnThumbAddListener!=null)
				{
					mOnThumbAddListener.onThumbAdd(v);
				}
			}
		});
		return convertView;
	}
	
	private View createNormalView(int position, Image object)
	{
		View convertView = inflater.inflate(R.layout.i_thumbimage_frame_item, null);
		IdButton button = getButton(convertView, R.id.Button);
		button.setOnClickListener(new MarkOnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The delete listener receives the button's mark cast to Integer.
				if (mOnThumbDeleteListener != null)
					mOnThumbDeleteListener.onThumbDelete((Integer)getMark());
			}
		});
		button.setMarkId(position);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.ImageView);
		loadImage(object, imageView);	
		return convertView;
	}
	
	private void loadImage(Image object, ImageView imageView)
	{
		// from 0 marks a local file; any other value is fetched from the web.
		if(object.getFrom() == 0)
		{
			localImageLoader.loadDiscImage(object.getUri(), imageView);
		}
		else
		{
			netImageLoader.loadWebImage(object.getUri(), imageView);
		}
	}
	
	private IdButton getButton(View parentView, int id)
	{
		return (IdButton)parentView.findViewById(id);
	}
	
	public interface OnThumbAddListener
	{
		public void onThumbAdd(View v);
	}
}
