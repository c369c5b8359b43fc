/*
 * Book detail response that reuses GoodsInfo's fields and adds flags read from lowercase JSON keys
 * through @JSONField, so "hasfavor" fills hasFavor. The flags are strings with different expected
 * values: "1" for favor and gift but "Y" for try-read and comment, so a check must compare against
 * the right one. result is declared here because this class extends GoodsInfo rather than
 * BookShopBaseResult.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 应答：图书基本信息（command=bookBasicInfo）。书名、作者、封面、价格等沿用 GoodsInfo，
 * 另加收藏/试读/评论/赠品标记与简介图片
 */
public class BookBasicInfoResult extends GoodsInfo {
	private String result;
	@JSONField(name = "hasfavor")
	private String hasFavor;		// "1" 已收藏
	@JSONField(name = "istryread")
	private String isTryread;		// "Y" 可试读
	@JSONField(name = "iscomment")
	private String isComment;		// "Y" 可评论
	@JSONField(name = "isgift")
	private String isGift;			// "1" 赠品
	@JSONField(name = "giftinfo")
	private String giftInfo;
	/**
	 * Filled from "profileimages" as a list whose entries each hold one image path.
	 */
	@JSONField(name = "profileimages")
	private List<ProfileImages> profileImages;

	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }

	public String getHasFavor() { return hasFavor; }
	public void setHasFavor(String hasFavor) { this.hasFavor = hasFavor; }

	public String getIsTryread() { return isTryread; }
	public void setIsTryread(String isTryread) { this.isTryread = isTryread; }

	public String getIsComment() { return isComment; }
	public void setIsComment(String isComment) { this.isComment = isComment; }

	public String getIsGift() { return isGift; }
	public void setIsGift(String isGift) { this.isGift = isGift; }

	public String getGiftInfo() { return giftInfo; }
	public void setGiftInfo(String giftInfo) { this.giftInfo = giftInfo; }

	public List<ProfileImages> getProfileImages() { return profileImages; }
	public void setProfileImages(List<ProfileImages> profileImages) { this.profileImages = profileImages; }
}
