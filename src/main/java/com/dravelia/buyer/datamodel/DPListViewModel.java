package com.dravelia.buyer.datamodel;

import android.graphics.Bitmap;

/**
 * One row of a simple option list (payment or delivery method): id, optional icon and title.
 * The arrow on the right is shown unless showArrow is false.
 */
public class DPListViewModel {

	private String id;
	private Bitmap icon;
	private String title;
	private boolean showArrow = true;

	public DPListViewModel(String id, Bitmap icon, String title) {
		this.id = id;
		this.icon = icon;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public boolean isShowArrow() {
		return showArrow;
	}

}
