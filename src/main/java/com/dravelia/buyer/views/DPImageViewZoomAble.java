/*
 * ImageView that handles pinch, drag, double tap and single tap through a ScaleGestureDetector and
 * a GestureDetector, which share mScale and mMatrix. The first zoom from scale 1 copies the matrix
 * produced by the current ScaleType and switches to MATRIX. reset restores that ScaleType once the
 * scale is back at 1. onTouchEvent feeds every event to both detectors and always consumes it.
 */
package com.dravelia.buyer.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、放大后单指拖动、双击放大/还原，单击按点击处理。
 * 未缩放时按设置的 ScaleType 显示；开始缩放时以当前显示矩阵为起点切换到 MATRIX，
 * 还原时恢复原来的 ScaleType。缩放状态下不让外层（如 ViewPager）拦截滑动。
 */
public class DPImageViewZoomAble extends ImageView {

	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mBaseMatrix = new Matrix();
	private ScaleType mBaseScaleType;
	/** 相对原始显示的放大倍数，1 表示未缩放 */
	private float mScale = 1.0f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public DPImageViewZoomAble(Context context) {
		this(context, null);
	}

	public DPImageViewZoomAble(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The target is clamped to 1..4: with mScale 3.5 and factor 1.5 the target is 4,
				// so zoomBy receives 4/3.5.
				float target = Math.max(1.0f, Math.min(MAX_SCALE, mScale * factor));
				zoomBy(target / mScale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is needed for the detector to report later taps and
				// scrolls.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Single taps go to performClick because onTouchEvent never calls super.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1.0f) {
					reset();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are ignored at scale 1 and while a pinch is in progress.
				if (mScale > 1.0f && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		if (mScale == 1.0f) {
			// 以当前 ScaleType 算出的显示矩阵为起点
			mBaseScaleType = getScaleType();
			mBaseMatrix.set(getImageMatrix());
			mMatrix.set(mBaseMatrix);
			setScaleType(ScaleType.MATRIX);
		}
		// Factors below 1 can bring the total to 1 or lower, which resets the view to the saved
		// display.
		mScale *= factor;
		mMatrix.postScale(factor, factor, focusX, focusY);
		setImageMatrix(mMatrix);
		if (mScale <= 1.0f) {
			reset();
		}
	}

	private void reset() {
		mScale = 1.0f;
		setScaleType(mBaseScaleType);
		if (mBaseScaleType == ScaleType.MATRIX) {
			setImageMatrix(mBaseMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// Once the image is back at scale 1 and only one finger is down, parents may intercept
			// again.
			getParent().requestDisallowInterceptTouchEvent(mScale > 1.0f || event.getPointerCount() > 1);
		}
		return true;
	}
}
