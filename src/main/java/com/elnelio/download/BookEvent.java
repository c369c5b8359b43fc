/*
 * Immutable event carrying a book id and that book's new status, for posting book state changes to
 * subscribers.
 */
package com.elnelio.download;

/**
 * EventBus 事件：书籍状态变化（7 解压完成可阅读，0 已删除）
 */
public class BookEvent {
	private int status;
	private String bookId;

	public BookEvent(int status, String bookId) {
		this.status = status;
		this.bookId = bookId;
	}

	public int getStatus() {
		return status;
	}

	public String getBookId() {
		return bookId;
	}
}
