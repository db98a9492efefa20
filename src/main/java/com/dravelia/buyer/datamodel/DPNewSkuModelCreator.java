/*
 * Unparceling factory for DPNewSkuModel, building each instance through its Parcel constructor and
 * arrays of the requested size.
 */
package com.dravelia.buyer.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

class DPNewSkuModelCreator implements Parcelable.Creator {

	@Override
	public DPNewSkuModel createFromParcel(Parcel source) {
		return new DPNewSkuModel(source);
	}

	@Override
	public DPNewSkuModel[] newArray(int size) {
		return new DPNewSkuModel[size];
	}

}
