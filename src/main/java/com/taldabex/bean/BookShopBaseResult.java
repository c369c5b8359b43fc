/*
 * Common response fields shared by the list and order responses. result, message and imagesInfo
 * are all kept as raw strings, and imagesInfo stays unparsed JSON text at this level.
 */
package com.taldabex.bean;

/**
 * 应答：书城接口的公共应答，result 为 "1" 表示成功；imagesInfo 为轮播图片数组（JSON 文本）
 */
public class BookShopBaseResult {
	private String result;
	private String message;
	private String imagesInfo;

	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }

	public String getImagesInfo() { return imagesInfo; }
	public void setImagesInfo(String imagesInfo) { this.imagesInfo = imagesInfo; }
}
