/*
 * Records the state of one chapter download: the book and chapter, the thread handling it, the
 * source url, the target file path, and size and progress. Sizes are kept as strings, and progress
 * is held both as a size string and as an integer percent. The setters write each field on its own
 * without updating the others, so callers must keep them consistent.
 */
package com.neusoft.neuchild.data;

/**
 * 下载管理器
 */
public class DownloadManager {

	private int id = -1;// 主键id
	private int threadId = -1;// 当前下载的线程ID
	private int bookId = -1;// 书籍id
	private int chapterId = -1;// 章节id
	/**
	 * No initializer is given, so this starts at 0, and the code shown attaches no meaning to
	 * particular values.
	 */
	private int isOver;// 标识当前下载是否完成

	private String chapterName;// 章节名称
	private String url;// 下载地址
	private String totalChapterSize;// 书籍章节大小
	/**
	 * Starts as the string "0" while the total size starts null, so a fresh record has a current
	 * size but no total.
	 */
	private String currentChatperSize = "0";// 下载进度
	private String chapterPath;// 章节下载文件地址
	private int completePercent = 0;// 完成百分比

	public int getBookId() {
		return bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getChapterPath() {
		return chapterPath;
	}

	public int getCompletePercent() {
		return completePercent;
	}

	public String getCurrentChatperSize() {
		return currentChatperSize;
	}

	public int getId() {
		return id;
	}

	public int getIsOver() {
		return isOver;
	}

	public int getThreadId() {
		return threadId;
	}

	public String getTotalChapterSize() {
		return totalChapterSize;
	}

	public String getUrl() {
		return url;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setChapterPath(String chapterPath) {
		this.chapterPath = chapterPath;
	}

	public void setCompletePercent(int completePercent) {
		this.completePercent = completePercent;
	}

	public void setCurrentChatperSize(String currentChatperSize) {
		this.currentChatperSize = currentChatperSize;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsOver(int isOver) {
		this.isOver = isOver;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public void setTotalChapterSize(String totalChapterSize) {
		this.totalChapterSize = totalChapterSize;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The output uses the labels LoadInfo and fileSize rather than the class and field names, and
	 * reports only total size, percent and url.
	 */
	@Override
	public String toString() {
		return "LoadInfo [fileSize=" + totalChapterSize + ", complete=" + completePercent
				+ ", urlstring=" + url + "]";
	}
}
