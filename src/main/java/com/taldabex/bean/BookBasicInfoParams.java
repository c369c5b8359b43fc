/*
 * Request body for a book's basic info, keyed by eisbn and site id, with user name and device
 * info. PascalCase naming writes keys such as "SiteId" and "UserName". The class holds no logic.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：图书基本信息（command=bookBasicInfo）
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class BookBasicInfoParams {
	private String eisbn;
	private String siteId;
	private String userName;
	private DeviceInfo[] deviceInfo;

	public String getEisbn() { return eisbn; }
	public void setEisbn(String eisbn) { this.eisbn = eisbn; }

	public String getSiteId() { return siteId; }
	public void setSiteId(String siteId) { this.siteId = siteId; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public DeviceInfo[] getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(DeviceInfo[] deviceInfo) { this.deviceInfo = deviceInfo; }
}
