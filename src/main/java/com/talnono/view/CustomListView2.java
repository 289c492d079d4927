/*
 * ListView with a pull-down refresh header and a tap-or-scroll "load more" footer, both built in
 * code and added once in init. onTouchEvent resizes the header while the user drags at the top,
 * and when the finger lifts it either starts a refresh or collapses the header. Scroll callbacks
 * and footer taps start a load-more. The mRefreshing and mLoading flags, together with the
 * footer's shown flag, stop the two operations from overlapping. The owner reports the outcome
 * through stopRefresh, showMoreFootView and stopLoadMore. Until one of these runs, the matching
 * flag stays set and blocks further requests.
 */
package com.talnono.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnono.listener.ListViewListener;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * 刷新头部始终是第一行（所以调用方用 position-1），加载更多在最后一行；两者都在代码里生成。
 */
public class CustomListView2 extends ListView implements AbsListView.OnScrollListener {

	/** 拉动距离的阻尼 */
	private static final float PULL_RATE = 1.8f;

	/**
	 * Header and footer are created in init and never replaced, so the getters always return the
	 * same views.
	 */
	private HeaderView mHeaderView;
	private FooterView mFooterView;
	private ListViewListener mListener;
	/**
	 * Both pull features start enabled.
	 */
	private boolean mPullRefresh = true;
	private boolean mPullLoad = true;
	/**
	 * True from startRefresh until stopRefresh. While set it blocks both dragging and load-more.
	 */
	private boolean mRefreshing;
	/**
	 * True from startLoadMore until showMoreFootView or stopLoadMore.
	 */
	private boolean mLoading;
	/**
	 * -1 means no touch is being tracked. It is reset whenever a gesture ends, so the next move
	 * starts from its own position.
	 */
	private float mLastY = -1;
	/**
	 * Kept so that onScroll can ignore calls made while the list is idle.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	public CustomListView2(Context context) {
		super(context);
		init(context);
	}

	public CustomListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = new HeaderView(context);
		// Added with no data and not selectable, so taps on the header never reach item click
		// listeners.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new FooterView(context);
		// Tapping the footer goes through the same guards as scrolling to the bottom.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// The footer starts collapsed and marked not shown, so no load-more can happen until
		// showMoreFootView.
		mFooterView.hide();
		setOnScrollListener(this);
	}

	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	public FooterView getFooterView() {
		return mFooterView;
	}

	public void setOnListViewListener(ListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 是否允许下拉刷新（头部仍是第一行，只是拉不出来）
	 */
	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		// Collapses a header that is already pulled out; it does not cancel a refresh that is
		// running.
		if (!enable)
			mHeaderView.setVisibleHeight(0);
	}

	/**
	 * 是否允许加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		// Disabling also hides the footer, which in turn blocks startLoadMore through its shown
		// check.
		mPullLoad = enable;
		if (!enable)
			mFooterView.hide();
	}

	/**
	 * 还有下一页：显示“加载更多”
	 */
	public void showMoreFootView() {
		// Clears the loading flag even when pull-load is disabled and the footer stays hidden.
		mLoading = false;
		if (mPullLoad) {
			mFooterView.setState(false);
			mFooterView.show();
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// Resets the text to "pull down" before collapsing, so the next pull starts in the normal
		// state.
		mRefreshing = false;
		mHeaderView.setState(HeaderView.STATE_NORMAL);
		mHeaderView.setVisibleHeight(0);
	}

	/**
	 * 加载结束（没有下一页或出错），收起底部
	 */
	public void stopLoadMore() {
		// Hiding sets shown to false, so no further load-more starts until showMoreFootView.
		mLoading = false;
		mFooterView.hide();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that arrives without a down event, for example after a child took the down,
			// uses its own position as the starting point.
			if (mLastY == -1)
				mLastY = ev.getRawY();
			// Raw screen coordinates keep the delta correct while the header resizes and shifts
			// the list's content.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resizing applies only at the top of the list, and only when the header is already
			// showing or the finger moves down. An upward drag can then shrink the header back
			// before the list scrolls.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// The drag is damped by PULL_RATE: a 90 px drag grows the header by 90 / 1.8 = 50
				// px. The height is clamped at 0.
				mHeaderView.setVisibleHeight(Math.max(0, mHeaderView.getVisibleHeight() + (int) (deltaY / PULL_RATE)));
				// The header shows "release" once it is taller than its 60 dp content height.
				mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.contentHeight
						? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
				// Keeps the header pinned as the first visible row while its height changes.
				setSelection(0);
				// Consuming the event stops the list from scrolling by the same move.
				return true;
			}
			break;
		// Up, cancel and any other action end the tracked drag.
		default:
			mLastY = -1;
			// Releasing past the content height starts a refresh; a shorter pull snaps the header
			// closed.
			if (!mRefreshing && mHeaderView.getVisibleHeight() > 0) {
				if (mHeaderView.getVisibleHeight() > mHeaderView.contentHeight)
					startRefresh();
				else
					mHeaderView.setVisibleHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The header is held at its content height while the listener loads. It stays there until
	 * stopRefresh.
	 */
	private void startRefresh() {
		mRefreshing = true;
		mHeaderView.setState(HeaderView.STATE_REFRESHING);
		mHeaderView.setVisibleHeight(mHeaderView.contentHeight);
		if (mListener != null)
			mListener.onRefresh();
	}

	private void startLoadMore() {
		// Skips the request when load-more is disabled, a load or refresh is already running, or
		// the footer is hidden, which means no more pages.
		if (!mPullLoad || mLoading || mRefreshing || !mFooterView.shown)
			return;
		mLoading = true;
		// The footer switches to the spinner before the listener is called, so the listener sees
		// the loading state.
		mFooterView.setState(true);
		if (mListener != null)
			mListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// Counts include the header and footer rows, so the footer being the last visible row is
		// enough. This also runs when scrolling stops at the bottom.
		if (getLastVisiblePosition() >= getCount() - 1)
			startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只在用户滑动时才因到底而加载，布局时不算
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount)
			startLoadMore();
	}

	/**
	 * 头部与底部共用：进度圈和一行文字
	 */
	public static class BarView extends LinearLayout {
		/**
		 * Progress ring and label shared by header and footer.
		 */
		protected ProgressBar progressBar;
		protected TextView textView;

		BarView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			// 10 dp in pixels. It gives the label's padding and half the ring's size.
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
			// The ring is a square of 2 × 10 dp = 20 dp.
			addView(progressBar, new LayoutParams(pad * 2, pad * 2));
			textView = new TextView(context);
			textView.setPadding(pad, pad, pad, pad);
			addView(textView);
		}

		public void setTextColor(int color) {
			textView.setTextColor(color);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// ListView 把高度 0 当作“不限”来量，收起（高度 0）时自己量成 0
			if (getLayoutParams() != null && getLayoutParams().height == 0) {
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
				return;
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		protected void setProgressDrawable(Drawable drawable) {
			progressBar.setIndeterminateDrawable(drawable);
		}

		/**
		 * Needs the AbsListView.LayoutParams set in the subclass constructors, so it can only be
		 * called after construction.
		 */
		void setVisibleHeight(int height) {
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
			// 0 collapses the view through onMeasure above. WRAP_CONTENT restores its natural
			// height.
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	/**
	 * 下拉刷新头部，高度随下拉变化
	 */
	public static class HeaderView extends BarView {
		/**
		 * Only STATE_REFRESHING shows the ring; the other two states only change the text.
		 */
		static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;
		/**
		 * 60 dp in pixels. A pull beyond it arms the refresh, and refreshing holds the header at
		 * this height.
		 */
		final int contentHeight;

		HeaderView(Context context) {
			super(context);
			contentHeight = (int) (60 * getResources().getDisplayMetrics().density);
			setState(STATE_NORMAL);
			// The header starts collapsed at height 0.
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		}

		public void setHeaderProgressBarDrawable(Drawable drawable) {
			setProgressDrawable(drawable);
		}

		void setState(int state) {
			progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
			textView.setText(state == STATE_REFRESHING ? "正在刷新…" : state == STATE_READY ? "松开刷新" : "下拉刷新");
		}

		/**
		 * Reads the layout height, so it returns 0 when collapsed and the pulled height otherwise.
		 */
		int getVisibleHeight() {
			return getLayoutParams().height;
		}
	}

	/**
	 * 加载更多底部：有下一页时显示，点它或滑到底部时加载
	 */
	public static class FooterView extends BarView {
		/**
		 * Starts true, but init hides the footer right after adding it.
		 */
		boolean shown = true;

		FooterView(Context context) {
			super(context);
			// Wraps its content so that show can restore it with WRAP_CONTENT.
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			setState(false);
		}

		public void setFooterProgressBarDrawable(Drawable drawable) {
			setProgressDrawable(drawable);
		}

		/**
		 * The loading text and the spinner change together.
		 */
		void setState(boolean loading) {
			progressBar.setVisibility(loading ? VISIBLE : GONE);
			textView.setText(loading ? "正在加载…" : "加载更多");
		}

		void show() {
			shown = true;
			// Sets shown before resizing; startLoadMore checks that flag.
			setVisibleHeight(AbsListView.LayoutParams.WRAP_CONTENT);
		}

		/**
		 * 隐藏底部（没有下一页）
		 */
		public void hide() {
			shown = false;
			// Collapses to 0 height but keeps the row in the list.
			setVisibleHeight(0);
		}
	}
}
