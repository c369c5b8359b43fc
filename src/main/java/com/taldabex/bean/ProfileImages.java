/*
 * One description image entry, holding only its path string.
 */
package com.taldabex.bean;

/**
 * 应答：图书简介图片（BookBasicInfoResult.profileImages 的元素）
 */
public class ProfileImages {
	private String path;

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
}
