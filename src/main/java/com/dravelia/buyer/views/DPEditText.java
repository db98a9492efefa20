/*
 * Plain EditText subclass with only the two standard constructors and no behavior of its own.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框
 */
public class DPEditText extends EditText {

	public DPEditText(Context context) {
		super(context);
	}

	public DPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
