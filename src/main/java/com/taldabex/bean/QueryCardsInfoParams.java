/*
 * Request to look up an exchange card by its number, with device info. ExchangeCardsGoodsParams
 * extends this class, so a field added here goes into both requests.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：查询兑换卡（command=queryCardsInfo）
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class QueryCardsInfoParams {
	private String cardNo;
	private DeviceInfo[] deviceInfo;

	public String getCardNo() { return cardNo; }
	public void setCardNo(String cardNo) { this.cardNo = cardNo; }

	public DeviceInfo[] getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(DeviceInfo[] deviceInfo) { this.deviceInfo = deviceInfo; }
}
