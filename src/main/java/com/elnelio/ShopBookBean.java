/*
 * Plain data holder for one book-store list entry: string fields for identifiers, prices, author
 * and display data, filled through setters. The goBuy flag lets a click handler tell a tap on the
 * buy button from a tap on the entry itself. Prices and counts are kept as strings, so any
 * arithmetic needs parsing by the caller.
 */
package com.elnelio;

/**
 * 书城图书列表条目
 */
public class ShopBookBean {

	private String eisbn;
	private String bodyText;
	private String authorName;
	private String hitcount;
	private String logofile;
	private String title;
	/**
	 * Price values are stored as received, with no parsing or validation in this class.
	 */
	private String price;
	private String bookId;
	private String discountprice;
	private String pridiscountprice;
	private String introduction;
	private String ownertype;
	private String collectionAddTime;
	/** 点击的是“购买”按钮 */
	private boolean goBuy;

	public String getEisbn() {
		return eisbn;
	}

	public void setEisbn(String eisbn) {
		this.eisbn = eisbn;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setHitcount(String hitcount) {
		this.hitcount = hitcount;
	}

	public String getLogofile() {
		return logofile;
	}

	public void setLogofile(String logofile) {
		this.logofile = logofile;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getDiscountprice() {
		return discountprice;
	}

	public void setDiscountprice(String discountprice) {
		this.discountprice = discountprice;
	}

	public String getPridiscountprice() {
		return pridiscountprice;
	}

	public void setPridiscountprice(String pridiscountprice) {
		this.pridiscountprice = pridiscountprice;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getOwnertype() {
		return ownertype;
	}

	public void setOwnertype(String ownertype) {
		this.ownertype = ownertype;
	}

	public String getCollectionAddTime() {
		return collectionAddTime;
	}

	public void setCollectionAddTime(String collectionAddTime) {
		this.collectionAddTime = collectionAddTime;
	}

	public boolean isGoBuy() {
		return goBuy;
	}

	/**
	 * Defaults to false, so an entry counts as a plain item tap until a caller sets the flag.
	 */
	public void setGoBuy(boolean goBuy) {
		this.goBuy = goBuy;
	}
}
