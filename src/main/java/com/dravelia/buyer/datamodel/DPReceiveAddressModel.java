/*
 * Parcelable receiving address with a name, city, contact, detail address and id, plus two flags:
 * a Boolean isSelected and a boolean isChecked. writeToParcel and the private Parcel constructor
 * move only the five strings, in the same order, and CREATOR rebuilds objects through that
 * constructor. After passing through a Parcel, isSelected is therefore null and isChecked is
 * false.
 */
package com.dravelia.buyer.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class DPReceiveAddressModel implements Parcelable {
    private String name;
    private String city;
    private String contactway;
    private String detailaddress;
    private String addressID;
    /**
     * Boxed, so it is null after the no-arg and Parcel constructors.
     */
    private Boolean isSelected;

    public String getContactway() {
        return contactway;
    }

    public void setContactway(String contactway) {
        this.contactway = contactway;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    private boolean isChecked;

    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public DPReceiveAddressModel() {

    }

    public DPReceiveAddressModel(String addressID, String name, String contactway,
                                 String city, String detailaddress, boolean isSelected) {
        super();
        this.addressID = addressID;
        this.name = name;
        this.contactway = contactway;
        this.city = city;
        this.detailaddress = detailaddress;
        this.isSelected = isSelected;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getcity() {
        return city;
    }

    public void setcity(String city) {
        this.city = city;
    }

    public String getdetailaddress() {
        return detailaddress;
    }

    public void setdetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    /**
     * Returns the same field as getContactway.
     */
    public String getcontactway() {
        return contactway;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Only the five strings are written; isSelected and isChecked are not.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // order must match the Parcel constructor
        dest.writeString(name);
        dest.writeString(contactway);
        dest.writeString(city);
        dest.writeString(detailaddress);
        dest.writeString(addressID);

    }

    /**
     * Reads the strings in the exact order writeToParcel writes them; a new field must be added at
     * the same position in both methods.
     */
    private DPReceiveAddressModel(Parcel in) {
        name = in.readString();
        contactway = in.readString();
        city = in.readString();
        detailaddress = in.readString();
        addressID = in.readString();

    }

    /**
     * Used by Android to rebuild single objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<DPReceiveAddressModel> CREATOR = new Creator<DPReceiveAddressModel>() {

        @Override
        public DPReceiveAddressModel[] newArray(int size) {
            return new DPReceiveAddressModel[size];
        }

        @Override
        public DPReceiveAddressModel createFromParcel(Parcel in) {
            return new DPReceiveAddressModel(in);
        }
    };
}
