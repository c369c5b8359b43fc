/*
 * Note or highlight record saved through DBAdapter; selectedText and serializeSelection locate it
 * again in the rendered article text.
 */
package com.elnelio.reader;

/**
 * 笔记（表 t_note）
 */
public class NoteBean {
	/**
	 * Also the fallback color when a note's color string fails to parse in the reader.
	 */
	public static String JY_COLOR_GREEN = "#B5E08C";// 默认笔记颜色

	public String uuid;
	public String noteId;// 服务器笔记id
	public String userId;// 用户名
	public String mBookId;
	public String eisbn;
	public String pageIndex;// 所在文章id，如 CHP3
	public int articleType;
	public String title;
	public String belongTitle;
	public String identifier;
	public String selectedText;
	public String noteContent;
	public boolean isHighLight;
	public String color;
	public String createdAt;
	public String currentScreenY;// 笔记在文章中的纵坐标
	public String serializeSelection;// 选区 "start,end"
	public String audioTime;
	public String picTime;
	public int status;// 0:已删除 1:已修改 2:新建未上传
}
