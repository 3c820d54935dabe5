/*
 * Told the old and new index whenever a WheelView's current item changes.
 */
package com.talmeria.main.zmit2.wheel.widget.views;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
