/*
 * Dialog whose content is built in code: a title, and a 100dp ring view that draws a grey track, a
 * colored arc starting at the top and a whole-number percentage. The ring is created in the
 * constructor, so updateProgress works before or after the dialog is shown. Taps outside the
 * dialog do not cancel it.
 */
package com.dravelia.buyer.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新版本下载对话框：标题加一个圆环进度。
 * updateProgress 传入圆环已走过的角度（0~360），同时显示对应的百分比。
 * 返回键可取消（由 setOnCancelListener 处理取消下载）。
 */
public class DPDownloadDiaolog extends Dialog {

	private final ProgressRing mProgressRing;

	public DPDownloadDiaolog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		mProgressRing = new ProgressRing(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or the platform rejects
		// them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int padding = dp(20);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setText("正在下载新版本");
		layout.addView(title);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(100), dp(100));
		lp.topMargin = padding;
		layout.addView(mProgressRing, lp);
		setContentView(layout);
	}

	/**
	 * 更新进度，radian 为圆环已走过的角度（0~360）
	 */
	public void updateProgress(float radian) {
		// The value is clamped to 0..360, so -10 draws no arc and 400 draws a full ring.
		mProgressRing.setSweep(Math.max(0f, Math.min(360f, radian)));
	}

	private int dp(float value) {
		// Converts dp to pixels for this screen, and the cast truncates: 20dp at density 1.5 gives
		// 30px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources()
				.getDisplayMetrics());
	}

	/**
	 * 圆环进度，中间显示百分比
	 */
	private static class ProgressRing extends View {
		private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mOval = new RectF();
		private float mSweep;

		ProgressRing(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			mRingPaint.setStyle(Paint.Style.STROKE);
			mRingPaint.setStrokeWidth(6 * density);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(16 * density);
			mTextPaint.setColor(Color.GRAY);
		}

		void setSweep(float sweep) {
			mSweep = sweep;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float half = mRingPaint.getStrokeWidth() / 2;
			// Insetting by half the stroke width keeps the ring's outer edge inside the view.
			mOval.set(half, half, getWidth() - half, getHeight() - half);
			mRingPaint.setColor(Color.LTGRAY);
			canvas.drawArc(mOval, 0, 360, false, mRingPaint);
			mRingPaint.setColor(0xFFFF5A5F);
			// Starting at -90 degrees makes the arc grow clockwise from the top.
			canvas.drawArc(mOval, -90, mSweep, false, mRingPaint);
			// Shifting by half of descent plus ascent centers the digits vertically.
			float baseline = getHeight() / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
			// A sweep of 90 shows 25%, while 359 shows 99% because the cast truncates.
			canvas.drawText((int) (mSweep * 100 / 360) + "%", getWidth() / 2, baseline, mTextPaint);
		}
	}
}
