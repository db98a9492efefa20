package com.dravelia.buyer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（圆角半径15像素），如店铺首页的店铺图标
 */
public class DPRounded15DegreeImageView extends ImageView {
	private static final float CORNER_RADIUS = 15f;

	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutsidePath = new Path();

	public DPRounded15DegreeImageView(Context context) {
		super(context);
		init();
	}

	public DPRounded15DegreeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mOutsidePath.reset();
		mOutsidePath.addRoundRect(new RectF(0, 0, w, h), CORNER_RADIUS, CORNER_RADIUS,
				Path.Direction.CW);
		mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0 || getDrawable() == null) {
			return;
		}
		// 在离屏层上绘制图片，再把圆角以外的像素清除
		int saveCount = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		canvas.drawPath(mOutsidePath, mClearPaint);
		canvas.restoreToCount(saveCount);
	}
}
