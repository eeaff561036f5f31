/*
 * Plain record of a bookmark position; the constructor sets every int field to -1 and both strings
 * to null.
 */
package com.neusoft.bs.newmedia.data;

public class Bookmark
{
	public int id;
	public int bookId;
	public String description;
	public String bookPath;
	public int chapterIndex;
	public int pageIndex;
	public int userId;
	
	public Bookmark()
	{
		id = -1;
		bookId = -1;
		description = null;
		bookPath = null;
		chapterIndex = -1;
		pageIndex = -1;
		userId = -1;
	}
}
