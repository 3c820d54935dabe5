/*
 * Builds one SlidingMenu on first use and makes it the activity's whole content view. The layout
 * calls then fill its two frames: setContentView the content frame and setBehindContentView the
 * menu frame, each replacing what was there. The show and toggle calls pass through to the menu.
 */
package com.talmeria.slidingmenu.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.slidingmenu.SlidingMenu;

/** A screen whose content has a sliding menu behind it. */
public class SlidingActivity extends MBaseActivity implements SlidingActivityBase {
	private SlidingMenu slidingMenu;

	/**
	 * Every other method goes through here, so the menu is created and installed once. It calls
	 * super.setContentView because the override below would come back into this method.
	 */
	private SlidingMenu sliding() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		sliding().getContent().removeAllViews();
		// slidingMenu is set here, because sliding() ran on the line before.
		LayoutInflater.from(this).inflate(layoutResID, slidingMenu.getContent(), true);
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		// With attachToRoot false, the menu frame only supplies layout params; the three-argument
		// overload adds the view after clearing the frame.
		setBehindContentView(LayoutInflater.from(this).inflate(layoutResID, sliding().getMenu(), false));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		sliding().getMenu().removeAllViews();
		slidingMenu.getMenu().addView(view, layoutParams);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return sliding();
	}

	@Override
	public void showContent() {
		sliding().showContent();
	}

	@Override
	public void showMenu() {
		sliding().showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		// There is one menu, so the secondary menu opens the same one as showMenu.
		sliding().showMenu();
	}

	@Override
	public void toggle() {
		sliding().toggle();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
