/*
 * Goods-list response whose list has the same element type that BookGoodsInfoAdapter takes.
 */
package com.taldabex.bean;

import java.util.List;

/**
 * 应答：商品列表（目录商品、首页推荐/特价/排行）
 */
public class CatalogGoodsListResult extends BookShopBaseResult {
	private List<GoodsInfo> goodsInfoList;

	public List<GoodsInfo> getGoodsInfoList() { return goodsInfoList; }
	public void setGoodsInfoList(List<GoodsInfo> goodsInfoList) { this.goodsInfoList = goodsInfoList; }
}
