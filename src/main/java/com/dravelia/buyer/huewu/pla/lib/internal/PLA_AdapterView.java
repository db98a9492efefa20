/*
 * Base for the column list views: subclasses supply children from an adapter and call
 * performItemClick, which forwards to the one registered listener.
 */
package com.dravelia.buyer.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 瀑布流列表的基类：由Adapter提供子View，点击子View时通知OnItemClickListener
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * 列表项点击回调
	 */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Only one listener is held; setting another, or null, replaces it.
	 */
	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * 通知点击监听，有监听时返回true
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		// The click sound plays on the clicked child before the listener runs, and only when a
		// listener exists.
		view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
