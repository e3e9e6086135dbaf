/*
 * A single key and value string pair, mapped from the JSON keys key and value and parceled as two
 * strings in that order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MapTO implements Parcelable {

	@SerializedName("key")
	private String key;
	
	@SerializedName("value")
	private String value;

	public MapTO() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Key is written before value and the Parcel constructor reads in the same order; either
		// may be null and comes back null.
		dest.writeString(this.key);
		dest.writeString(this.value);
	}

	protected MapTO(Parcel in) {
		this.key = in.readString();
		this.value = in.readString();
	}

	public static final Parcelable.Creator<MapTO> CREATOR = new Parcelable.Creator<MapTO>() {
		@Override
		public MapTO createFromParcel(Parcel source) {
			return new MapTO(source);
		}

		@Override
		public MapTO[] newArray(int size) {
			return new MapTO[size];
		}
	};

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
