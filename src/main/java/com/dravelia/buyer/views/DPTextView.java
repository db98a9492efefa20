package com.dravelia.buyer.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按字符换行的TextView：中英文、数字混排（如地址）时每行尽量排满，
 * 不会因为系统按单词换行而在行尾留下大段空白
 */
public class DPTextView extends TextView {
	/** 调用方设置的原始文本 */
	private CharSequence mOriginalText;
	/** 已按该宽度换过行，-1表示需要重新换行 */
	private int mWrappedWidth = -1;
	private boolean mWrapping;

	public DPTextView(Context context) {
		super(context);
	}

	public DPTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!mWrapping) {
			mOriginalText = text;
			mWrappedWidth = -1;
		}
		super.setText(text, type);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft()
				- getCompoundPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0
				&& mOriginalText != null && available != mWrappedWidth) {
			mWrappedWidth = available;
			mWrapping = true;
			super.setText(wrapByChar(mOriginalText.toString(), available), BufferType.NORMAL);
			mWrapping = false;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 在放不下的字符前插入换行
	 */
	private String wrapByChar(String text, int width) {
		TextPaint paint = getPaint();
		StringBuilder result = new StringBuilder();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				result.append(line).append('\n');
				line.setLength(0);
				continue;
			}
			line.append(c);
			// 留1像素余量，避免与TextView自身的换行计算有误差
			if (line.length() > 1 && paint.measureText(line, 0, line.length()) > width - 1) {
				line.setLength(line.length() - 1);
				result.append(line).append('\n');
				line.setLength(0);
				line.append(c);
			}
		}
		result.append(line);
		return result.toString();
	}
}
