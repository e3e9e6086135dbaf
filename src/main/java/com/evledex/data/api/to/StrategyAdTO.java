/*
 * Represents one advertisement entry with text, an image address, a forward link and a sourceType
 * code. Gson parses it using the keys named in @SerializedName, and Android passes it around as a
 * Parcelable. The TYPE_ constants give the sourceType codes 1 through 9, but nothing in this class
 * checks that a parsed value falls in that range. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StrategyAdTO implements Parcelable {
    /**
     * These are plain int codes compared against sourceType; an unknown code from the server is
     * stored as it is.
     */
    public static final int TYPE_GAME_NEWS = 1; //App新闻资讯
    public static final int TYPE_WEB_PAGE = 2; //网页
    public static final int TYPE_NEWS_VIDEO = 3; //App新闻资讯视频
    public static final int TYPE_INDIVIDUAL_NEWS = 4; //个人玩家原创内容
    public static final int TYPE_NETGAME_NEWS = 5; //网游新闻信息
    public static final int TYPE_NG_TRIAL_VIDEO = 6; //网游试玩视频
    public static final int TYPE_NG_NEWS_VIDEO = 7; //网游资讯视频
    public static final int TYPE_ORIGINAL_NEWS = 8; //网游原创内容
    public static final int TYPE_NET_GAME = 9; //网游页面

    @SerializedName("text")
    private String text;

    /**
     * type of news
     */
    @SerializedName("sourceType")
    private int sourceType;

    /**
     * 图片地址
     */
    @SerializedName("img")
    private String img;

    /**
     * 跳转链接
     */
    @SerializedName("forwardLink")
    private String forwardLink;

    public String getText() {
        return text;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getImg() {
        return img;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getForwardLink() {
        return forwardLink;
    }

    public void setForwardLink(String forwardLink) {
        this.forwardLink = forwardLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, int, string, string, and the constructor below mirrors it, so a new
        // field must go in at the same spot in both methods.
        dest.writeString(this.text);
        dest.writeInt(this.sourceType);
        dest.writeString(this.img);
        dest.writeString(this.forwardLink);
    }

    public StrategyAdTO() {
    }

    protected StrategyAdTO(Parcel in) {
        this.text = in.readString();
        this.sourceType = in.readInt();
        this.img = in.readString();
        this.forwardLink = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling, so its name and modifiers must not
     * change.
     */
    public static final Parcelable.Creator<StrategyAdTO> CREATOR = new Parcelable.Creator<StrategyAdTO>() {
        @Override
        public StrategyAdTO createFromParcel(Parcel source) {
            return new StrategyAdTO(source);
        }

        @Override
        public StrategyAdTO[] newArray(int size) {
            return new StrategyAdTO[size];
        }
    };
}
