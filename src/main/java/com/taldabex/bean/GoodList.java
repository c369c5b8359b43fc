/*
 * One item of an order request, naming the goods by eisbn and good id. It is written inside the
 * order's array with the PascalCase keys "Eisbn" and "GoodId".
 */
package com.taldabex.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

/**
 * 请求：订单中的一件商品（OrderGenerateParams.goodLists 的元素）
 */
@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class GoodList {
	private String eisbn;
	private String goodId;

	public String getEisbn() { return eisbn; }
	public void setEisbn(String eisbn) { this.eisbn = eisbn; }

	public String getGoodId() { return goodId; }
	public void setGoodId(String goodId) { this.goodId = goodId; }
}
