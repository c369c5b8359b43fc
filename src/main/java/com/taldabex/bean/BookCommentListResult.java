/*
 * Comment-list response made of the shared result fields plus a list of CommentsInfo, which
 * CommentAdapter can show as BookCommentBean rows.
 */
package com.taldabex.bean;

import java.util.List;

/**
 * 应答：图书评论列表
 */
public class BookCommentListResult extends BookShopBaseResult {
	private List<CommentsInfo> commentsInfo;

	public List<CommentsInfo> getCommentsInfo() { return commentsInfo; }
	public void setCommentsInfo(List<CommentsInfo> commentsInfo) { this.commentsInfo = commentsInfo; }
}
