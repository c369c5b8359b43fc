/*
 * Plain row of the search history table: the user, the book and the query text.
 */
package com.elnelio.reader;

/**
 * 搜索记录（表 t_search_history）
 */
public class SearchHistoryBean {
	public String userId;
	public String bookId;
	public String searchHistory;
}
