/*
 * Bookmark row: the article it points to, its title and its creation time.
 */
package com.elnelio.reader.catalog;

/**
 * 书签（表 t_bookmark）
 */
public class BookMarkBean {
	public String bookId;
	public String articleId;
	public int articleType;
	public String title;
	public String createAt;
	public int status;// 0:已删除
}
