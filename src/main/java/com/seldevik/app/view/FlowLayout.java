/*
 * Places children left to right and starts a new row when the next child, margins included, would
 * pass the content width. It also reports the index of a tapped child to a listener. onMeasure and
 * onLayout apply the same wrap rule, so the rows that are measured are the rows that are laid out,
 * and GONE children take no space. dispatchTouchEvent and indexOfChildAt share downIndex across
 * one gesture, and the click fires only when down and up land on the same child. The layout-params
 * overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.seldevik.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行（支持 margin）
 */
public class FlowLayout extends ViewGroup {
	private OnItemClickListener onItemClickListener;
	/**
	 * 按下时所在的子 View 序号，没有为 -1
	 */
	private int downIndex = -1;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width means no limit, so all children stay on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int usedWidth = 0, totalHeight = 0, lineWidth = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps a child wider than maxWidth alone on a row instead of
			// closing an empty row first. With maxWidth 300 and widths 120, 120, 100 (heights 40,
			// 50, 30), the third child wraps: usedWidth becomes 240, totalHeight 50, then 80 after
			// the last row.
			if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The loop closes a row only when wrapping, so the last row is added here.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;
		// resolveSize keeps the wanted size within the parent's constraint, for example capping it
		// at an AT_MOST limit.
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The width comes from the bounds actually assigned, so it can differ from the width
		// onMeasure assumed.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This rule must stay identical to the one in onMeasure, or children can land outside
			// the measured height.
			if (x > 0 && x + childWidth > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			// Margins offset the child inside its slot. The slot width childWidth includes them.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	/**
	 * 点击子 View 时通知 onItemClickListener。子 View 自己的点击监听不受影响（在它之后执行）。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down on padding or in a gap gives -1, so the later up reports nothing.
				downIndex = indexOfChildAt(ev.getX(), ev.getY());
				break;
			case MotionEvent.ACTION_UP:
				// Moving the finger onto another child before lifting cancels the item click.
				if (onItemClickListener != null && downIndex >= 0 && downIndex == indexOfChildAt(ev.getX(), ev.getY())) {
					onItemClickListener.onItemClick(getChildAt(downIndex), downIndex);
				}
				downIndex = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				downIndex = -1;
				break;
		}
		// Every event still goes to ViewGroup, so children receive the whole gesture.
		return super.dispatchTouchEvent(ev);
	}

	private int indexOfChildAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds and the event coordinates are both relative to this layout, so no
			// conversion is needed.
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children inflated from XML keep their layout_margin attributes.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false makes ViewGroup convert the params through
		// generateLayoutParams(LayoutParams), so the MarginLayoutParams casts hold.
		return p instanceof MarginLayoutParams;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
