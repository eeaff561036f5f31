/*
 * Holds a count paired with an id and, optionally, a book label and a book preference. Plain
 * getters and setters read and write each field without checks.
 */
package com.neusoft.neuchild.data;

/**
 * 书籍数量统计类
 */
public class BookNum {
	/**
	 * An unset object reads as id -1 with a count of zero.
	 */
	private int id = -1;// id
	private int num = 0;// 数量值
	private BookLabel bookLabel;// 标签类
	private BookPreference bookPreference;// 书籍喜好

	public BookLabel getBookLabel() {
		return bookLabel;
	}

	public BookPreference getBookPreference() {
		return bookPreference;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public void setBookLabel(BookLabel bookLabel) {
		this.bookLabel = bookLabel;
	}

	public void setBookPreference(BookPreference bookPreference) {
		this.bookPreference = bookPreference;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
