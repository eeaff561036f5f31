/*
 * Holds total and read sizes plus an abstract publish hook; percent returns read over total.
 */
package com.neusoft.bs.newmedia.engine;

/**
 * 功能模块：<br>
 * 内容摘要：回调返回解压的进度<br>
 * 其他：无<br>
 */
public abstract class UpProgressTask {
	
	public float mFileSize = 0;	// 总大小
	public float mReadCount = 0;	// 已读大小
	
	public abstract void ProgressPublish();
	
	public float percent(){
		return mReadCount/mFileSize;
	}
}
