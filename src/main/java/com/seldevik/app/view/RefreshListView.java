/*
 * Adds a tip header and a tip footer to the list and drives them from touch and scroll. A pull
 * down from the top beyond refreshDistance, released with ACTION_UP, calls onDownPullRefresh.
 * Stopping with the last row visible calls onLoadingMore. isRefreshing and isLoadingMore stay true
 * until the owner calls hideHeaderView or hideFooterView, so each callback fires once per cycle,
 * and a load-more never starts during a refresh. Every touch event still goes to ListView, so
 * scrolling is unchanged.
 */
package com.seldevik.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新和滑到底部加载更多的 ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private TextView tv_header;
	private TextView tv_footer;
	private OnRefreshListener mOnRefreshListener;
	/**
	 * 下拉超过这个距离（像素）松手即刷新
	 */
	private int refreshDistance;
	/**
	 * Set to -1 when no start point is recorded for the current gesture.
	 */
	private float downY = -1;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	/**
	 * setCanLoadingMore(false) stops all further onLoadingMore calls.
	 */
	private boolean canLoadingMore = true;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 60 dp to pixels. At density 2.0 this gives 120 px.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		// 头尾的文字放在容器里，隐藏文字时容器高度为 0
		tv_header = createTipView(context);
		LinearLayout header = new LinearLayout(context);
		header.addView(tv_header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Passing false makes the header row not selectable.
		addHeaderView(header, null, false);

		tv_footer = createTipView(context);
		tv_footer.setText("正在加载...");
		LinearLayout footer = new LinearLayout(context);
		footer.addView(tv_footer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	private TextView createTipView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// This padding is in raw pixels, not dp.
		tv.setPadding(0, 30, 0, 30);
		tv.setVisibility(GONE);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setCanLoadingMore(boolean canLoadingMore) {
		this.canLoadingMore = canLoadingMore;
	}

	/**
	 * 刷新结束，隐藏头部
	 */
	public void hideHeaderView() {
		isRefreshing = false;
		tv_header.setVisibility(GONE);
	}

	/**
	 * 加载结束，隐藏底部
	 */
	public void hideFooterView() {
		isLoadingMore = false;
		tv_footer.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A MOVE that arrives without a recorded DOWN starts the gesture at its own
				// position.
				if (downY < 0) {
					downY = ev.getY();
				}
				// The header reacts only when the list is at its top and no refresh is running.
				if (!isRefreshing && getFirstVisiblePosition() == 0) {
					boolean far = ev.getY() - downY > refreshDistance;
					tv_header.setText(far ? "松开刷新" : "下拉刷新");
					// The tip is shown only while the finger is below its starting point.
					tv_header.setVisibility(ev.getY() > downY ? VISIBLE : GONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// downY >= 0 ensures this gesture was tracked. A refresh already running leaves
				// the header as it is.
				if (!isRefreshing && getFirstVisiblePosition() == 0 && downY >= 0) {
					// CANCEL never starts a refresh; it only hides the tip.
					if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > refreshDistance && mOnRefreshListener != null) {
						isRefreshing = true;
						tv_header.setText("正在刷新...");
						tv_header.setVisibility(VISIBLE);
						mOnRefreshListener.onDownPullRefresh();
					} else {
						tv_header.setVisibility(GONE);
					}
				}
				downY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时已到最后一项，加载更多
		if (scrollState == SCROLL_STATE_IDLE && canLoadingMore && !isLoadingMore && !isRefreshing
				&& mOnRefreshListener != null && getLastVisiblePosition() == getCount() - 1) {
			isLoadingMore = true;
			tv_footer.setVisibility(VISIBLE);
			// Scrolls to the footer so the loading text can be seen.
			setSelection(getCount() - 1);
			mOnRefreshListener.onLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		/**
		 * 下拉刷新
		 */
		void onDownPullRefresh();

		/**
		 * 加载更多
		 */
		void onLoadingMore();
	}
}
