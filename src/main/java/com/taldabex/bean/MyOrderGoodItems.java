/*
 * Plain public-field holder for one ordered item, read directly by MyOrderFirstAdapter without
 * accessors.
 */
package com.taldabex.bean;

/**
 * 订单中的一件商品（MyOrderItems.goodsList 的元素）
 */
public class MyOrderGoodItems {
	public String id;
	public String goodsName;
	public String serialnum;
	public String price;		// 成交价
	public String historyPrice;	// 原价
	public String logofile;
}
