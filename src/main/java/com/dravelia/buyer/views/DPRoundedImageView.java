package com.dravelia.buyer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按ImageView自身的scaleType绘制后，裁掉内切圆以外的部分；
 * 子类通过 addOutline 换成别的轮廓(如圆角矩形)
 */
public class DPRoundedImageView extends ImageView {
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mOutsidePath = new Path();

	public DPRoundedImageView(Context context) {
		super(context);
		init();
	}

	public DPRoundedImageView(Context context, AttributeSet attrs) {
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
		addOutline(mOutsidePath, w, h);
		mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	/**
	 * 保留的区域：内切圆
	 */
	protected void addOutline(Path path, int w, int h) {
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0 || getDrawable() == null) {
			return;
		}
		// 在离屏层上绘制图片，再把轮廓以外的像素清除
		int saveCount = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		canvas.drawPath(mOutsidePath, mClearPaint);
		canvas.restoreToCount(saveCount);
	}
}
