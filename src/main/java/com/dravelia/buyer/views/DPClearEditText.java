/*
 * EditText that shows a clear icon in its right drawable slot only while it has focus and holds
 * text, and empties itself when a touch ends over that icon. The focus listener and the text
 * watcher both switch the icon. Whether that slot holds the icon also decides whether a touch can
 * clear the text.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击图标清空内容。
 * 布局里给了 drawableRight 就用它，否则用系统的清除图标。
 */
public class DPClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;
	private boolean mHasFocus;

	public DPClearEditText(Context context) {
		this(context, null);
	}

	public DPClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DPClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable, in left, top, right, bottom order.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// 图标大小不超过文字行高的两倍
		int size = Math.min(mClearDrawable.getIntrinsicWidth(), (int) (getTextSize() * 2));
		// getIntrinsicWidth is -1 for drawables without an intrinsic size, so this falls back to
		// twice the text size. For example, 42px text gives an 84px square icon.
		if (size <= 0) {
			size = (int) (getTextSize() * 2);
		}
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * 抬起的位置落在右侧图标范围内时清空输入
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right drawable is null while the icon is hidden, so a hidden icon cannot clear text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon's area runs from where the total right padding begins, which includes the
			// drawable, to where the plain padding begins.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// super still runs, so normal cursor and focus handling continue after a clear.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		mHasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (mHasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
