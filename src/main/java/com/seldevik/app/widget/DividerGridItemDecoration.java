/*
 * Reserves one pixel on the right and bottom of each RecyclerView child and paints a line into
 * that gap for every child on screen.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a 1px line on the right and bottom of every grid cell.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
	private Paint mPaint = new Paint();

	public DividerGridItemDecoration(Context context) {
		// One paint colour serves both lines.
		mPaint.setColor(0xFFDDDDDD);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The gap reserved here is the space onDraw fills. Without it, the lines would be drawn
		// under the neighbouring cells.
		outRect.set(0, 0, 1, 1);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// 右边线和底边线
			c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom() + 1, mPaint);
			c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, mPaint);
		}
	}
}
