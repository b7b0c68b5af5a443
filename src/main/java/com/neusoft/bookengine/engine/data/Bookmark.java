package com.neusoft.bookengine.engine.data;

/**
 * 书签类.
 * 
 *
 */
public class Bookmark{
	/**
	 * ID.
	 */
	public int id = -1;
	/**
	 * 该书签对应的书籍ID. 
	 */
	public int bookId = -1;
	/**
	 * 书签描述.
	 */
	public String description = null;
	/**
	 * 该书的全路径.
	 */
	public String bookPath = null;
	/**
	 * 该书签位于应用程序放ibook章节的位置.
	 */
	public int chapterIndex = -1;
	/**
	 * 该书签位于应用程序ibook所在的页位置.
	 */
	public int pageIndex = -1;
	/**
	 * 用户ID.
	 */
	public int userId = -1;
}
