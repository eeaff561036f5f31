/*
 * Stores a message id and its read state, both -1 until set.
 */
package com.neusoft.neuchild.data;

/**
 * 消息阅读统计Bean
 */
public class MsgReadRecorder {
	private int id = -1;// ID
	private int alreadyRead = -1;// 阅读状态

	public int getAlreadyRead() {
		return alreadyRead;
	}

	/**
	 * getMsgId and setMsgId are the only accessors for the id field.
	 */
	public int getMsgId() {
		return id;
	}

	public void setAlreadyRead(int alreadyRead) {
		this.alreadyRead = alreadyRead;
	}

	public void setMsgId(int msgId) {
		id = msgId;
	}
}
