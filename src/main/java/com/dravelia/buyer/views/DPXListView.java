package com.dravelia.buyer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部（下拉刷新）作为第一个 HeaderView，底部（加载更多）在 setAdapter 时作为 FooterView 加入，
 * 所以 getHeaderViewsCount() 至少为 1，getCount() 含头和底。
 * 在顶部下拉超过头部高度后松手回调 onRefresh；允许加载更多时，点击底部或用户滑到底部停下时回调 onLoadMore
 * （底部被 hide() 收起时滑到底部同样会回调）。
 */
public class DPXListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 下拉阻尼：手指移动距离与头部拉开高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private HeaderView mHeaderView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	/** 底部加载更多 */
	public XListViewFooter mFooterView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	private boolean mUserScrolled = false;

	private float mLastY = -1;

	public DPXListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public DPXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		mHeaderViewHeight = dp(context, 60);
		mHeaderView = new HeaderView(context, mHeaderViewHeight);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
	}

	private static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context
				.getResources().getDisplayMetrics());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且要在设置 adapter 前加入
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.mContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否允许加载更多；允许时显示底部并可点击
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(HeaderView.STATE_NORMAL);
			mHeaderView.setVisibleHeight(0);
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 设置头部显示的最后刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderView.mTimeView.setText("最后更新：" + time);
	}

	/**
	 * 隐藏头部的刷新时间（如聊天下拉加载历史消息时不需要）
	 */
	public void setRefreshTimeVisibility() {
		mHeaderView.mTimeView.setVisibility(View.GONE);
	}

	public void hideFootView() {
		mFooterView.hide();
	}

	public void showFootView() {
		mFooterView.show();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterView.setState(XListViewFooter.STATE_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight ? HeaderView.STATE_READY
					: HeaderView.STATE_NORMAL);
		}
		setSelection(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				mLastY -= deltaY - (int) (deltaY / OFFSET_RADIO) * OFFSET_RADIO;
				// 头部拉开期间由本控件处理，不滚动列表
				if (mHeaderView.getVisibleHeight() > 0) {
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(HeaderView.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收起
				if (mPullRefreshing) {
					mHeaderView.setVisibleHeight(Math.min(mHeaderView.getVisibleHeight(), mHeaderViewHeight));
				} else {
					mHeaderView.setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			mUserScrolled = true;
		} else if (mUserScrolled) {
			mUserScrolled = false;
			// 用户滑到最底部停下时加载更多
			if (getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			}
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新头部：外层包一个可变高度的容器（ListView 以 UNSPECIFIED 测量头部，
	 * 所以高度要设在内层容器上），内容固定高度贴底显示
	 */
	private static class HeaderView extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;

		final LinearLayout mContainer;
		final LinearLayout mContent;
		final ProgressBar mProgressBar;
		final TextView mHintView;
		final TextView mTimeView;

		HeaderView(Context context, int contentHeight) {
			super(context);
			mContainer = new LinearLayout(context);
			mContainer.setGravity(Gravity.BOTTOM);
			addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

			mContent = new LinearLayout(context);
			mContent.setOrientation(HORIZONTAL);
			mContent.setGravity(Gravity.CENTER);
			mContainer.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));

			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(View.GONE);
			mContent.addView(mProgressBar);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER);
			mContent.addView(texts);
			mHintView = new TextView(context);
			mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mHintView.setText("下拉刷新");
			texts.addView(mHintView);
			mTimeView = new TextView(context);
			mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			texts.addView(mTimeView);
		}

		void setState(int state) {
			mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
			if (state == STATE_READY) {
				mHintView.setText("松开刷新数据");
			} else if (state == STATE_REFRESHING) {
				mHintView.setText("正在加载...");
			} else {
				mHintView.setText("下拉刷新");
			}
		}

		void setVisibleHeight(int height) {
			LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
			lp.height = Math.max(0, height);
			mContainer.setLayoutParams(lp);
		}

		int getVisibleHeight() {
			return mContainer.getLayoutParams().height;
		}
	}

	/**
	 * 加载更多底部：hide() 收起为 0 高度，show() 恢复
	 */
	public static class XListViewFooter extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_LOADING = 2;

		private final LinearLayout mContent;
		private final ProgressBar mProgressBar;
		private final TextView mHintView;

		XListViewFooter(Context context) {
			super(context);
			mContent = new LinearLayout(context);
			mContent.setOrientation(HORIZONTAL);
			mContent.setGravity(Gravity.CENTER);
			int padding = dp(context, 10);
			mContent.setPadding(padding, padding, padding, padding);
			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(View.GONE);
			mContent.addView(mProgressBar);
			mHintView = new TextView(context);
			mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mHintView.setText("查看更多");
			mContent.addView(mHintView);
		}

		void setState(int state) {
			if (state == STATE_LOADING) {
				mProgressBar.setVisibility(View.VISIBLE);
				mHintView.setText("正在加载...");
			} else {
				mProgressBar.setVisibility(View.GONE);
				mHintView.setText("查看更多");
			}
		}

		public void hide() {
			mContent.setVisibility(View.GONE);
		}

		public void show() {
			mContent.setVisibility(View.VISIBLE);
		}
	}
}
