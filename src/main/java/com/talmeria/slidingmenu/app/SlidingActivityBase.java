/*
 * Contract for an activity that hosts a SlidingMenu behind its main content: showing or toggling
 * the content, primary and secondary menus, supplying the view placed behind the content, and
 * exposing the menu itself.
 */
package com.talmeria.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.talmeria.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void setBehindContentView(View view);

	public void setBehindContentView(int layoutResID);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void setSlidingActionBarEnabled(boolean b);

}
