/*
 * Request for one page of a book's comments. The page index and size are sent as strings, and
 * onlyMine is a string flag. With PascalCase naming, the book key goes out as "Esibn", taken from
 * the field name as spelled.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：图书评论列表（command=bookCommentList）
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class BookCommentListParams {
	private String pageIndex;
	private String pageSize;
	private String esibn;
	private String onlyMine;
	private DeviceInfo[] deviceInfo;

	public String getPageIndex() { return pageIndex; }
	public void setPageIndex(String pageIndex) { this.pageIndex = pageIndex; }

	public String getPageSize() { return pageSize; }
	public void setPageSize(String pageSize) { this.pageSize = pageSize; }

	public String getEsibn() { return esibn; }
	public void setEsibn(String esibn) { this.esibn = esibn; }

	public String getOnlyMine() { return onlyMine; }
	public void setOnlyMine(String onlyMine) { this.onlyMine = onlyMine; }

	public DeviceInfo[] getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(DeviceInfo[] deviceInfo) { this.deviceInfo = deviceInfo; }
}
