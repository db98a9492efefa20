/*
 * Vertical LinearLayout with a header built in code above a subclass-supplied view T that fills
 * the remaining height. It claims a gesture once the finger pulls down past the touch slop while T
 * is at its top and no refresh is running. onTouchEvent then grows the header at half the finger's
 * speed. On release it either starts a refresh or collapses the header. mRefreshing blocks new
 * pulls until resetHeader is called.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新基类：上面是代码生成的刷新头部，下面是子类创建的可刷新控件 T。
 * 可刷新控件在顶部时向下拖动拉开头部，拉开超过头部高度松手即进入刷新并回调 onRefresh，
 * 数据加载完后调用 resetHeader() 收起头部。
 */
public abstract class DPPullToRefreshBaseForRefreshScrollView<T extends View> extends LinearLayout {

	/**
	 * 刷新回调
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 下拉阻尼：手指移动距离与头部拉开高度之比 */
	private static final float OFFSET_RADIO = 2.0f;

	private final T mRefreshableView;
	private final LinearLayout mHeaderLayout;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderHint;
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mDownY;
	private float mLastY;

	public DPPullToRefreshBaseForRefreshScrollView(Context context) {
		this(context, null);
	}

	public DPPullToRefreshBaseForRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
				.getDisplayMetrics());

		// 头部：高度从 0 开始，内容贴底
		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setOrientation(HORIZONTAL);
		mHeaderLayout.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderLayout.addView(mHeaderProgress);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderHint.setText("下拉刷新");
		mHeaderLayout.addView(mHeaderHint);
		// The header's height in its layout params is the current pull distance, starting at 0.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// This runs from the base constructor, so subclass fields are not yet initialized when it
		// is called.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * 创建可刷新的控件
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新控件是否已滚到最顶部，可以开始下拉
	 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void resetHeader() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private int getHeaderHeight() {
		return mHeaderLayout.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderLayout.getLayoutParams();
		// Negative heights from upward drags are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderLayout.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward motion from the down point counts; pulling up is left to T.
			if (!mRefreshing && isReadyForPullDown() && ev.getY() - mDownY > mTouchSlop) {
				// The header starts growing from this point, so the slop is not added to the pull.
				mLastY = ev.getY();
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 事件落在子控件之外（或子控件未消费）时也从这里开始
			mDownY = ev.getY();
			mLastY = mDownY;
			// Returning true keeps the later events of this gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing) {
				return false;
			}
			float delta = ev.getY() - mLastY;
			int step = (int) (delta / OFFSET_RADIO);
			// Only the part turned into header pixels is used up. A delta of 5 gives step 2 and
			// moves mLastY by 4, carrying 1px to the next move.
			mLastY += step * OFFSET_RADIO;
			mBeingDragged = true;
			setHeaderHeight(getHeaderHeight() + step);
			mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				// Released beyond 60dp, the header holds at 60dp with a spinner and the listener
				// fires. The caller must then call resetHeader.
				if (getHeaderHeight() > mHeaderHeight) {
					mRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在刷新...");
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					// Released at 60dp or less, the header collapses without a refresh.
					setHeaderHeight(0);
				}
				return true;
			}
			return false;
		}
		return false;
	}
}
