/*
 * Order creation request made of an array of GoodList items, a user name and device info. Both
 * arrays are written as JSON arrays under the PascalCase keys "GoodLists" and "DeviceInfo". The
 * class does no validation of its own.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：生成订单（command=orderGenerate）
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class OrderGenerateParams {
	private GoodList[] goodLists;
	private String userName;
	private DeviceInfo[] deviceInfo;

	public GoodList[] getGoodLists() { return goodLists; }
	public void setGoodLists(GoodList[] goodLists) { this.goodLists = goodLists; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public DeviceInfo[] getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(DeviceInfo[] deviceInfo) { this.deviceInfo = deviceInfo; }
}
