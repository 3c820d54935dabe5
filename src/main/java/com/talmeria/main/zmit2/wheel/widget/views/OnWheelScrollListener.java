/*
 * Told when a drag or tap on a WheelView starts and finishes.
 */
package com.talmeria.main.zmit2.wheel.widget.views;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
