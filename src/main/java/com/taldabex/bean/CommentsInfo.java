package com.taldabex.bean;

/**
 * 书城评论列表（BookCommentListResult）的一条评论，与 BookCommentBean 相同
 */
public class CommentsInfo extends BookCommentBean {
}
