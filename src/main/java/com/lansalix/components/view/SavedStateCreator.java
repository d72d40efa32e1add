/*
 * Passes each Parcel to the SavedState constructor that takes a Parcel, and makes typed arrays of
 * the requested size.
 */
package com.lansalix.components.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads SpStateView.SavedState back from a Parcel.
 */
class SavedStateCreator implements Parcelable.Creator<SpStateView.SavedState> {

    @Override
    public SpStateView.SavedState createFromParcel(Parcel in) {
        return new SpStateView.SavedState(in);
    }

    @Override
    public SpStateView.SavedState[] newArray(int size) {
        return new SpStateView.SavedState[size];
    }
}
