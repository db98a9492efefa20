package com.dravelia.buyer.views;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角图片（圆角半径15像素），如店铺首页的店铺图标
 */
public class DPRounded15DegreeImageView extends DPRoundedImageView {
	private static final float CORNER_RADIUS = 15f;

	public DPRounded15DegreeImageView(Context context) {
		super(context);
	}

	public DPRounded15DegreeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addOutline(Path path, int w, int h) {
		path.addRoundRect(new RectF(0, 0, w, h), CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
	}
}
