/*
 * Shows book-detail comments by pointing the inherited mData at the caller's own list rather than
 * a copy.
 */
package com.taldabex.adapter;

import android.content.Context;

import com.taldabex.bean.CommentsInfo;

import java.util.List;

/**
 * 书城图书详情页的评论列表：显示调用方持有并不断追加的 commentsInfoList
 */
public class BookCommentListAdapter extends CommentAdapter {

	public BookCommentListAdapter(List<CommentsInfo> commentsInfoList, Context context) {
		super(context);
		this.mData = commentsInfoList;
	}
}
