/*
 * Android's Parcelable creator for SpStateViewData; newArray returns an array of the given size
 * holding only nulls.
 */
package com.lansalix.components.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads SpStateView.SpStateViewData back from a Parcel.
 */
class StateViewDataCreator implements Parcelable.Creator<SpStateView.SpStateViewData> {

    @Override
    public SpStateView.SpStateViewData createFromParcel(Parcel in) {
        return new SpStateView.SpStateViewData(in);
    }

    @Override
    public SpStateView.SpStateViewData[] newArray(int size) {
        return new SpStateView.SpStateViewData[size];
    }
}
