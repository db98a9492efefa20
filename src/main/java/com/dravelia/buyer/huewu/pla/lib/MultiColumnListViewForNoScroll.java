/*
 * Lays out every adapter item at once in fixed-width columns instead of recycling a scrolling
 * window of views. Setting an adapter, or any data change, rebuilds all children through
 * fillChildren, which ends by requesting layout. onMeasure then gives each child a column and a
 * top offset in mChildColumns and mChildTops, and onLayout only reads those arrays, so measure
 * must run before layout for positions to be current. Touch handling turns a tap on a child into
 * performItemClick on the base class, using the child index as the adapter position.
 */
package com.dravelia.buyer.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.dravelia.buyer.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

/**
 * 不滚动的多列瀑布流列表（默认2列）：把Adapter的所有项依次放入当前最短的一列，
 * 并测量出全部内容的高度，因此可以放在ScrollView中使用
 */
public class MultiColumnListViewForNoScroll extends PLA_AdapterView<ListAdapter> {
	private static final int DEFAULT_COLUMN_NUMBER = 2;

	private int mColumnNumber = DEFAULT_COLUMN_NUMBER;
	private ListAdapter mAdapter;
	/**
	 * Both a change and an invalidation rebuild all children, so nothing from the earlier data set
	 * is patched in place.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};
	/** 每个子View的ViewType，用于复用convertView */
	private final ArrayList<Integer> mChildViewTypes = new ArrayList<Integer>();
	/** 每个子View所在的列与在列中的顶部位置（onMeasure中计算） */
	private int[] mChildColumns = new int[0];
	private int[] mChildTops = new int[0];
	private int mColumnWidth;

	private final int mTouchSlop;
	private int mTouchPosition = -1;
	private float mDownX;
	private float mDownY;

	public MultiColumnListViewForNoScroll(Context context) {
		this(context, null);
	}

	public MultiColumnListViewForNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Old children are removed before filling, so views built by the previous adapter are
		// never handed to the new adapter as convertView.
		removeAllViewsInLayout();
		mChildViewTypes.clear();
		fillChildren();
	}

	/**
	 * 按Adapter当前数据重建全部子View，旧子View按位置作为convertView复用
	 */
	private void fillChildren() {
		int oldCount = getChildCount();
		View[] oldViews = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			oldViews[i] = getChildAt(i);
		}
		// The types are copied before the list is cleared, because the reuse check below needs the
		// previous type at each index.
		ArrayList<Integer> oldTypes = new ArrayList<Integer>(mChildViewTypes);
		removeAllViewsInLayout();
		mChildViewTypes.clear();

		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View convertView = null;
			// A view is reused only at the same index and with the same view type; negative types,
			// such as the adapter's ignore type, never get a convertView. Example: with 5 old
			// children and 7 new items, positions 5 and 6 are always built without a convertView.
			if (i < oldCount && i < oldTypes.size() && oldTypes.get(i) == type
					&& type >= 0) {
				convertView = oldViews[i];
			}
			View child = mAdapter.getView(i, convertView, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			// The child index equals the adapter position, which pointToPosition and the click
			// path rely on.
			addViewInLayout(child, i, lp, true);
			mChildViewTypes.add(type);
		}
		// addViewInLayout does not request layout itself, so the new children are only measured
		// and placed after this request.
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// The padded width is split evenly and rounded down: 720 wide with 20 padding on each side
		// gives 680 / 2 = 340 per column, and any remainder pixel stays unused at the right.
		mColumnWidth = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight())
				/ mColumnNumber;

		int count = getChildCount();
		mChildColumns = new int[count];
		mChildTops = new int[count];
		int[] columnHeights = new int[mColumnNumber];
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// GONE children keep zero in both arrays and add no height to any column.
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			// A fixed height in the child's layout params is used exactly; MATCH_PARENT and
			// WRAP_CONTENT are negative, so the child is measured unbounded and takes its natural
			// height.
			int childHeightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);

			// 放入当前最短的一列
			int column = 0;
			// Strict less-than keeps ties in the lower column, so equal columns fill from the
			// left. Example: heights [300, 250] put the next child in column 1 at top 250, and
			// that column then grows by the child's measured height.
			for (int c = 1; c < mColumnNumber; c++) {
				if (columnHeights[c] < columnHeights[column]) {
					column = c;
				}
			}
			mChildColumns[i] = column;
			mChildTops[i] = columnHeights[column];
			columnHeights[column] += child.getMeasuredHeight();
		}

		int contentHeight = 0;
		for (int h : columnHeights) {
			contentHeight = Math.max(contentHeight, h);
		}
		contentHeight += getPaddingTop() + getPaddingBottom();

		// Only an EXACTLY spec sets the height; AT_MOST and UNSPECIFIED both report the tallest
		// column plus vertical padding.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : contentHeight;
		setMeasuredDimension(widthSize, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children added after the last measure have no slot in the arrays yet, so only indices
		// that were measured are placed.
		int count = Math.min(getChildCount(), mChildColumns.length);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int left = getPaddingLeft() + mChildColumns[i] * mColumnWidth;
			int top = getPaddingTop() + mChildTops[i];
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	/**
	 * 坐标所在的列表项位置，没有则返回-1
	 */
	private int pointToPosition(float x, float y) {
		// Walking from the last child back returns the one drawn on top if children overlap; only
		// VISIBLE children count, so INVISIBLE ones are never hit.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTouchPosition = pointToPosition(mDownX, mDownY);
			// Returning false when the press is not on an item leaves the gesture unconsumed, and
			// this view then receives no further events of that gesture.
			return mTouchPosition >= 0;
		case MotionEvent.ACTION_MOVE:
			// Moving past the touch slop on either axis drops the pending tap, though the gesture
			// is still consumed.
			if (Math.abs(event.getX() - mDownX) > mTouchSlop
					|| Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mTouchPosition = -1;
			}
			return true;
		case MotionEvent.ACTION_UP:
			int position = mTouchPosition;
			mTouchPosition = -1;
			// A click fires only when the finger lifts over the same child it went down on with no
			// slop cancel in between; the bounds check covers children removed during the gesture.
			if (position >= 0 && position < getChildCount()
					&& pointToPosition(event.getX(), event.getY()) == position) {
				performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTouchPosition = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
