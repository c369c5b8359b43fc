/*
 * Plain public fields with no logic; reader code reads content and title directly, and search code
 * sets count.
 */
package com.elnelio.reader;

/**
 * 图书文章（ArticleParse 解析结果），也是书内搜索的结果项
 */
public class ArticleBean {
	public String id;// "CHP"+Sequence_Number
	public int type;// 0:封面部分 1:正文部分 2:封底部分
	public String title;
	public String belongTitle;
	public String content;// unit_content（HTML）
	public String identifier;
	public String pageNum2;
	public int count;// 搜索命中次数
}
