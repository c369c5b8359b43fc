/*
 * Request for one page of the home recommend, special or ranking list, where dataType picks the
 * list and is sent as a string. The paging, user name and device info fields have the same shape
 * as in the catalog request. PascalCase naming writes keys such as "DataType" and "PageSize".
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：首页推荐/特价/排行书籍（command=indexRecommendList），DataType 见 BookShopConstants.TYPE_*
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class IndexRecommendListParams {
	private String dataType;
	private String pageIndex;
	private String pageSize;
	private String userName;
	private DeviceInfo[] deviceInfo;

	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }

	public String getPageIndex() { return pageIndex; }
	public void setPageIndex(String pageIndex) { this.pageIndex = pageIndex; }

	public String getPageSize() { return pageSize; }
	public void setPageSize(String pageSize) { this.pageSize = pageSize; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public DeviceInfo[] getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(DeviceInfo[] deviceInfo) { this.deviceInfo = deviceInfo; }
}
