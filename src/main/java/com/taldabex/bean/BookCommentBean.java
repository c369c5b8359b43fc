/*
 * One comment. The @JSONField names sit on the setters, where fastjson applies them when parsing,
 * so the server keys content, commentuser and commentdate fill the three fields. The time is kept
 * as plain text with no date parsing.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 一条图书评论：内容、评论人、评论时间（服务器字段 content / commentuser / commentdate）
 */
public class BookCommentBean {
	private String commentContent;
	private String commentName;
	private String commentTime;

	public String getCommentContent() { return commentContent; }
	@JSONField(name = "content")
	public void setCommentContent(String commentContent) { this.commentContent = commentContent; }

	public String getCommentName() { return commentName; }
	@JSONField(name = "commentuser")
	public void setCommentName(String commentName) { this.commentName = commentName; }

	public String getCommentTime() { return commentTime; }
	@JSONField(name = "commentdate")
	public void setCommentTime(String commentTime) { this.commentTime = commentTime; }
}
