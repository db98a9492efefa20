/*
 * ImageView that shows one bitmap through its own matrix, driven by an owning Activity that must
 * forward touch events. The Activity calls init on the first finger down, drag on single-finger
 * moves, getOldDist when a second finger lands, zoom on two-finger moves, and backScale or
 * backDrag on release. fitImage sets the base scale mFitScale, and the zoom limits and snap-back
 * are measured against it.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 查看大图：图片先按屏幕大小等比适配居中，随后由所在Activity转交触摸事件实现
 * 单指拖动（drag）和双指缩放（getOldDist、zoom），松手后回弹（backScale、backDrag）。
 */
public class DPMyImageView extends ImageView {
	/** 最大放大倍数（相对适配屏幕时的比例） */
	private static final float MAX_ZOOM = 4f;
	/** 缩放过程中允许缩小到的倍数，松手后回弹 */
	private static final float MIN_ZOOM = 0.5f;

	private int mScreenWidth;
	private int mScreenHeight;
	private Bitmap mBitmap;
	private float mFitScale = 1f;
	private final Matrix mMatrix = new Matrix();

	private float mLastX;
	private float mLastY;
	private float mOldDist;
	private float mMidX;
	private float mMidY;

	public DPMyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public DPMyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 显示图片，按屏幕大小等比缩放并居中
	 */
	public void setScreenSize(Context context, int screenWidth, int screenHeight, Bitmap bitmap) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		fitImage();
	}

	private int viewWidth() {
		// Before layout the width is 0, so the screen size given to setScreenSize is used instead.
		return getWidth() > 0 ? getWidth() : mScreenWidth;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : mScreenHeight;
	}

	private void fitImage() {
		if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
			return;
		}
		int vw = viewWidth();
		int vh = viewHeight();
		// A 1000x500 bitmap in a 500x800 view gets scale 0.5, giving a 500x250 image moved down by
		// 275 to center it.
		mFitScale = Math.min((float) vw / mBitmap.getWidth(), (float) vh / mBitmap.getHeight());
		mMatrix.reset();
		mMatrix.postScale(mFitScale, mFitScale);
		mMatrix.postTranslate((vw - mBitmap.getWidth() * mFitScale) / 2,
				(vh - mBitmap.getHeight() * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The image is re-fitted on every size change, which drops any zoom or drag.
		fitImage();
	}

	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only scale and translation are ever applied, so the x scale is the whole scale.
		return values[Matrix.MSCALE_X];
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 手指按下：记录拖动起点
	 */
	public void init(MotionEvent event) {
		mLastX = event.getRawX();
		mLastY = event.getRawY();
	}

	/**
	 * 单指拖动
	 */
	public void drag(MotionEvent event) {
		if (mBitmap == null) {
			return;
		}
		float x = event.getRawX();
		float y = event.getRawY();
		mMatrix.postTranslate(x - mLastX, y - mLastY);
		mLastX = x;
		mLastY = y;
		setImageMatrix(mMatrix);
	}

	/**
	 * 第二根手指按下：记录两指距离和缩放中心
	 */
	public void getOldDist(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		mOldDist = spacing(event);
		// 事件坐标相对于窗口，换算成相对本View
		float offsetX = event.getRawX() - event.getX();
		float offsetY = event.getRawY() - event.getY();
		int[] screen = new int[2];
		getLocationOnScreen(screen);
		// The midpoint of the two fingers, in this view's coordinates, becomes the fixed point for
		// zooming.
		mMidX = (event.getX(0) + event.getX(1)) / 2 + offsetX - screen[0];
		mMidY = (event.getY(0) + event.getY(1)) / 2 + offsetY - screen[1];
	}

	/**
	 * 双指缩放
	 */
	public void zoom(MotionEvent event) {
		// Distances under 10px are skipped so that a near-zero divisor cannot produce a huge
		// factor.
		if (mBitmap == null || event.getPointerCount() < 2 || mOldDist < 10f) {
			return;
		}
		float newDist = spacing(event);
		if (newDist < 10f) {
			return;
		}
		float factor = newDist / mOldDist;
		float target = currentScale() * factor;
		// With mFitScale 0.5 the limits are 0.25 and 2.0. At scale 1.8 a factor of 1.5 would give
		// 2.7, so the factor becomes 2.0/1.8.
		if (target > mFitScale * MAX_ZOOM) {
			factor = mFitScale * MAX_ZOOM / currentScale();
		} else if (target < mFitScale * MIN_ZOOM) {
			factor = mFitScale * MIN_ZOOM / currentScale();
		}
		mMatrix.postScale(factor, factor, mMidX, mMidY);
		mOldDist = newDist;
		setImageMatrix(mMatrix);
	}

	/**
	 * 缩放结束：比适配屏幕还小时恢复原始大小
	 */
	public void backScale() {
		if (mBitmap == null) {
			return;
		}
		// An image smaller than the fit snaps back to the fitted view; otherwise only its position
		// is corrected.
		if (currentScale() < mFitScale) {
			fitImage();
		} else {
			backDrag();
		}
	}

	/**
	 * 拖动结束：图片比View小的方向居中，比View大的方向不留空白
	 */
	public void backDrag() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		int vw = viewWidth();
		int vh = viewHeight();
		float dx = 0;
		float dy = 0;
		// In a 500px wide view, a 300px wide image at left 20 moves by 80 to center. A 1000px
		// image at left 50 moves by -50 so its edge meets the view.
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
