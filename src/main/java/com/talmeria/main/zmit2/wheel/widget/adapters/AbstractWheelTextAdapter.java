/*
 * Subclasses supply the item count and each item's text. getItem inflates or reuses an item view,
 * fills in the text, and sizes it maxsize for the current item and minsize for any other. Every
 * text view it fills is kept in a list the caller can read or clear, so sizes can be changed later
 * without rebuilding.
 */
package com.talmeria.main.zmit2.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** Makes a wheel's item views from a layout holding a text view, the current item larger. */
public abstract class AbstractWheelTextAdapter {
	private final Context context;
	private final int itemLayout;
	private int itemTextResource;
	private final int maxsize, minsize;
	private int currentItem;
	private final ArrayList<View> views = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context, int itemLayout, int itemTextResource, int currentItem,
			int maxsize, int minsize) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.itemTextResource = itemTextResource;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The text views of the items shown, for resizing. */
	public ArrayList<View> getTextViews() {
		return views;
	}

	/** Marks index as the wheel's current item. */
	public void setCurrentItem(int index) {
		currentItem = index;
	}

	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
		// A resource id of 0 means the inflated layout is itself the TextView.
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		// setTextSize takes this value in scaled pixels.
		text.setTextSize(index == currentItem ? maxsize : minsize);
		// The contains check keeps a reused view from being listed twice.
		if (!views.contains(text)) {
			views.add(text);
		}
		return view;
	}
}
