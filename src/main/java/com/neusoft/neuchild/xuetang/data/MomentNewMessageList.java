/*
 * Parsed page of new moment messages, extending Model: a timestamp plus the message list. The list
 * starts as an empty ArrayList, so getNewsInfo is non-null unless parsing writes null into it.
 */
package com.neusoft.neuchild.xuetang.data;

import com.neusoft.neuchild.data.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈新消息列表（Gson）
 */
public class MomentNewMessageList extends Model {
    private String timestamp;
    private List<MomentNewMessage> newsInfo = new ArrayList<MomentNewMessage>();

    public String getTimestamp() {
        return timestamp;
    }

    public List<MomentNewMessage> getNewsInfo() {
        return newsInfo;
    }
}
