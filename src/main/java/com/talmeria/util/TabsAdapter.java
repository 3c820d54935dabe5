/*
 * Keeps the tabs and the pages in step by index. A tab change moves the pager to the current tab's
 * index, and a page selection sets the tab of that position. classes and args hold each position's
 * fragment class and arguments, in the order addTab was called.
 */
package com.talmeria.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/** Joins a TabHost to a ViewPager of fragments: a tab shows its page and a swipe selects its tab. */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	private final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
	private final ArrayList<Bundle> args = new ArrayList<Bundle>();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
		// The constructor registers both listeners and sets itself as the adapter, so tabs added
		// later reach the pager through notifyDataSetChanged.
		super(activity.getSupportFragmentManager());
		context = activity;
		this.tabHost = tabHost;
		this.viewPager = viewPager;
		tabHost.setOnTabChangedListener(this);
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tab, Class<?> cls, Bundle arguments) {
		// TabHost needs content for each tab, so this gives an empty, zero-size view; the pager
		// shows the real page.
		tab.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				View empty = new View(context);
				empty.setMinimumWidth(0);
				empty.setMinimumHeight(0);
				return empty;
			}
		});
		// Both lists grow before tabHost.addTab, because adding the first tab can select it and
		// call onTabChanged.
		classes.add(cls);
		args.add(arguments);
		tabHost.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment from the class name and arguments of the position;
		// FragmentPagerAdapter asks only when it holds none for that position.
		return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
	}

	@Override
	public void onTabChanged(String tabId) {
		// Uses the current tab's index and not tabId, so tab order must match page order.
		viewPager.setCurrentItem(tabHost.getCurrentTab());
	}

	@Override
	public void onPageSelected(int position) {
		// The two listeners call each other. The calls stop because each one ignores an index that
		// is already current.
		tabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
