/*
 * Unparceling factory for DPNewGoodsDetailModel: builds an instance through its Parcel
 * constructor, or an empty array of the requested size.
 */
package com.dravelia.buyer.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

class DPNewGoodsDetailModelCreator implements Parcelable.Creator {

	@Override
	public DPNewGoodsDetailModel createFromParcel(Parcel source) {
		return new DPNewGoodsDetailModel(source);
	}

	@Override
	public DPNewGoodsDetailModel[] newArray(int size) {
		return new DPNewGoodsDetailModel[size];
	}

}
