package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' DriveId: names a file or folder of the Drive stand-in by its path
 * inside the account's folder.
 */
public class DriveId implements Parcelable {

	private static final String PREFIX = "DriveId:";

	final String resource;

	DriveId(String resource) {
		this.resource = resource;
	}

	public String encodeToString() {
		return PREFIX + resource;
	}

	@Override
	public String toString() {
		return encodeToString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resource);
	}

	public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
		@Override
		public DriveId createFromParcel(Parcel source) {
			return new DriveId(source.readString());
		}

		@Override
		public DriveId[] newArray(int size) {
			return new DriveId[size];
		}
	};
}
