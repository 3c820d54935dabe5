/*
 * Flows children left to right and starts a new row when the next child would overflow the width,
 * with an 8 dp gap between children and between rows; each row is as tall as its tallest child.
 * onMeasure and onLayout repeat the same wrapping loop, so the two must stay in step.
 */
package com.talmeria.main.zmit2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out in rows, starting a new row when one is full. */
public class LineBreakLayoutRight extends ViewGroup {
	private final int gap;

	public LineBreakLayoutRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, row = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test keeps a child wider than the whole row on a row of its own, so it
			// never wraps before the first child.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += row + gap;
				row = 0;
			}
			x += child.getMeasuredWidth() + gap;
			row = Math.max(row, child.getMeasuredHeight());
		}
		// Height is every finished row plus its gap, plus the last row, fitted to the parent's
		// spec by resolveSize; width is the spec's full size.
		setMeasuredDimension(width, resolveSize(y + row, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, x = 0, y = 0, row = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += row + gap;
				row = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + gap;
			row = Math.max(row, child.getMeasuredHeight());
		}
	}
}
