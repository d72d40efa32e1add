/*
 * Describes a course and makes it Parcelable, writing and reading its eight fields as one fixed
 * sequence.
 */
package com.lansalix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseModel implements Parcelable {
	public long id;
	public String name;
	public String desc;
	public String imgUrl;
	public String detailUrl;
	public int sort;
	public int show;
	public long createTime;

	/**
	 * Reads the fields in the order writeToParcel writes them; a change on one side must be
	 * mirrored on the other, or later values shift.
	 */
	protected CourseModel(Parcel in) {
		id = in.readLong();
		name = in.readString();
		desc = in.readString();
		imgUrl = in.readString();
		detailUrl = in.readString();
		sort = in.readInt();
		show = in.readInt();
		createTime = in.readLong();
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<CourseModel> CREATOR = new Creator<CourseModel>() {
		@Override
		public CourseModel createFromParcel(Parcel in) {
			return new CourseModel(in);
		}

		@Override
		public CourseModel[] newArray(int size) {
			return new CourseModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(imgUrl);
		dest.writeString(detailUrl);
		dest.writeInt(sort);
		dest.writeInt(show);
		dest.writeLong(createTime);
	}
}
