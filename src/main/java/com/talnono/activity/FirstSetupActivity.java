/*
 * Runs a first-launch guide: a ViewPager of image pages with one indicator dot per page beneath.
 * init builds the dots from the PAGES array, so their count always matches getCount. It marks dot
 * 0, then attaches the adapter and a listener that re-marks the dot on each page change. Only the
 * last page gets a click listener. That listener opens TabActivity on tab 0 and finishes this
 * activity, so back does not return to the guide.
 */
package com.talnono.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnono.main.R;

/**
 * 首次启动引导页：左右滑动的图片页和页码圆点，点最后一页进入主界面
 */
public class FirstSetupActivity extends BaseActivity {

	/**
	 * Page images in display order; its length drives both the dot count and the adapter count.
	 */
	private static final int[] PAGES = { R.drawable.p01, R.drawable.p02, R.drawable.p03, R.drawable.p04 };

	private ViewPager pager;
	private ImageView[] dots;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_firstsetup_layout);
		pager = (ViewPager) findViewById(R.id.pager);
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		dots = new ImageView[PAGES.length];
		for (int i = 0; i < PAGES.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setPadding(8, 0, 8, 0);
			viewGroup.addView(dots[i]);
		}
		setDots(0);
		pager.setAdapter(new GuideAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}
		});
	}

	/**
	 * Sets the chosen drawable on the dot at position and the normal one on every other, e.g.
	 * position 2 of 4 leaves dots 0, 1 and 3 normal.
	 */
	private void setDots(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.icon_pageball_choose : R.drawable.icon_pageball_normal);
		}
	}

	/**
	 * 进入主界面的楼盘标签
	 */
	private void gotoHome() {
		Intent intent = new Intent(getContext(), TabActivity.class);
		intent.putExtra("index", 0);
		startActivity(intent);
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.i_first_setup_item, container, false);
			page.setImageResource(PAGES[position]);
			if (position == PAGES.length - 1) {
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoHome();
					}
				});
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem so the pager can drop pages away from the
			// current one.
			container.removeView((View) object);
		}
	}
}
