/*
 * Arranges children left to right in rows, wrapping to a new row when a child would cross the
 * right edge. It adds gaps between children and applies left and right insets that can vary with
 * vertical position through PaddingCalculator. The same walk, layoutChildren, runs for both
 * measuring and placing, so the two passes agree on positions. When the layout pass finds a child
 * below the bottom edge, it hides that child's predecessor and every later child, adds or reshows
 * the overflow view, and posts another layout, so the overflow view takes the freed place on the
 * next pass.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorsanex.AppIds;

public class SpecificFlowLayout extends ViewGroup {
	private enum PassMode {
		MEASURE, LAYOUT
	}

	/**
	 * Gaps between neighbours on a row and between rows; the setters do not trigger a new layout
	 * by themselves.
	 */
	private int childPaddingHorizontal = 0;
	private int childPaddingVertical = 0;
	private PaddingCalculator leftPaddingCalculator = new ZeroPaddingCalculator();
	private PaddingCalculator rightPaddingCalculator = new ZeroPaddingCalculator();
	private View overflowView;

	/**
	 * Default calculator that adds no inset at any height.
	 */
	private class ZeroPaddingCalculator implements PaddingCalculator {
		@Override
		public int calculatePadding(int distanceFromTop, int parentHeight) {
			return 0;
		}
	}

	public SpecificFlowLayout(Context context) {
		super(context);
	}

	public SpecificFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpecificFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout uses the sizes from the last measure pass, so the measure specs are passed as
		// unused zeros.
		layoutChildren(PassMode.LAYOUT, r - l, b - t, 0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fallback of 100 by 100 when the specs leave the size open; the height is later replaced
		// by the height the rows need.
		int desiredWidth = 100;
		int desiredHeight = 100;
		int widthResolved = resolveSize(desiredWidth, widthMeasureSpec);
		int heightResolved = resolveSize(desiredHeight, heightMeasureSpec);
		layoutChildren(PassMode.MEASURE, widthResolved, heightResolved, widthMeasureSpec, heightMeasureSpec);
	}

	private void layoutChildren(PassMode passMode, int availableWidth, int availableHeight,
	                            int widthMeasureSpec, int heightMeasureSpec) {
		final Rect parentBounds = new Rect();
		int currentLineHeight = 0;
		int currentLineViewNumber = 0;
		parentBounds.top = getPaddingTop();
		parentBounds.left = getPaddingLeft() + leftPaddingCalculator.calculatePadding(parentBounds.top, availableHeight);
		// The overflow view is measured even before it is a child, provided it has layout params,
		// so it has a size if it is added during layout.
		if (passMode == PassMode.MEASURE && this.overflowView != null && this.overflowView.getLayoutParams() != null) {
			this.overflowView.measure(
					getChildMeasureSpec(widthMeasureSpec, 0, this.overflowView.getLayoutParams().width),
					getChildMeasureSpec(heightMeasureSpec, 0, this.overflowView.getLayoutParams().height));
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			if (passMode == PassMode.MEASURE) {
				child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
						getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			}
			int childWidthMeasured = child.getMeasuredWidth();
			int childHeightMeasured = child.getMeasuredHeight();
			parentBounds.bottom = parentBounds.top + childHeightMeasured;
			parentBounds.right = parentBounds.left + childWidthMeasured;
			// The right inset is the larger of the calculator's values at the child's top and
			// bottom, so a slanted or curved edge is cleared along the child's whole height.
			int rightPadding = getPaddingRight() + Math.max(rightPaddingCalculator.calculatePadding(parentBounds.top, availableHeight),
					rightPaddingCalculator.calculatePadding(parentBounds.top + childHeightMeasured, availableHeight));
			currentLineViewNumber++;
			// Wraps only when the row already holds a child, so an over-wide child still gets its
			// own row, and the overflow view never wraps. Example: with width 300, no insets and
			// gap 10, 120-pixel children sit at 0 and 130; the third would end at 380, so it
			// starts the next row at 0.
			if (parentBounds.right + rightPadding > availableWidth && currentLineViewNumber > 1 && child.getId() != AppIds.OVERFLOW_VIEW_ID) {
				// The next row starts below the tallest child of the current row plus the vertical
				// gap.
				parentBounds.top = parentBounds.top + childPaddingVertical + currentLineHeight;
				parentBounds.left = getPaddingLeft() + Math.max(leftPaddingCalculator.calculatePadding(parentBounds.top, availableHeight),
						leftPaddingCalculator.calculatePadding(parentBounds.top + childHeightMeasured, availableHeight));
				currentLineHeight = childHeightMeasured;
				parentBounds.right = parentBounds.left + childWidthMeasured;
				parentBounds.bottom = parentBounds.top + childHeightMeasured;
				currentLineViewNumber = 1;
			}
			currentLineHeight = Math.max(childHeightMeasured, currentLineHeight);
			if (passMode == PassMode.LAYOUT) {
				// Only a VISIBLE child other than the first can trigger overflow, so a lone child
				// that is too tall is still placed.
				if (i > 0 && parentBounds.bottom > availableHeight - getPaddingBottom()
						&& child.getVisibility() == VISIBLE) {
					// Hide the previous and all following children and show the overflow view instead.
					for (int j = i - 1; j < getChildCount(); j++) {
						getChildAt(j).setVisibility(View.GONE);
					}
					if (overflowView != null) {
						if (overflowView.getParent() != this) {
							// Added at the end of the child list without requesting layout, since
							// this runs inside onLayout.
							addViewInLayout(overflowView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT), true);
						} else if (child != overflowView) {
							// shown again after a pass that hid it; if it is the one that crosses
							// the edge, it stays hidden, so the passes come to an end
							overflowView.setVisibility(VISIBLE);
						}
						// A fresh layout is posted rather than run now, because this pass is still
						// in progress.
						post(new Runnable() {
							@Override
							public void run() {
								requestLayout();
							}
						});
					}
					return;
				}
				child.layout(parentBounds.left, parentBounds.top, parentBounds.right, parentBounds.bottom);
			}
			parentBounds.left = parentBounds.right + childPaddingHorizontal;
		}
		if (passMode == PassMode.MEASURE) {
			// Content height is the last row's top plus its height plus the bottom padding,
			// clipped by the height spec; the width always takes the whole available width.
			int actualHeight = parentBounds.top + currentLineHeight + getPaddingBottom();
			setMeasuredDimension(availableWidth, resolveSize(actualHeight, heightMeasureSpec));
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}

	public void setChildPaddingHorizontal(int childPaddingHorizontal) {
		this.childPaddingHorizontal = childPaddingHorizontal;
	}

	public void setChildPaddingVertical(int childPaddingVertical) {
		this.childPaddingVertical = childPaddingVertical;
	}

	public void setLeftPaddingCalculator(PaddingCalculator leftPaddingCalculator) {
		this.leftPaddingCalculator = leftPaddingCalculator;
	}

	public void setRightPaddingCalculator(PaddingCalculator rightPaddingCalculator) {
		this.rightPaddingCalculator = rightPaddingCalculator;
	}

	/**
	 * Any earlier overflow view is removed from the children first, so a replaced overflow view
	 * does not stay in the layout.
	 */
	public void setTooMuchView(View tooMuchView) {
		removeOverflowView();
		this.overflowView = tooMuchView;
	}

	private void removeOverflowView() {
		if (overflowView != null)
			removeView(overflowView);
	}
}
