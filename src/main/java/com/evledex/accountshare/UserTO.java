/*
 * Models one account as Gson parses it from a JSON response. It extends ResTO, so the same object
 * also carries the response's error code and message, which hasError, hasErrorMsg and hasVcodeUrl
 * check. Profile values such as phone, gender, level, city and wealth counts are not stored here
 * but delegated to a nested Member object, which the no-argument constructor creates so those
 * accessors have a target. Identity rests only on mid: equals and hashCode compare it, and getIcon
 * and setMember both build the head image URL from it through AccountHelper. As a Parcelable, the
 * class writes the ResTO part first and then its own fields in one fixed order, which the Parcel
 * constructor reads back.
 */
package com.evledex.accountshare;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evledex.accountshare.core.ResTO;

import java.util.Objects;

/**
 * Description: 账号实体类
 */

public class UserTO extends ResTO {
    /**
     * isGetScore compares scoreCode against this value: a scoreCode of 200 gives true, while 0 or
     * any other value gives false.
     */
    private final int CODE_GET_SCORE = 200;
    /**
     * Read from the JSON key "data" by field name, since it has no annotation. It is not written
     * to the Parcel, so a UserTO rebuilt from a Parcel has data set to null.
     */
    private GtUserTO data;
    @SerializedName("access_token")
    private String token;
    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("username")
    private String userName;
    /**
     * Account id used by equals, hashCode and the head image URL. It is passed to AccountHelper as
     * its decimal string, so 123 becomes "123".
     */
    @SerializedName(value = "mid")
    private long mid;
    @SerializedName(value = "password")
    private String password;
    /**
     * lastLoginTimeStr (from "last_login_time") and lastLoginTime (from "lastLoginTime") are
     * separate fields; the code never derives one from the other.
     */
    @SerializedName(value = "last_login_time")
    private String lastLoginTimeStr;
    @SerializedName(value = "lastLoginTime")
    private long lastLoginTime;
    @SerializedName("created_date")
    private long createdDate;
    @SerializedName("loginStr")
    private String loginStr;
    /**
     * Starts as "0" on any instance built with the no-argument constructor, and keeps that value
     * unless JSON or setEncryptedStr replaces it.
     */
    @SerializedName("emi")
    private String encryptedStr = "0";
    @SerializedName("followCount")
    private int followNum;
    @SerializedName(value = "fansCount")
    private int fansNum;
    /**
     * Backing store for every delegating accessor, such as phone, gender, level, point and gold
     * counts, city and address. Those accessors dereference it without a null check, so it must
     * stay non-null.
     */
    @SerializedName("member")
    private Member member;
    /**
     * Kept as a raw int from the JSON key "isProtected"; isProtected treats only the value 1 as
     * true.
     */
    @SerializedName("isProtected")
    private int publicStatus = 0;
    @SerializedName("isFollowed")
    private boolean isFollowed;//当前关系
    @SerializedName("wealth")
    private int coin;
    @SerializedName("vcode_url")
    private String vcodeUrl; // 验证码图片url
    @SerializedName("score_code")
    private int scoreCode; // 请求域列表成功的code 200
    @SerializedName("integral")
    private int score; // 用户当前域列表积分
    @SerializedName("collectNumber")
    private int likeNum; // 喜欢数
    @SerializedName("missionCount")
    private int missionCount;// 任务通过数
    @SerializedName("umid")
    private String umid;
    /**
     * Has no annotation, so Gson matches the JSON key "identType" by field name. The same applies
     * to vipStatus, loginPassword, payPassword, securityNum and primaryEmail.
     */
    private int identType;
    @SerializedName("avatar")
    private String avatar;// 头像Url
    @SerializedName("nickname")
    private String nickName;// 昵称

    @SerializedName("rewardScore")
    private int rewardScore; // 奖励积分
    @SerializedName("rewardCoin")
    private int rewardCoin; // 奖励金币

    @SerializedName("downjoyMoney")
    private int beans; // 能量豆
    @SerializedName("voucher")
    private int coupon; // 代金券
    @SerializedName("vipLevel")
    private int vipLevel; // vip等级
    @SerializedName("vipPoint")
    private int vipPoint; // vip成长值
    @SerializedName("nextLevelPoint")
    private int nextLevelPoint; // 下一等级的vip成长值
    private String vipStatus; // vip状态
    @SerializedName("vipType")
    private String vipType; // vip类型

    private String loginPassword;//登录密码修改状态
    private String payPassword;//支付密码修改状态
    private String securityNum;
    private String primaryEmail;

    public GtUserTO getData() {
        return data;
    }

    public void setData(GtUserTO data) {
        this.data = data;
    }


    /**
     * Creates an empty Member so that getPhoneNum, getLevel and the other delegating methods work
     * before setMember is called.
     */
    public UserTO() {
        this.member = new Member();
    }

    /**
     * Two instances are equal when their mid values match, whatever their other fields hold. Two
     * users whose mid was never set both hold 0 and therefore compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserTO) {
            UserTO user = (UserTO) obj;
            return this.getMid() == user.getMid();
        } else {
            return false;
        }
    }

    /**
     * Returns userName as it is, which is null until it is set.
     */
    @Override
    public String toString() {
        return getUserName();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastLoginTimeStr() {
        return lastLoginTimeStr;
    }

    public void setLastLoginTimeStr(String lastLoginTimeStr) {
        this.lastLoginTimeStr = lastLoginTimeStr;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * From here on, the phone, gender, hobby, level, signature, birthday, level name, city,
     * address and area accessors read or write member, not fields of this class.
     */
    public String getPhoneNum() {
        return member.getPhoneNum();
    }

    public void setPhoneNum(String phoneNum) {
        member.setPhoneNum(phoneNum);
    }

    public int getGender() {
        return member.getGender();
    }

    public void setGender(int gender) {
        member.setGender(gender);
    }

    public String getHobby() {
        return member.getHobby();
    }

    /**
     * Ignores any icon stored on member, including one passed to setIcon. The URL is built from
     * mid alone, so for mid 123 AccountHelper receives "123".
     */
    public String getIcon() {
        return AccountHelper.getUserHeadUrl(String.valueOf(getMid()));
    }

    public void setIcon(String icon) {
        member.setIcon(icon);
    }

    public int getLevel() {
        return member.getLevel();
    }

    public void setLevel(int level) {
        member.setLevel(level);
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getLoginStr() {
        return loginStr;
    }

    public void setLoginStr(String loginStr) {
        this.loginStr = loginStr;
    }

    public String getEncryptedStr() {
        return encryptedStr;
    }

    public void setEncryptedStr(String encryptedStr) {
        this.encryptedStr = encryptedStr;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public String getSignature() {
        return member.getSignature();
    }

    public void setSignature(String signature) {
        member.setSignature(signature);
    }

    /**
     * Only a publicStatus of 1 counts as protected; 0, 2 or any other value gives false.
     */
    public boolean isProtected() {
        return publicStatus == 1 ? true : false;
    }

    public int getPublicStatus() {
        return publicStatus;
    }

    /**
     * Stores 1 for true and 0 for false, so isProtected returns the same value. setPublicStatus,
     * by contrast, stores any int unchanged.
     */
    public void setProtected(boolean isProtected) {
        this.publicStatus = isProtected == true ? 1 : 0;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    /**
     * Writes member's point count. This is not linked to the score field read from "integral"; the
     * code keeps the two apart, and setGoldCount likewise leaves coin untouched.
     */
    public void setPointCount(int scoreWealth) {
        member.setPointCount(scoreWealth);
    }

    public void setGoldCount(int goldWealth) {
        member.setGoldCount(goldWealth);
    }

    public int getPointCount() {
        return member.getPointCount();
    }

    public int getGoldCount() {
        return member.getGoldCount();
    }

    public String getBirthday() {
        return member.getBirthday();
    }

    public void setBirthday(String birthday) {
        member.setBirthday(birthday);
    }

    public String getLevelName() {
        return member.getLevelName();
    }

    public void setLevelName(String levelName) {
        member.setLevelName(levelName);
    }

    public void setCity(String city) {
        member.setCity(city);
    }

    public String getCity() {
        return member.getCity();
    }

    public String getAddr() {
        return member.getAddr();
    }

    public void setAddr(String addr) {
        member.setAddr(addr);
    }

    public int getAreaId() {
        return member.getAreaId();
    }

    public void setAreaId(int areaId) {
        member.setAreaId(areaId);
    }

    public void setPublicStatus(int publicStatus) {
        this.publicStatus = publicStatus;
    }

    public int getScoreCode() {
        return scoreCode;
    }

    /**
     * Returns true only when scoreCode equals CODE_GET_SCORE (200). The default of 0 gives false.
     */
    public boolean isGetScore() {
        return scoreCode == CODE_GET_SCORE;
    }

    public void setScoreCode(int scoreCode) {
        this.scoreCode = scoreCode;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /**
     * Replaces the delegate, then overwrites its icon with a URL built from the current mid, so
     * mid must be set first. If mid is still 0, the URL is built from "0". Passing null throws a
     * NullPointerException at the icon step.
     */
    public void setMember(Member member) {
        this.member = member;
        this.member.setIcon(AccountHelper.getUserHeadUrl(String.valueOf(getMid())));
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRewardScore() {
        return rewardScore;
    }

    public void setRewardScore(int rewardScore) {
        this.rewardScore = rewardScore;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public Member getMember() {
        return member;
    }

    public String getVcodeUrl() {
        return vcodeUrl;
    }

    public void setVcodeUrl(String vcodeUrl) {
        this.vcodeUrl = vcodeUrl;
    }

    /**
     * Depends only on the ResTO error code being 2001, not on whether vcodeUrl holds a value.
     */
    public boolean hasVcodeUrl() {
        return getErrorCode() == 2001;
    }

    public int getMissionCount() {
        return missionCount;
    }

    public void setMissionCount(int missionCount) {
        this.missionCount = missionCount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public int getIdentType() {
        return identType;
    }

    public void setIdentType(int identType) {
        this.identType = identType;
    }

    public int getBeans() {
        return beans;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setBeans(int beans) {
        this.beans = beans;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getVipPoint() {
        return vipPoint;
    }

    public int getNextLevelPoint() {
        return nextLevelPoint;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setVipPoint(int vipPoint) {
        this.vipPoint = vipPoint;
    }

    public void setNextLevelPoint(int nextLevelPoint) {
        this.nextLevelPoint = nextLevelPoint;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getSecurityNum() {
        return securityNum;
    }

    public void setSecurityNum(String securityNum) {
        this.securityNum = securityNum;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    /**
     * Any error code other than 200 counts as an error, including 0 when the code was never set.
     */
    @Override
    public boolean hasError() {
        return getErrorCode() != 200;
    }

    /**
     * Returns true when the code is positive or a message is present, so a success code of 200
     * also gives true. Only a code of 0 or below together with a null message gives false.
     */
    public boolean hasErrorMsg() {
        return getErrorCode() > 0 || getErrorMsg() != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ResTO's part is written first, then this class's fields. The Parcel constructor must read
     * them in exactly this order, so a new field has to be added at the same position in both
     * places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.scoreCode);
        dest.writeInt(this.score);
        dest.writeInt(this.coin);
        // Nests the Member Parcelable; whatever is written here is what readParcelable returns on
        // the reading side.
        dest.writeParcelable(this.member, flags);
        dest.writeString(this.token);
        dest.writeString(this.refreshToken);
        dest.writeLong(this.mid);
        dest.writeString(this.password);
        dest.writeString(this.lastLoginTimeStr);
        dest.writeLong(this.lastLoginTime);
        dest.writeLong(this.createdDate);
        dest.writeString(this.loginStr);
        dest.writeString(this.encryptedStr);
        dest.writeInt(this.followNum);
        dest.writeInt(this.fansNum);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.rewardScore);
        dest.writeInt(this.rewardCoin);
        dest.writeInt(this.publicStatus);
        // Stores the boolean as one byte, 1 or 0, and the constructor reads any non-zero byte back
        // as true.
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeString(this.vcodeUrl);
        dest.writeInt(this.missionCount);
        dest.writeString(this.umid);
        dest.writeInt(this.identType);
        dest.writeInt(this.beans);
        dest.writeInt(this.coupon);
        dest.writeInt(this.vipLevel);
        dest.writeInt(this.vipPoint);
        dest.writeInt(this.nextLevelPoint);
        dest.writeString(this.vipStatus);
        dest.writeString(this.vipType);
        dest.writeString(this.userName);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeString(this.loginPassword);
        dest.writeString(this.payPassword);
        dest.writeString(this.securityNum);
        dest.writeString(this.primaryEmail);
    }

    /**
     * Calls super first so that ResTO consumes its own leading values before this class reads.
     * Here member comes from the Parcel, not from the no-argument constructor, so it holds
     * whatever was written.
     */
    protected UserTO(Parcel in) {
        super(in);
        this.scoreCode = in.readInt();
        this.score = in.readInt();
        this.coin = in.readInt();
        // Uses Member's class loader so the nested Parcelable can be instantiated while reading.
        this.member = in.readParcelable(Member.class.getClassLoader());
        this.token = in.readString();
        this.refreshToken = in.readString();
        this.mid = in.readLong();
        this.password = in.readString();
        this.lastLoginTimeStr = in.readString();
        this.lastLoginTime = in.readLong();
        this.createdDate = in.readLong();
        this.loginStr = in.readString();
        this.encryptedStr = in.readString();
        this.followNum = in.readInt();
        this.fansNum = in.readInt();
        this.likeNum = in.readInt();
        this.rewardScore = in.readInt();
        this.rewardCoin = in.readInt();
        this.publicStatus = in.readInt();
        this.isFollowed = in.readByte() != 0;
        this.vcodeUrl = in.readString();
        this.missionCount = in.readInt();
        this.umid = in.readString();
        this.identType = in.readInt();
        this.beans = in.readInt();
        this.coupon = in.readInt();
        this.vipLevel = in.readInt();
        this.vipPoint = in.readInt();
        this.nextLevelPoint = in.readInt();
        this.vipStatus = in.readString();
        this.vipType = in.readString();
        this.userName = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.loginPassword = in.readString();
        this.payPassword = in.readString();
        this.securityNum = in.readString();
        this.primaryEmail = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild UserTO from a Parcel. newArray returns an array whose
     * elements are all null.
     */
    public static final Parcelable.Creator<UserTO> CREATOR = new Parcelable.Creator<UserTO>() {
        @Override
        public UserTO createFromParcel(Parcel source) {
            return new UserTO(source);
        }

        @Override
        public UserTO[] newArray(int size) {
            return new UserTO[size];
        }
    };

    /**
     * Only mid is hashed, the same field that equals compares.
     */
    @Override
    public int hashCode() {
        // Objects.hash(mid) computes 31 + Long.hashCode(mid), so mid 0 hashes to 31, and equal
        // mids always give equal hashes.
        return Objects.hash(mid);
    }
}
