/*
 * Catalog entry. The id and type together identify an article, and CatalogFragment matches the
 * current chapter on exactly these two fields.
 */
package com.elnelio.reader.catalog;

/**
 * 目录项（CatalogParse 解析 catalog.xml）
 */
public class CatalogBean {
	public String _id;
	public String id;// "CHP"+_id，对应文章id
	public int type;// 0:封面部分 1:正文部分 2:封底部分
	public String content;// 目录标题
	public int layer;// 层级
	public int isPreview;// 1:试读可看
	public String fileName;// 文章文件
}
