/*
 * Carries one popup advertisement entry: ids and type codes as ints, three timestamps as longs,
 * and picture, text, title and link strings. The getters and setters only copy fields. The Parcel
 * constructor, writeToParcel and CREATOR let Android pass an instance between components, and the
 * two parcel methods must keep the same field order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexPopupAdvTO implements Parcelable{

	private int id;

	private int clientType;
	private long createDate;
	private long endDate;
	private String picUrl;
	private int showType;
	private long startDate;
	private String text;
	private String title;
	private String url;
	private int type;
	private int urlType;

	public int getClientType() {
		return clientType;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getShowType() {
		return showType;
	}

	public long getStartDate() {
		return startDate;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUrlType() {
		return urlType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public IndexPopupAdvTO() {
	}

	/**
	 * The write order is not the declaration order: type comes right after showType and before
	 * startDate. The Parcel constructor reads in exactly this sequence, so moving one write
	 * without the matching read would make every later value come from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(this.id);
		parcel.writeInt(this.clientType);
		parcel.writeLong(this.createDate);
		parcel.writeLong(this.endDate);
		parcel.writeString(this.picUrl);
		parcel.writeInt(this.showType);
		parcel.writeInt(this.type);
		parcel.writeLong(this.startDate);
		parcel.writeString(this.text);
        parcel.writeString(this.title);
        parcel.writeString(this.url);
		parcel.writeInt(this.urlType);
	}

	/**
	 * Rebuilds an instance by reading values in the order writeToParcel wrote them; strings
	 * written as null come back null.
	 */
	protected IndexPopupAdvTO(Parcel in) {
		this.id = in.readInt();
		this.clientType = in.readInt();
		this.createDate = in.readLong();
		this.endDate = in.readLong();
		this.picUrl = in.readString();
		this.showType = in.readInt();
		this.type = in.readInt();
		this.startDate = in.readLong();
        this.text = in.readString();
        this.title = in.readString();
		this.url = in.readString();
		this.urlType = in.readInt();
	}

	/**
	 * Android looks up this static field by name to recreate instances and arrays of them from a
	 * parcel.
	 */
	public static final Creator<IndexPopupAdvTO> CREATOR = new Creator<IndexPopupAdvTO>() {
		@Override
		public IndexPopupAdvTO createFromParcel(Parcel source) {
			return new IndexPopupAdvTO(source);
		}

		@Override
		public IndexPopupAdvTO[] newArray(int size) {
			return new IndexPopupAdvTO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
