/*
 * Describes one resource as the server sends it: names, counts, dates, flags, a package list and
 * discount info. Gson fills it from JSON, and it passes between Android components as a parcel.
 * Several JSON keys differ from the field names and are mapped with SerializedName. Identity comes
 * from toString, which joins resourceType and appId, and both equals and hashCode build on that
 * string; getKey instead exposes id for the Keyed interface. writeToParcel and the Parcel
 * constructor must list the fields in the same order and with the same types, or every later field
 * is read wrong.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evledex.mgmt.domain.Keyed;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>资源传输对象</p>
 */
public class ResourceTO implements Parcelable, Keyed {
    /**
     * The list wrappers use this creator with readTypedList and createTypedArrayList to rebuild
     * each item.
     */
    public static final Creator<ResourceTO> CREATOR = new Creator<ResourceTO>() {
        public ResourceTO createFromParcel(Parcel source) {
            return new ResourceTO(source);
        }

        public ResourceTO[] newArray(int size) {
            return new ResourceTO[size];
        }
    };

    /**
     * Boxed, so a missing value stays null; it is parceled with writeValue, which keeps null
     * intact.
     */
    private Long id;
    private String name;
    private int commentCnt;
    private int hotCnt;
    private long appId;
    /**
     * Boxed and may be null: getResourceType turns null into 0, but toString prints the raw value.
     */
    private Long resourceType;  // 资源类型ID
    private String enName;
    private int original;    // 是否原创游戏
    private int status;
    private String iconUrl;
    private int cornerIconType;
    private int maskType;
    private String categoryName;
    private int categoryId;
    private String outline;
    private int downloadCount; // 下载次数
    private int stars;
    private long publishDate;   // 发布时间
    private String operationStatus;
    /**
     * Stays null when the JSON has no packageTOs; getPackages hides this from callers.
     */
    @SerializedName("packageTOs")
    // 资源安装包
    private List<PackageTO> packages;
    // 资源折扣优惠信息
    @SerializedName("discountInfo")
    private ResDisCountInfoTO discountInfo;
    private long activityDate;

    private long createdDate;
    private boolean hasGift;
    private long downloadId;
    private String tagIds;
    @SerializedName("tagName")
    private String tagName;

    @SerializedName("isNeedGoogle")
    private boolean needGoogle = false;
    @SerializedName("isNeedNetwork")
    private boolean needNetwork;
    @SerializedName("isVPN")
    private boolean needVPN;
    @SerializedName("currentDeviceCMPT")
    private boolean hasCompatibleProblem;

    @SerializedName("hasWechatLuckyMoney")
    private boolean hasLuckyMoney;

    private int selectPkgPosition;

    @SerializedName("gameMoney")
    private float gameMoney;

    @SerializedName("hasVoucher")
    private boolean hasVoucher;

    @SerializedName("recommentTypeStr")
    private String recommendTypeStr;
    @SerializedName("recommentImgUrl")
    private String recommendImgUrl;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHasVoucher() {
        return hasVoucher;
    }

    public void setHasVoucher(boolean hasVoucher) {
        this.hasVoucher = hasVoucher;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public int getSelectPkgPosition() {
        return selectPkgPosition;
    }

    public void setSelectPkgPosition(int selectPkgPosition) {
        this.selectPkgPosition = selectPkgPosition;
    }

    /**
     * Any nonzero value counts as original, so 1 and -1 both give true.
     */
    public boolean isOriginal() {
        return this.original != 0;
    }

    public boolean isNeedGoogle() {
        return needGoogle;
    }

    public void setNeedGoogle(boolean needGoogle) {
        this.needGoogle = needGoogle;
    }

    public boolean isNeedNetwork() {
        return needNetwork;
    }

    public void setNeedNetwork(boolean needNetwork) {
        this.needNetwork = needNetwork;
    }

    public boolean isNeedVPN() {
        return needVPN;
    }

    public void setNeedVPN(boolean needVPN) {
        this.needVPN = needVPN;
    }

    public boolean hasCompatibleProblem() {
        return hasCompatibleProblem;
    }

    public void setHasCompatibleProblem(boolean hasCompatibleProblem) {
        this.hasCompatibleProblem = hasCompatibleProblem;
    }

    public boolean hasLuckyMoney() {
        return hasLuckyMoney;
    }

    public void setHasLuckyMoney(boolean hasLuckyMoney) {
        this.hasLuckyMoney = hasLuckyMoney;
    }

    public ResourceTO() {
    }

    /**
     * Returns the reflected type of List<ResourceTO> for Gson; the anonymous TypeToken subclass
     * keeps the generic argument that erasure would otherwise drop.
     */
    public static Type getTypeToken() {
        return new TypeToken<List<ResourceTO>>() {
        }.getType();
    }

    public String getTagName() {
        // Null becomes an empty string, and every comma becomes a space, so a,b,c gives a b c.
        return this.tagName != null ? this.tagName.replaceAll(",", " ") : "";
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public int getHotCnt() {
        return hotCnt;
    }

    public void setHotCnt(int hotCnt) {
        this.hotCnt = hotCnt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public Long getId() {
        return appId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getResourceType() {
        // Null becomes 0, so callers such as isThirdGame can unbox the result without a
        // NullPointerException.
        return resourceType == null ? 0 : resourceType;
    }

    public void setResourceType(Long resourceType) {
        this.resourceType = resourceType;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCornerIconType() {
        return cornerIconType;
    }

    public void setCornerIconType(int cornerIconType) {
        this.cornerIconType = cornerIconType;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getOutline() {
        return outline;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getOriginal() {
        return original;
    }

    public void setOriginal(int original) {
        this.original = original;
    }

    public boolean isHasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public void setMaskType(int maskType) {
        this.maskType = maskType;
    }

    public int getMaskType() {
        return this.maskType;
    }

    public String getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(String operationStatus) {
        this.operationStatus = operationStatus;
    }

    public long getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(long activityDate) {
        this.activityDate = activityDate;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public List<PackageTO> getPackages() {
        // When the field is null this returns a new empty list that is not stored, so adding to it
        // leaves this object unchanged.
        if (packages == null) return new ArrayList<>();
        return packages;
    }

    public void setPackages(List<PackageTO> packages) {
        this.packages = packages;
    }

    public ResDisCountInfoTO getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(ResDisCountInfoTO discountInfo) {
        this.discountInfo = discountInfo;
    }

    public String getRecommendImgUrl() {
        return this.recommendImgUrl;
    }

    public void setRecommendImgUrl(String recommendImgUrl) {
        this.recommendImgUrl = recommendImgUrl;
    }

    public String getRecommendTypeStr() {
        return recommendTypeStr;
    }

    public void setRecommendTypeStr(String recommendTypeStr) {
        this.recommendTypeStr = recommendTypeStr;
    }

    @Override
    public int hashCode() {
        // Hashes the same resourceType_appId string that equals compares, so equal objects always
        // get equal hashes.
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests entirely on toString, so two resources with the same resourceType and
        // appId are equal even when name, id or packages differ.
        return obj != null && toString().equals(obj.toString());
    }

    @Override
    public String toString() {

        // Uses the raw field: type 11 with appId 42 gives 11_42, and a null type gives null_42.
        return resourceType + "_" + appId;
    }

    public String getTagNameSpilt() {
        // Keeps at most the first two comma-separated tags, each followed by a space: a,b,c gives
        // "a b ", a alone gives "a ", and a null tagName gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (this.tagName != null) {
            String[] tagNames = tagName.split(",");
            // The length check guards inputs with fewer than two tags, and the limit of 2 caps
            // longer ones.
            for (int i = 0; i < tagNames.length && i < 2; i++) {
                builder.append(tagNames[i]);
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public float getGameMoney() {
        return gameMoney;
    }

    public void setGameMoney(float gameMoney) {
        this.gameMoney = gameMoney;
    }

    // 资源类型 11 为第三方游戏
    public boolean isThirdGame() {
        // Goes through getResourceType, so a null type reads as 0 and yields false.
        return getResourceType().longValue() == 11L;
    }

    @Override
    public String getKey() {
        // Built from the id field; a null id gives the text null, because String.valueOf on an
        // object prints null.
        return String.valueOf(this.id);
    }

    protected ResourceTO(Parcel in) {
        // readValue pairs with writeValue, which records a type tag before the value and so can
        // carry a null Long.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.hotCnt = in.readInt();
        this.commentCnt = in.readInt();
        this.resourceType = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.enName = in.readString();
        this.iconUrl = in.readString();
        this.categoryName = in.readString();
        this.categoryId = in.readInt();
        this.cornerIconType = in.readInt();
        this.publishDate = in.readLong();
        this.outline = in.readString();
        this.stars = in.readInt();
        this.downloadCount = in.readInt();
        this.original = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.hasGift = in.readByte() != 0;
        this.maskType = in.readInt();
        this.operationStatus = in.readString();
        this.activityDate = in.readLong();
        // createTypedArrayList returns null when a null list was written, so packages can be null
        // after unparceling.
        this.packages = in.createTypedArrayList(PackageTO.CREATOR);
        this.needGoogle = in.readByte() != 0;
        this.needNetwork = in.readByte() != 0;
        this.needVPN = in.readByte() != 0;
        this.hasCompatibleProblem = in.readByte() != 0;
        this.hasLuckyMoney = in.readByte() != 0;
        this.selectPkgPosition = in.readInt();
        this.status = in.readInt();
        this.createdDate = in.readLong();
        this.tagIds = in.readString();
        this.downloadId = in.readLong();
        this.tagName = in.readString();
        this.appId = in.readLong();
        this.gameMoney = in.readFloat();
        // Needs the class loader of ResDisCountInfoTO to locate its creator; a null written by
        // writeParcelable reads back as null.
        this.discountInfo = in.readParcelable(ResDisCountInfoTO.class.getClassLoader());
        this.hasVoucher = in.readByte() != 0;
        this.recommendImgUrl = in.readString();
        this.recommendTypeStr = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write has a matching read at the same position in the Parcel constructor, so a new
        // field must be added to both in the same place.
        dest.writeValue(this.id);
        dest.writeInt(this.hotCnt);
        dest.writeInt(this.commentCnt);
        dest.writeValue(this.resourceType);
        dest.writeString(this.name);
        dest.writeString(this.enName);
        dest.writeString(this.iconUrl);
        dest.writeString(this.categoryName);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.cornerIconType);
        dest.writeLong(this.publishDate);
        dest.writeString(this.outline);
        dest.writeInt(this.stars);
        dest.writeInt(this.downloadCount);
        dest.writeInt(this.original);
        dest.writeByte(this.hasGift ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maskType);
        dest.writeString(this.operationStatus);
        dest.writeLong(this.activityDate);
        // A null packages list is written as a null marker, not as an empty list.
        dest.writeTypedList(this.packages);
        dest.writeByte(this.needGoogle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needNetwork ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needVPN ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasCompatibleProblem ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasLuckyMoney ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectPkgPosition);
        dest.writeInt(this.status);
        dest.writeLong(this.createdDate);
        dest.writeString(this.tagIds);
        dest.writeLong(this.downloadId);
        dest.writeString(this.tagName);
        dest.writeLong(this.appId);
        dest.writeFloat(this.gameMoney);
        // Passes the caller's flags on, so the nested object is written under the same flags as
        // this one.
        dest.writeParcelable(this.discountInfo, flags);
        dest.writeByte(this.hasVoucher ? (byte) 1 : (byte) 0);
        dest.writeString(this.recommendImgUrl);
        dest.writeString(this.recommendTypeStr);
        dest.writeInt(this.type);
    }
}
