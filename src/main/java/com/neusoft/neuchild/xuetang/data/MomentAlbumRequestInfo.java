/*
 * Carries one page of album data for the class moment list: a timestamp string, the owner's
 * UserInfoInMoment header and a list of CommonMoment entries. Because the class is Serializable,
 * serializing it also serializes the header and the list. That only works if CommonMoment and the
 * list implementation are serializable as well; UserInfoInMoment already is, through Moment.
 */
package com.neusoft.neuchild.xuetang.data;

import java.util.ArrayList;
import java.util.List;

import java.io.Serializable;

public class MomentAlbumRequestInfo implements Serializable {
    private String timesTamp;
    private UserInfoInMoment userInfoInMoment;
    private List<CommonMoment> commonMomentList;

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public void setUserInfoInMoment(UserInfoInMoment userInfoInMoment) {
        this.userInfoInMoment = userInfoInMoment;
    }

    public void setCommonMomentList(List<CommonMoment> commonMomentList) {
        this.commonMomentList = commonMomentList;
    }

    public String getTimesTamp() {
        return timesTamp;
    }

    public UserInfoInMoment getUserInfoInMoment() {
        return userInfoInMoment;
    }

    public List<CommonMoment> getCommonMomentList() {
        return commonMomentList;
    }
}
