/*
 * Holds the configuration returned by a context-init response: CDN source and proxy lists, a flag,
 * several URLs or keys, and a nested activity entry. Gson fills it through the @SerializedName
 * keys, and it is parceled with the nested types' own CREATORs. writeToParcel and the Parcel
 * constructor must stay in step field by field.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContextInitTO implements Parcelable {
    @SerializedName("cdnSourceList")
    private List<CdnSourceTO> cdnSourceList;
    @SerializedName("proxys")
    private List<ProxyTO> proxys;
    /**
     * Filled from the JSON key "isOpenCheckName"; the Java name differs from the key.
     */
    @SerializedName("isOpenCheckName")
    private boolean regRequiresIdCard;
    @SerializedName("microGameUrl")
    private String  microGameUrl;
    @SerializedName("searchKey")
    private String  searchKey;
    @SerializedName("welfareIcon")
    private String  welfareIcon;
    /**
     * Has no annotation, so Gson reads it from the key "commentActivity".
     */
    private ContextInitActivityTO commentActivity;
    /**
     * Filled from the JSON key "googleinstall".
     */
    @SerializedName("googleinstall")
    private String googleFrameWork;

    public List<CdnSourceTO> getCdnSourceList() {
        return cdnSourceList;
    }

    public List<ProxyTO> getProxys() {
        return proxys;
    }

    public boolean isRegRequiresIdCard() {
        return regRequiresIdCard;
    }

    public String getMicroGameUrl() {
        return microGameUrl;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getWelfareIcon() {
        return welfareIcon;
    }

    public ContextInitActivityTO getCommentActivity() {
        return commentActivity;
    }

    public String getGoogleFrameWork() {
        return googleFrameWork;
    }

    public void setCdnSourceList(List<CdnSourceTO> cdnSourceList) {
        this.cdnSourceList = cdnSourceList;
    }

    public void setProxys(List<ProxyTO> proxys) {
        this.proxys = proxys;
    }

    public void setRegRequiresIdCard(boolean regRequiresIdCard) {
        this.regRequiresIdCard = regRequiresIdCard;
    }

    public void setMicroGameUrl(String microGameUrl) {
        this.microGameUrl = microGameUrl;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setWelfareIcon(String welfareIcon) {
        this.welfareIcon = welfareIcon;
    }

    public void setCommentActivity(ContextInitActivityTO commentActivity) {
        this.commentActivity = commentActivity;
    }

    public void setGoogleFrameWork(String googleFrameWork) {
        this.googleFrameWork = googleFrameWork;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null marker for a null list, and createTypedArrayList turns that
        // marker back into null, so a missing list stays null after a round trip.
        dest.writeTypedList(this.cdnSourceList);
        dest.writeTypedList(this.proxys);
        // The boolean is stored as one byte, 1 or 0, because it is written with writeByte.
        dest.writeByte(this.regRequiresIdCard ? (byte) 1 : (byte) 0);
        dest.writeString(this.microGameUrl);
        dest.writeString(this.searchKey);
        dest.writeString(this.welfareIcon);
        // Passes 0 as the flags instead of the flags given to this method.
        dest.writeParcelable(this.commentActivity, 0);
        dest.writeString(this.googleFrameWork);
    }

    public ContextInitTO() {
    }

    protected ContextInitTO(Parcel in) {
        // Uses the CREATOR fields of CdnSourceTO and ProxyTO, so both types must stay Parcelable
        // with a public CREATOR.
        this.cdnSourceList = in.createTypedArrayList(CdnSourceTO.CREATOR);
        this.proxys = in.createTypedArrayList(ProxyTO.CREATOR);
        // Any nonzero byte reads back as true.
        this.regRequiresIdCard = in.readByte() != 0;
        this.microGameUrl = in.readString();
        this.searchKey = in.readString();
        this.welfareIcon = in.readString();
        // The class loader of ContextInitActivityTO resolves the nested class name; a null
        // commentActivity reads back as null.
        this.commentActivity = in.readParcelable(ContextInitActivityTO.class.getClassLoader());
        this.googleFrameWork = in.readString();
    }

    public static final Parcelable.Creator<ContextInitTO> CREATOR = new Parcelable.Creator<ContextInitTO>() {
        @Override
        public ContextInitTO createFromParcel(Parcel source) {
            return new ContextInitTO(source);
        }

        @Override
        public ContextInitTO[] newArray(int size) {
            return new ContextInitTO[size];
        }
    };
}
