package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

/**
 * The user's own account info, as the user info request returns it. The password fields carry the
 * modification state, not the passwords.
 */
public class PersonalInfoTO {

    @SerializedName("username")
    private String username;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;// 头像Url
    @SerializedName("loginPassword")
    private String loginPassword;//登录密码修改状态
    @SerializedName("payPassword")
    private String payPassword;//支付密码修改状态
    @SerializedName("securityNum")
    private String securityNum;
    @SerializedName("primaryEmail")
    private String primaryEmail;

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public String getSecurityNum() {
        return securityNum;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }
}
