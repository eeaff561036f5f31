/*
 * Serializable user record that UserDao builds from the local user table and VIP preferences. Its
 * derived getters compute answers from raw fields rather than storing them: getShowName picks a
 * display name, and isVip and isVipExpired test the VIP state. getId returns the same field as
 * getUserId.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Explicit serialization version, so the serialized form stays compatible only while this
     * value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private int userId;

    private String name;

    private String email;

    private String mobile;

    private int bindPhoneState;

    /** VIP状态：0 未开通，1 有效，2 过期 */
    private int vipState;

    /** 真实姓名 */
    private String user_truename;

    /** 绑定的手机号 */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /** 手机绑定状态：1 已绑定 */
    public int getBindPhoneState() {
        return bindPhoneState;
    }

    public void setBindPhoneState(int bindPhoneState) {
        this.bindPhoneState = bindPhoneState;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 显示的用户名：没有昵称时显示邮箱
     */
    public String getShowName() {
        // Falls back to the email field when name is null or empty; for example, name "" gives the
        // email, which may itself be null.
        return this.name != null && this.name.length() > 0 ? this.name : this.email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }

    /**
     * Only state 1 counts as VIP; states 0 and 2 both give false.
     */
    public boolean isVip() {
        return vipState == 1;
    }

    public String getUser_truename() {
        return user_truename;
    }

    private String user_ages;

    /**
     * Alias of getUserId, returning the same userId field.
     */
    public int getId() {
        return userId;
    }

    /** 孩子的出生年月（"2012-05"） */
    public String getUser_ages() {
        return user_ages;
    }

    /** 合作图书馆会员 */
    private boolean library;

    public boolean isLibrary() {
        return library;
    }

    /** VIP到期日 */
    private String vipOutTime;

    public String getVipOutTime() {
        return vipOutTime;
    }

    public void setVipOutTime(String vipOutTime) {
        this.vipOutTime = vipOutTime;
    }

    /**
     * True only for state 2, so a user who never opened VIP (state 0) is neither VIP nor expired.
     */
    public boolean isVipExpired() {
        return getVipState() == 2;
    }

    private int vipDays;

    private String jdPin;

    private int showAfficheState;

    public int getVipDays() {
        return vipDays;
    }

    public void setVipDays(int vipDays) {
        this.vipDays = vipDays;
    }

    public String getJdPin() {
        return jdPin;
    }

    public int getShowAfficheState() {
        return showAfficheState;
    }
}
