// Stand-in for the XListView library (not served): a list that calls its refresh listener when
// pulled down or told to start, and its load-more listener when scrolled to its end, with a footer
// that says there is no more.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	private final TextView endView;
	private boolean refreshing, loadingMore, endShown;
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		endView = new TextView(context);
		endView.setGravity(Gravity.CENTER);
		endView.setPadding(0, 24, 0, 24);
		endView.setText("没有更多了");
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
	}

	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
	}

	/** Refreshes as if pulled down. */
	public void startRefresh() {
		if (refreshListener != null && !refreshing) {
			refreshing = true;
			refreshListener.onRefresh();
		}
	}

	/** Leaves the first load to the caller. */
	public void NotRefreshAtBegin() {
		refreshing = false;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	public void addFootViewEnd() {
		if (!endShown) {
			addFooterView(endView, null, false);
			endShown = true;
		}
	}

	public void removeFootViewEnd() {
		if (endShown) {
			removeFooterView(endView);
			endShown = false;
		}
	}

	/** A row that takes the finger going down keeps that DOWN from onTouchEvent: the pull starts here. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (downY >= 0 && event.getY() - downY > 150) {
				startRefresh();
			}
			downY = -1;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if (state == SCROLL_STATE_IDLE && getAdapter() != null && !endShown && !loadingMore
				&& loadMoreListener != null && getLastVisiblePosition() == getAdapter().getCount() - 1) {
			loadingMore = true;
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
