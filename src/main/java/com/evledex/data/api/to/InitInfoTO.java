/*
 * Holds the start-up settings the client receives: several int status flags, a nested upgrade
 * version object, a list of udid strings and a FAQ link. Gson fills the fields from JSON, and the
 * Parcelable methods copy them across Android components. writeToParcel and the Parcel constructor
 * walk the fields in the same order, including the nested VersionInfoTO.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitInfoTO implements Parcelable {

	private int status;
	private int authPksign;
	private VersionInfoTO upgradVersion;
	private int bizType;
	private int signConfigStatus;
	private int emailRegStatus;
	/**
	 * The JSON key is spelled usernameRegStatus while the field uses a capital N, so this
	 * annotation is what lets Gson match them.
	 */
	@SerializedName("usernameRegStatus")
	private int userNameRegStatus;
	private List<String> checkUdidList;
	private String faqUrl;

	public int getEmailRegStatus() {
		return emailRegStatus;
	}

	public void setEmailRegStatus(int emailRegStatus) {
		this.emailRegStatus = emailRegStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAuthPksign() {
		return authPksign;
	}

	public void setAuthPksign(int authPksign) {
		this.authPksign = authPksign;
	}

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}

	public VersionInfoTO getUpgradVersion() {
		return upgradVersion;
	}

	public void setUpgradVersion(VersionInfoTO upgradVersion) {
		this.upgradVersion = upgradVersion;
	}

	public int getSignConfigStatus() {
		return signConfigStatus;
	}

	public void setSignConfigStatus(int signConfigStatus) {
		this.signConfigStatus = signConfigStatus;
	}

	public int getUserNameRegStatus() {
		return userNameRegStatus;
	}

	public void setUserNameRegStatus(int userNameRegStatus) {
		this.userNameRegStatus = userNameRegStatus;
	}

	public String getFaqUrl() {
		return faqUrl;
	}

	public void setFaqUrl(String faqUrl) {
		this.faqUrl = faqUrl;
	}

	public List<String> getCheckUdidList() {
		return checkUdidList;
	}

	public void setCheckUdidList(List<String> checkUdidList) {
		this.checkUdidList = checkUdidList;
	}

	/**
	 * Static accessor for the same CREATOR instance declared below.
	 */
	public static Creator<InitInfoTO> getCREATOR() {
		return CREATOR;
	}

	public InitInfoTO() {
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(this.status);
		parcel.writeInt(this.authPksign);
		// The nested object is written with its class name and then its own contents, and flags 0
		// asks for no special write options. A null upgradVersion is written as a null marker and
		// read back as null.
		parcel.writeParcelable(this.upgradVersion, 0);
		parcel.writeInt(this.bizType);
		parcel.writeInt(this.signConfigStatus);
		parcel.writeInt(this.emailRegStatus);
		parcel.writeInt(this.userNameRegStatus);
		// writeStringList stores the size first, using -1 for a null list, so
		// createStringArrayList in the constructor gives back null rather than an empty list.
		parcel.writeStringList(this.checkUdidList);
		parcel.writeString(this.faqUrl);
	}

	protected InitInfoTO(Parcel in) {
		this.status = in.readInt();
		this.authPksign = in.readInt();
		// The class loader of VersionInfoTO is passed so the nested class named in the parcel can
		// be found.
		this.upgradVersion = in.readParcelable(VersionInfoTO.class.getClassLoader());
		this.bizType = in.readInt();
		this.signConfigStatus = in.readInt();
		this.emailRegStatus = in.readInt();
		this.userNameRegStatus = in.readInt();
		this.checkUdidList = in.createStringArrayList();
		this.faqUrl = in.readString();
	}

	public static final Creator<InitInfoTO> CREATOR = new Creator<InitInfoTO>() {
		@Override
		public InitInfoTO createFromParcel(Parcel source) {
			return new InitInfoTO(source);
		}

		@Override
		public InitInfoTO[] newArray(int size) {
			return new InitInfoTO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
