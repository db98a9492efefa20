/*
 * Wraps the column list in a ScrollView with a header that grows as the user pulls down at the
 * top, and a footer that triggers loading more. Pulling is tracked by onInterceptTouchEvent and
 * onTouchEvent through mLastY and the header's layout height; releasing past the header content
 * height sets mPullRefreshing and calls onRefresh. Loading more starts from a footer tap or from
 * scrolling to the bottom, sets mPullLoading and calls onLoadMore. A refresh in progress blocks
 * loading more, and each state stays set until stopRefresh clears it, so callers must call it when
 * a request ends.
 */
package com.dravelia.buyer.huewu.pla.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravelia.buyer.huewu.pla.lib.MultiColumnListViewForNoScroll;
import com.dravelia.buyer.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * 可下拉刷新、上拉加载更多的多列瀑布流列表。
 * 结构：ScrollView里一个竖直LinearLayout，依次为刷新头部、多列列表、加载更多底部。
 * 头部算作第0项，所以点击回调中的position = Adapter位置 + 1
 */
public class XListView extends ScrollView {
	/** 下拉距离与头部增高的比例，拉起来有阻尼感 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Both sizes are in dp and become pixels through dp(); the header content height is also the
	 * pull distance needed to start a refresh.
	 */
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int FOOTER_HEIGHT_DP = 50;

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * 底部“查看更多”视图，点击或滚动到底部时加载更多
	 */
	public static class XListViewFooter extends LinearLayout {
		private final TextView mHintView;

		public XListViewFooter(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			mHintView = new TextView(context);
			mHintView.setTextColor(Color.GRAY);
			mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mHintView.setGravity(Gravity.CENTER);
			addView(mHintView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					dp(context, FOOTER_HEIGHT_DP)));
			setLoading(false);
		}

		void setLoading(boolean loading) {
			mHintView.setText(loading ? "正在加载..." : "查看更多");
		}

		public void show() {
			setVisibility(View.VISIBLE);
		}

		public void hide() {
			setVisibility(View.GONE);
		}
	}

	public XListViewFooter mFooterView;

	private LinearLayout mHeaderView;
	private TextView mHeaderHintView;
	private MultiColumnListViewForNoScroll mListView;
	private IXListViewListener mListViewListener;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private final int mHeaderContentHeight;
	private final int mTouchSlop;
	/**
	 * Raw screen Y of the last handled event, reset to -1 when a gesture ends.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderContentHeight = dp(context, HEADER_HEIGHT_DP);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setFillViewport(true);
		setVerticalFadingEdgeEnabled(false);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		// 头部：内容固定高度、贴底，外层高度即可见高度，初始为0
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setTextColor(Color.GRAY);
		mHeaderHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderHintView.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderHintView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		// The header starts at height 0, so it takes no space until a pull changes its layout
		// height.
		container.addView(mHeaderView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mListView = new MultiColumnListViewForNoScroll(context);
		container.addView(mListView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		container.addView(mFooterView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The footer starts GONE, and startLoadMore refuses to run unless it is VISIBLE, so
		// loading more stays off until a caller shows it, even after setPullLoadEnable(true).
		mFooterView.hide();
	}

	private static int dp(Context context, int dp) {
		// Rounds to the nearest pixel: 50 dp at density 2.75 is 137.5, plus 0.5 gives 138.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	/**
	 * 点击列表项，position包含头部（第一个商品为1）
	 */
	public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			mListView.setOnItemClickListener(null);
			return;
		}
		mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Example: the third adapter item, position 2, reaches the caller as 3.
				listener.onItemClick(parent, view, position + 1, id);
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the hint's space, so the header content height stays
		// the same.
		mHeaderHintView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		// 底部的显示与隐藏由调用方通过mFooterView.show()/hide()决定
		mEnablePullLoad = enable;
		// Changing the setting also ends any load in progress and resets the footer text, without
		// calling the listener.
		mPullLoading = false;
		mFooterView.setLoading(false);
	}

	/**
	 * 请求结束：收起刷新头部，并结束加载更多状态
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setLoading(false);
		}
	}

	private void startLoadMore() {
		// Loading is refused while disabled, while a load or refresh is already running, or while
		// the footer is not visible, so repeated bottom hits call onLoadMore once per load.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing
				|| mFooterView.getVisibility() != View.VISIBLE) {
			return;
		}
		mPullLoading = true;
		mFooterView.setLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights from an upward pull are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		// While refreshing, the hint keeps its loading text; otherwise it switches to the release
		// prompt once the header reaches the full content height.
		if (!mPullRefreshing) {
			mHeaderHintView.setText(lp.height >= mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 在顶部向下拉时由本View接管事件（内容不足一屏时ScrollView自己不会拦截）
			if (mEnablePullRefresh && !mPullRefreshing && getScrollY() == 0
					&& ev.getRawY() - mLastY > mTouchSlop) {
				// Taking over only at the top and only for a downward move past the slop lets
				// normal scrolling and child taps through; mLastY is reset here so the first move
				// seen in onTouchEvent starts from this point.
				mLastY = ev.getRawY();
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward moves also land here and shrink it, so the user can
			// push it back before releasing.
			if (mEnablePullRefresh && !mPullRefreshing && getScrollY() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				// The header grows by the finger movement divided by 1.8, truncated, and the
				// unused remainder stays in mLastY. Example: a 10 px move grows the header by 5
				// and moves mLastY back by 10 - 5 × 1.8 = 1, so that pixel counts in the next
				// move.
				mLastY -= deltaY - (int) (deltaY / OFFSET_RADIO) * OFFSET_RADIO;
				// Returning true skips ScrollView's own scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				// A release at or beyond the header content height starts a refresh and snaps the
				// header to exactly that height; a shorter pull collapses it. The header stays
				// open until stopRefresh.
				if (mEnablePullRefresh && getHeaderVisibleHeight() >= mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderHintView.setText("正在加载...");
					setHeaderVisibleHeight(mHeaderContentHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滚动到底部时自动加载更多
		if (t > oldt && !canScrollVertically(1)) {
			// Only downward scrolls count, and only once the view cannot scroll further down; the
			// guards in startLoadMore stop later scroll events from loading again.
			startLoadMore();
		}
	}
}
