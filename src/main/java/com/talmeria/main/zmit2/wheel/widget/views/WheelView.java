/*
 * Shows as child views only the items within visibleItems/2 of the current index, and rebuilds
 * them from the adapter whenever the adapter, the visible count or the current index changes.
 * Vertical drags and taps on an item both go through setCurrentItem, which ignores an out-of-range
 * or unchanged index and otherwise notifies the change listeners. The scroll listeners hear a
 * start and a finish around each drag or tap, and the two touch handlers share lastY to measure
 * drag distance.
 */
package com.talmeria.main.zmit2.wheel.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talmeria.main.zmit2.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/** A column of items around the current one; dragging it up or down moves the current item. */
public class WheelView extends LinearLayout {
	private AbstractWheelTextAdapter adapter;
	/**
	 * With the default of 5, up to two items show on each side of the current one; since
	 * visibleItems/2 rounds down, an even count such as 4 behaves like 5.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// All checks run before any state changes, so no listener hears about an index that did
		// not move.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void rebuild() {
		// Every child is removed first, so a null adapter leaves the wheel empty.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		adapter.setCurrentItem(currentItem);
		// Clearing the adapter's list before the loop leaves it holding only the text views now on
		// screen.
		adapter.getTextViews().clear();
		// At current item 0 with 5 visible, i runs from -2 to 2; only 0 to 2 exist, so three items
		// show.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			if (i >= 0 && i < adapter.getItemsCount()) {
				// A null cachedView makes the adapter inflate a fresh view on every rebuild.
				View item = adapter.getItem(i, null, this);
				final int index = i;
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap moves the wheel as a scroll does.
						scrolling(true);
						setCurrentItem(index);
						scrolling(false);
					}
				});
				addView(item);
			}
		}
	}

	/** Starts or finishes a scroll, and tells the scrolling listeners. */
	private void scrolling(boolean started) {
		scrolling = started;
		for (OnWheelScrollListener listener : scrollingListeners) {
			if (started) {
				listener.onScrollingStarted(this);
			} else {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		}
		// The wheel intercepts only once a move drifts more than 10 px from the down point, so
		// taps still reach the item views.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// step is the pixel height of one item slot: 500 px with 5 visible gives 100 px. The Max
		// calls keep it at least 1 and avoid dividing by zero.
		int step = getChildCount() == 0 ? 1 : Math.max(1, getHeight() / Math.max(1, visibleItems));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling(true);
			}
			// A finger moving up gives a positive count and a later item: 250 px with a step of
			// 100 moves 2. lastY resets only when a step was taken, so short moves add up.
			int moved = (int) ((lastY - event.getY()) / step);
			if (moved != 0) {
				// The clamp keeps a fast drag inside 0 to count-1.
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + moved)));
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling(false);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
