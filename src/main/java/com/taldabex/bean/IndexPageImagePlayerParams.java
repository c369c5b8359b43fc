/*
 * Request for home carousel images selected by an image code, with device info; the PascalCase
 * strategy writes the keys as "ImageCode" and "DeviceInfo".
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：首页轮播图（command=indexPageImagePlayer）
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class IndexPageImagePlayerParams {
	private String imageCode;
	private DeviceInfo[] deviceInfo;

	public String getImageCode() { return imageCode; }
	public void setImageCode(String imageCode) { this.imageCode = imageCode; }

	public DeviceInfo[] getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(DeviceInfo[] deviceInfo) { this.deviceInfo = deviceInfo; }
}
