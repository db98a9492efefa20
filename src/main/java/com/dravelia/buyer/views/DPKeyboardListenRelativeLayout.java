/*
 * RelativeLayout that infers soft keyboard show and hide from height changes at the same width,
 * and reports them to one listener. It depends on the window resizing this layout.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的根布局（窗口为adjustResize时，键盘弹出会使本布局变矮）
 */
public class DPKeyboardListenRelativeLayout extends RelativeLayout {
	/** 软键盘收起 */
	public static final int KEYBOARD_STATE_HIDE = -2;
	/** 软键盘弹出 */
	public static final int KEYBOARD_STATE_SHOW = -3;

	/** 高度变化超过该值（dp）才认为是软键盘引起的 */
	private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

	/**
	 * Receives KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE.
	 */
	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener mListener;
	private boolean mKeyboardShown;

	public DPKeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public DPKeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次布局或宽度变化（横竖屏切换）不是键盘引起的
		if (oldw == 0 || oldh == 0 || w != oldw) {
			return;
		}
		int threshold = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// At density 3 the threshold is 300px, so a drop from 2000 to 1200px reports SHOW and
		// smaller changes report nothing. HIDE is reported only after a SHOW, so growth without an
		// earlier shrink is ignored.
		if (oldh - h > threshold) {
			mKeyboardShown = true;
			notifyKeyboardState(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > threshold && mKeyboardShown) {
			mKeyboardShown = false;
			notifyKeyboardState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyKeyboardState(int state) {
		if (mListener != null) {
			mListener.onKeyboardStateChanged(state);
		}
	}
}
