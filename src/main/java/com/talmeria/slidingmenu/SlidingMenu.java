package com.talmeria.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A screen with a menu behind it on one side: toggle() slides the menu in over the content, with a
 * shadow at its edge and the content faded behind it; a tap on the faded content closes it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout content;
	private final LinearLayout behind;
	private final View shadow;
	private final FrameLayout menu;
	private final View fade;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fade = new View(context);
		fade.setBackgroundColor(Color.BLACK);
		fade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind = new LinearLayout(context);
		shadow = new View(context);
		menu = new FrameLayout(context);
		behind.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		behind.addView(menu, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.END));
		setFadeDegree(0.35f);
		showContent();
	}

	public FrameLayout getContent() {
		return content;
	}

	public FrameLayout getMenu() {
		return menu;
	}

	/** LEFT or RIGHT: the side the menu comes from. */
	public void setMode(int mode) {
		((LayoutParams) behind.getLayoutParams()).gravity = mode == LEFT ? Gravity.START : Gravity.END;
		behind.removeView(shadow);
		behind.addView(shadow, mode == LEFT ? 1 : 0);
	}

	/** Where a swipe may open the menu; here the menu opens by toggle() alone, whatever the mode. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int res) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		shadow.setBackgroundResource(res);
	}

	/** The width of content left showing beside the open menu. */
	public void setBehindOffsetRes(int res) {
		behind.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(res);
	}

	public void setFadeDegree(float degree) {
		fade.setAlpha(degree);
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		behind.setVisibility(VISIBLE);
		fade.setVisibility(VISIBLE);
	}

	public void showContent() {
		behind.setVisibility(GONE);
		fade.setVisibility(GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
