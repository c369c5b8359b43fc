/*
 * Card exchange request that combines the card number and device info from the query params with a
 * user name, all written with PascalCase keys.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：兑换卡兑换商品（command=exchangeCardsGoods），在查询兑换卡的参数上加用户名
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class ExchangeCardsGoodsParams extends QueryCardsInfoParams {
	private String userName;

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
