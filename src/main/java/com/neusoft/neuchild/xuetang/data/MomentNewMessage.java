/*
 * Read-only record of one new moment notice caused by another user. It holds the moment id, who
 * acted (role, gender, avatar, name), when, the type and the comment text. There are no setters or
 * constructors here, so every field keeps its default unless a mechanism that writes fields
 * directly, such as Gson, fills it.
 */
package com.neusoft.neuchild.xuetang.data;

import com.neusoft.neuchild.xuetang.common.RoleType;

/**
 * 班级圈新消息：别人对我的动态的评论（type 0）或赞（type 1）
 */
public class MomentNewMessage {
    private int momentId;
    private RoleType operatorUserType;
    private int operatorUserGender;
    private String avatar;
    private String userName;
    private String time;
    private int type;
    private String comment;

    public int getMomentId() {
        return momentId;
    }

    public RoleType getOperatorUserType() {
        return operatorUserType;
    }

    public int getOperatorUserGender() {
        return operatorUserGender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }
}
