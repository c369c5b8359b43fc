/*
 * Request for one page of goods in a catalog, identified by catalog ID and inner code, with
 * paging, user name and device info. PascalCase naming turns catalogID into "CatalogID" and
 * pageIndex into "PageIndex". The paging values are strings, so the caller sets their text form.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：目录商品列表（command=catalogGoodsList）
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class CatalogGoodsListParams {
	private String catalogID;
	private String catalogInnerCode;
	private String pageIndex;
	private String pageSize;
	private String userName;
	private DeviceInfo[] deviceInfo;

	public String getCatalogID() { return catalogID; }
	public void setCatalogID(String catalogID) { this.catalogID = catalogID; }

	public String getCatalogInnerCode() { return catalogInnerCode; }
	public void setCatalogInnerCode(String catalogInnerCode) { this.catalogInnerCode = catalogInnerCode; }

	public String getPageIndex() { return pageIndex; }
	public void setPageIndex(String pageIndex) { this.pageIndex = pageIndex; }

	public String getPageSize() { return pageSize; }
	public void setPageSize(String pageSize) { this.pageSize = pageSize; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public DeviceInfo[] getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(DeviceInfo[] deviceInfo) { this.deviceInfo = deviceInfo; }
}
