/*
 * Public-field data holder for one banner slide: its caption, its image location and where a tap
 * leads, with setters for filling it from parsed data.
 */
package com.elnelio.banner;

/**
 * 轮播图条目
 */
public class ADInfo {
	public String title;
	/** 图片地址 */
	public String path;
	/** 类型，"book" 表示跳转到图书详情 */
	public String type;
	/** 跳转目标（图书的 EISBN） */
	public String point;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
