/*
 * Request body carrying eisbn, goodId, user name and device info. The PascalCase naming strategy
 * makes fastjson write keys such as "Eisbn" and "GoodId". The favor and comment requests extend
 * this class and inherit these fields.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：加入试读（command=addTryRead），由 BookShopUtil.sendToServer 以 fastjson 发送
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class AddTryReadParams {
	private String eisbn;
	private String goodId;
	private String userName;
	/**
	 * Held as an array, so it is written as a JSON array under "DeviceInfo".
	 */
	private DeviceInfo[] deviceInfo;

	public String getEisbn() { return eisbn; }
	public void setEisbn(String eisbn) { this.eisbn = eisbn; }

	public String getGoodId() { return goodId; }
	public void setGoodId(String goodId) { this.goodId = goodId; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public DeviceInfo[] getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(DeviceInfo[] deviceInfo) { this.deviceInfo = deviceInfo; }
}
