/*
 * Card lookup response that reuses GoodsInfo's book fields; the server key "ischage" fills
 * isChage, which is kept as raw status text.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 应答：查询兑换卡（command=queryCardsInfo）。书名、作者、封面沿用 GoodsInfo；
 * isChage 为 "未兑换" / "已兑换" / "已过期"
 */
public class QueryCardsInfoResult extends GoodsInfo {
	@JSONField(name = "ischage")
	private String isChage;

	public String getIsChage() { return isChage; }
	public void setIsChage(String isChage) { this.isChage = isChage; }
}
